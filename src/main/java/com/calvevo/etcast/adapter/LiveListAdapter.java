/*
 * Binds SubChannelInfo items to live rows showing a type label, channel icon, channel name,
 * description and comment, praise and play counts. getView reuses the LiveItemHolder kept as the
 * row's tag and maps the type code to a string resource. It falls back to a bundled drawable when
 * the icon URL is blank, and shows "0" for empty count strings. addItem only appends to the shared
 * list, so the caller must call notifyDataSetChanged for the row to appear.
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

public final class LiveListAdapter extends BaseAdapter {

	private ArrayList<SubChannelInfo> items;
	/**
	 * Overwritten on each getView call and read only within it.
	 */
	private SubChannelInfo currentItem;
	private LayoutInflater inflater = null;
	private Context context;

	/** 直播列表适配器构造器 */
	public LiveListAdapter(Context context,ArrayList<SubChannelInfo> subChannelInfos) {
		super();
		this.context = context;
		items = subChannelInfos;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**添加直播项
	 * @param item
	 */
	public final void addItem(SubChannelInfo item) {
		items.add(item);
	}

	public final int getCount() {
		// A null list reports 0 rows instead of throwing.
		return items != null ? items.size() : 0;
	}

	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		final LiveItemHolder liveViewHolder;
		// A new row is inflated when there is nothing to reuse or the view has no holder tag.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.friends_realtime_list_item, null);
			liveViewHolder = new LiveItemHolder(convertView);
			convertView.setTag(liveViewHolder);
		} else {
			liveViewHolder = (LiveItemHolder) convertView.getTag();
		}
		currentItem = items.get(position);
		// getType must not be null. "1" maps to Live_Channels and "3" to Mobile_Live. Any other
		// code, including "2", maps to Live_Equipment.
		if(currentItem.getType().equals("1"))
			liveViewHolder.liveType.setText(R.string.Live_Channels);
		else if(currentItem.getType().equals("3"))
			liveViewHolder.liveType.setText(R.string.Mobile_Live);
		else
			liveViewHolder.liveType.setText(R.string.Live_Equipment);
			
		// A blank or whitespace-only ChannelImgUrl uses the bundled drawable instead. Otherwise the
		// trimmed URL is passed on.
		if(!(currentItem.getChannelImgUrl().trim().length()>0))
		   EtcastApplication.imageLoader.displayImage("drawable://" + R.drawable.default_channel_icon, liveViewHolder.channelIcon,EtcastApplication.avatarOptions,EtcastApplication.fadeInListener);
		else
		   EtcastApplication.imageLoader.displayImage(currentItem.getChannelImgUrl().trim(), liveViewHolder.channelIcon,EtcastApplication.avatarOptions,EtcastApplication.fadeInListener);
		liveViewHolder.description.setText(currentItem.getDescribe());
		liveViewHolder.channelName.setText(currentItem.getChannelName());
		// The empty string shows "0", and any other value, such as "12", is shown as given. The
		// value is not trimmed, so " " is shown as is. getCommentCount must not be null.
		if(!(currentItem.getCommentCount().length()>0))
		   liveViewHolder.commentCount.setText("0");
		else
		   liveViewHolder.commentCount.setText(currentItem.getCommentCount());
		
		// Only the exact empty string becomes "0". getPraiseCount must not be null.
		if(currentItem.getPraiseCount().equals(""))
			liveViewHolder.praiseCount.setText("0");
		else
			liveViewHolder.praiseCount.setText(currentItem.getPraiseCount());
		
		// Same rule as praise: "" shows "0", and anything else is shown unchanged.
		if(currentItem.getPlayCount().equals(""))
			liveViewHolder.seenCount.setText("0");
		else
			liveViewHolder.seenCount.setText(currentItem.getPlayCount());

		return convertView;
	}

	/**
	 * Caches the row's views, found once when the row is inflated.
	 */
	public final class LiveItemHolder {

		ImageView userImage,channelIcon;
		TextView channelName,description,praiseCount,seenCount,nickName,commentCount,liveType;

		public LiveItemHolder(View view) {
			userImage = (ImageView) view.findViewById(R.id.UserImage);
			description = (TextView) view.findViewById(R.id.Description);
			channelIcon = (ImageView) view.findViewById(R.id.Channel_icon);
			channelName = (TextView) view.findViewById(R.id.channelName);
			praiseCount = (TextView) view.findViewById(R.id.praise_sum);
			seenCount = (TextView) view.findViewById(R.id.seen_sum);
			nickName = (TextView) view.findViewById(R.id.user_nickName);
			commentCount = (TextView) view.findViewById(R.id.commentCount);
			liveType = (TextView) view.findViewById(R.id.LiveType);
		}
	}
}
