/*
 * Lists the user's own SubChannelInfo entries in all_realtime_list_item rows, binding the same
 * fields as RealTimeListAdapter and adding a publish toggle. Each bind fills images, texts and
 * counts, then shows the open or the close button depending on mode. Pressing either button
 * removes the item from the shared list and refreshes the list. It then queues work on
 * EtcastApplication.taskExecutor that sends what=1 to the supplied Handler and calls
 * SetUserSpaceApi.setUserSpace. That call gets the item id, a flag, the logged-in user's id and
 * the userId given to the constructor.
 */
package com.calvevo.etcast.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.api.SetUserSpaceApi;
import com.calvevo.etcast.model.SubChannelInfo;
import com.calvevo.etcast.util2.UserInfoUtil;

import java.util.ArrayList;

/**
 * 播放列表adapter
 */
public final class MineRealTimeListAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private SubChannelInfo   currentItem;
    private Context context;
    private ArrayList<SubChannelInfo> items;
    /**
     * Receives a message with what=1 from a background thread each time a button removes a row.
     */
    private Handler    handler = null;
    /**
     * "0" shows the open button on every row; any other value shows the close button.
     */
    private String     mode;
    /**
     * Passed as the last argument of every setUserSpace call, next to UserInfoUtil.getUserId().
     */
    String userId;

    public MineRealTimeListAdapter(final Context context, final ArrayList<SubChannelInfo> items, final Handler handler, final String mode, final String userId) {
        this.context = context;
        this.items = items;
        this.handler = handler;
        this.mode = mode;
        this.userId = userId;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends without notifying, so the caller must call notifyDataSetChanged before the list
     * shows the item.
     */
    public final void addItem(final SubChannelInfo item) {
		this.items.add(item);
	}

	public final int getCount() {
		return this.items != null ? this.items.size() : 0;
	}

	public final Object getItem(final int position) {
		return this.items.get(position);
	}

	public final long getItemId(final int position) {
		// Every position reports id 0.
		return 0;
	}

	public final View getView(final  int position, View convertView, final ViewGroup viewGroup) {
		MineRealTimeViewHolder mineRealTimeViewHolder;
		// A recycled row reuses the holder in its tag. A new row is inflated and gets a holder
		// only when there is no tagged row to reuse.
		if(convertView != null && convertView.getTag() != null) {
            mineRealTimeViewHolder = (MineRealTimeViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.all_realtime_list_item, null);
            mineRealTimeViewHolder = new MineRealTimeViewHolder(convertView);
            convertView.setTag(mineRealTimeViewHolder);
        }

		currentItem = items.get(position);
		// Logo and screenshot URLs are trimmed, so neither getter may return null.
		EtcastApplication.imageLoader.displayImage(currentItem.getLogoImgUrl().trim(), mineRealTimeViewHolder.userImage, EtcastApplication.avatarOptions, EtcastApplication.fadeInListener);
		EtcastApplication.imageLoader.displayImage(currentItem.getScreenShotsImgUrl().trim(), mineRealTimeViewHolder.playerImage, EtcastApplication.thumbnailOptions, EtcastApplication.fadeInListener);
		mineRealTimeViewHolder.titleView.setText(currentItem.getName());
        mineRealTimeViewHolder.descriptionView.setText(currentItem.getDescribe());
		mineRealTimeViewHolder.nicknameView.setText(currentItem.getOwnerNickName());
		mineRealTimeViewHolder.playTimeView.setText(currentItem.getPlayTime());

        // The template image is shown only for a non-empty template path. Setting GONE otherwise clears
        // the visibility a recycled row kept from its last item.
        if(currentItem.getLiveTemplatePath() != null && currentItem.getLiveTemplatePath().length() > 0) {
            EtcastApplication.imageLoader.displayImage(currentItem.getLiveTemplatePath().trim(), mineRealTimeViewHolder.templateImage, EtcastApplication.thumbnailOptions, EtcastApplication.fadeInListener);
            mineRealTimeViewHolder.templateImage.setVisibility(View.VISIBLE);
        } else {
            mineRealTimeViewHolder.templateImage.setVisibility(View.GONE);
        }

        // An empty live time falls back to the item's date. For example, live time "" with date D
        // shows D, while a non-empty live time is shown as is.
        if(currentItem.getLiveTime().equals("")) {
            mineRealTimeViewHolder.releaseTimeView.setText(currentItem.getDate());
        } else {
            mineRealTimeViewHolder.releaseTimeView.setText(currentItem.getLiveTime());
        }

        // Each count shows "0" when empty and the string unchanged otherwise. The comment count
        // tests the length, the other two use equals(""), and these give the same result for
        // non-null strings.
        if(currentItem.getCommentCount().length() <= 0) {
            mineRealTimeViewHolder.commentCountView.setText("0");
        } else {
            mineRealTimeViewHolder.commentCountView.setText(currentItem.getCommentCount());
        }

		if(currentItem.getPraiseCount().equals("")) {
            mineRealTimeViewHolder.praiseCountView.setText("0");
        } else {
            mineRealTimeViewHolder.praiseCountView.setText(currentItem.getPraiseCount());
        }

        if(currentItem.getPlayCount().equals("")) {
            mineRealTimeViewHolder.seenCountView.setText("0");
        } else {
            mineRealTimeViewHolder.seenCountView.setText(currentItem.getPlayCount());
        }

        // 公开与不公开
        if(mode.equals("0")){
            mineRealTimeViewHolder.openButton.setVisibility(View.VISIBLE);
        } else {
            mineRealTimeViewHolder.closeButton.setVisibility(View.VISIBLE);
        }


        // The list changes on the UI thread, in the click; the server call runs inside a Runnable
        // handed to taskExecutor.
        mineRealTimeViewHolder.closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The id is read before removal, and position is the one captured when this row
                // was bound. Removal and notifyDataSetChanged happen on the UI thread before the
                // network work is queued.
                final String id = items.get(position).getId()+"";
                items.remove(items.get(position));
                notifyDataSetChanged();
                EtcastApplication.taskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.e("---------------------MineRealTimeListAdapter","当前点击的ID=");

                            // The handler is messaged before the server call, so the message
                            // carries nothing about whether the call succeeded.
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);

                            // Sent once, not retried; the reply is only logged. The close button
                            // sends "0" and the open button sends "1".
                            String result = SetUserSpaceApi.setUserSpace(id,"0", UserInfoUtil.getUserId(),userId);
                            Log.e("---------------------MineRealTimeListAdapter",mode+"设置不公开结果="+result);

                        } catch (Exception e) {
                            // Any exception ends the task after the stack trace is printed.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // Mirrors the close button: same removal, refresh and handler message, but setUserSpace is
        // called with "1" and its reply is neither kept nor logged.
        mineRealTimeViewHolder.openButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String id = items.get(position).getId()+"";
                items.remove(items.get(position));
                notifyDataSetChanged();
                EtcastApplication.taskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);

                            SetUserSpaceApi.setUserSpace(id,"1", UserInfoUtil.getUserId(),userId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        return convertView;
	}

    /**
     * Holds every child view the row binds, including both toggle buttons and the template image.
     */
    public final class MineRealTimeViewHolder {
        ImageView userImage;
        TextView titleView;
        TextView descriptionView;
        ImageView playerImage;
        TextView releaseTimeView;
        TextView praiseCountView;
        TextView seenCountView;
        TextView nicknameView;
        TextView playTimeView;
        TextView commentCountView;
        ImageView openButton;
        ImageView closeButton;
        private ImageView templateImage;

        public MineRealTimeViewHolder(View convertView) {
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
            openButton = (ImageView) convertView.findViewById(R.id.setResourcesOpen);
            closeButton = (ImageView) convertView.findViewById(R.id.setResourcesNotOpen);
            templateImage = (ImageView) convertView.findViewById(R.id.TemplateImg);
        }
    }
}
