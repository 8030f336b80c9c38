/*
 * Binds SubChannelInfo entries to all_realtime_list_item rows, without the toggle buttons of
 * MineRealTimeListAdapter. Each row shows a logo, a screenshot, an optional template image, the
 * title, description, owner nickname, play time, release time and three counts. Child views are
 * found once per inflated row and kept in a RealTimeViewHolder in the row's tag. Images load
 * through EtcastApplication.imageLoader, with the avatar options for the logo and the thumbnail
 * options for the rest.
 */
package com.calvevo.etcast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.model.SubChannelInfo;

import java.util.ArrayList;

/**
 * 播放列表adapter
 */
public final class RealTimeListAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    /**
     * Overwritten on every bind, so it only refers to the item bound last.
     */
    private SubChannelInfo   currentItem;
    private Context context;
    private ArrayList<SubChannelInfo> items;

    public RealTimeListAdapter(final Context context, final ArrayList<SubChannelInfo> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends without notifying, so a notifyDataSetChanged call is needed before the row appears.
     */
    public final void addItem(final SubChannelInfo item) {
		this.items.add(item);
	}

	public final int getCount() {
		// A null list counts as zero rows, but getItem and getView index it directly.
		return this.items != null ? this.items.size() : 0;
	}

	public final Object getItem(final int position) {
		return this.items.get(position);
	}

	public final long getItemId(final int position) {
     	// Every position reports id 0.
     	return 0;
	}

	public final View getView(final int position,View convertView,final ViewGroup viewGroup) {
		RealTimeViewHolder realTimeViewHolder;
		// A recycled row with a holder in its tag skips inflation. Otherwise a new row is inflated
		// and its holder is stored in the tag.
		if(convertView != null && convertView.getTag() != null) {
            realTimeViewHolder = (RealTimeViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.all_realtime_list_item, null);
            realTimeViewHolder = new RealTimeViewHolder(convertView);
            convertView.setTag(realTimeViewHolder);
        }

		currentItem = items.get(position);
		// Both URLs are trimmed, so the logo and screenshot getters must not return null.
		EtcastApplication.imageLoader.displayImage(currentItem.getLogoImgUrl().trim(), realTimeViewHolder.userImage, EtcastApplication.avatarOptions, EtcastApplication.fadeInListener);
		EtcastApplication.imageLoader.displayImage(currentItem.getScreenShotsImgUrl().trim(), realTimeViewHolder.playerImage, EtcastApplication.thumbnailOptions, EtcastApplication.fadeInListener);

        // A non-empty template path shows the template image. GONE otherwise clears a recycled row's
        // earlier state.
        if(currentItem.getLiveTemplatePath() != null && currentItem.getLiveTemplatePath().length() > 0) {
            realTimeViewHolder.templateImage.setVisibility(View.VISIBLE);
            EtcastApplication.imageLoader.displayImage(currentItem.getLiveTemplatePath().trim(), realTimeViewHolder.templateImage, EtcastApplication.thumbnailOptions, EtcastApplication.fadeInListener);
        } else {
            realTimeViewHolder.templateImage.setVisibility(View.GONE);
        }

        realTimeViewHolder.titleView.setText(currentItem.getName());
        realTimeViewHolder.descriptionView.setText(currentItem.getDescribe());
		realTimeViewHolder.nicknameView.setText(currentItem.getOwnerNickName());
		realTimeViewHolder.playTimeView.setText(currentItem.getPlayTime());

        // Release time prefers the live time and falls back to the date when the live time is
        // empty. For example, live time "" and date D shows D.
        if(currentItem.getLiveTime().equals("")) {
            realTimeViewHolder.releaseTimeView.setText(currentItem.getDate());
        } else {
            realTimeViewHolder.releaseTimeView.setText(currentItem.getLiveTime());
        }

        // Empty counts display "0". Non-empty strings are shown as given, without parsing, so "12"
        // shows as 12 and any other text shows unchanged.
        if(currentItem.getCommentCount().length() <= 0) {
            realTimeViewHolder.commentCountView.setText("0");
        } else {
            realTimeViewHolder.commentCountView.setText(currentItem.getCommentCount());
        }

		if(currentItem.getPraiseCount().equals("")) {
            realTimeViewHolder.praiseCountView.setText("0");
        } else {
            realTimeViewHolder.praiseCountView.setText(currentItem.getPraiseCount());
        }

        if(currentItem.getPlayCount().equals("")) {
            realTimeViewHolder.seenCountView.setText("0");
        } else {
            realTimeViewHolder.seenCountView.setText(currentItem.getPlayCount());
        }
        return convertView;
	}

    /**
     * Caches the row's eleven child views. The fields are private but the outer adapter can reach
     * them.
     */
    public final class RealTimeViewHolder {
        private ImageView userImage;
        private TextView titleView;
        private TextView descriptionView;
        private ImageView playerImage;
        private TextView releaseTimeView;
        private TextView praiseCountView;
        private TextView seenCountView;
        private TextView nicknameView;
        private TextView playTimeView;
        private TextView commentCountView;
        private ImageView templateImage;

        public RealTimeViewHolder(View convertView) {
            userImage = (ImageView) convertView.findViewById(R.id.UserImage);
            titleView = (TextView) convertView.findViewById(R.id.liveFileName);
            descriptionView = (TextView) convertView.findViewById(R.id.Description);
            playerImage = (ImageView) convertView.findViewById(R.id.playerImage);
            releaseTimeView = (TextView) convertView.findViewById(R.id.friends_release_time);
            praiseCountView = (TextView) convertView.findViewById(R.id.praise_sum);
            seenCountView = (TextView) convertView.findViewById(R.id.seen_sum);
            nicknameView = (TextView) convertView.findViewById(R.id.user_nickName);
            playTimeView = (TextView)convertView.findViewById(R.id.playTime);
            commentCountView = (TextView) convertView.findViewById(R.id.commentCount);
            templateImage = (ImageView) convertView.findViewById(R.id.TemplateImg);
        }
    }
}
