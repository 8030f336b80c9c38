/*
 * Adapts a list of PeopleInfo to friend rows. getView reuses the FriendViewHolder stored as the
 * row's tag, or inflates a new row, then rebinds all fields from the item at that position. The
 * avatar loads through the shared EtcastApplication.imageLoader with avatar display options.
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
import com.calvevo.etcast.model.PeopleInfo;

import java.util.ArrayList;

/**
 * Friend rows show avatar, remark name (else nickname), phone and signature, with the add-friend button hidden.
 */
public final class FriendsListAdapter2 extends BaseAdapter {
	
	private LayoutInflater inflater;
	private PeopleInfo currentItem;
	/**
	 * Held by reference, so changes the caller makes to the list show on the next refresh.
	 */
	private ArrayList<PeopleInfo> items;
	public FriendsListAdapter2(Context context,
			ArrayList<PeopleInfo> friendsInfoList) {
		super();
		this.items = friendsInfoList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FriendViewHolder friendViewHolder;
		// The tag is reused unless it equals the empty string. A row without a reusable tag is
		// inflated again and tagged with a new holder.
		if (convertView != null&& !convertView.getTag().equals("")) {
			friendViewHolder = (FriendViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.friends_list_item, null);
			friendViewHolder = new FriendViewHolder(convertView);
			convertView.setTag(friendViewHolder);
		}
		currentItem = items.get(position);
		friendViewHolder.addFriendButton.setVisibility(View.GONE);
		// The URL is trimmed first, so getHeadImgUrl must not return null.
		EtcastApplication.imageLoader.displayImage(currentItem.getHeadImgUrl().trim(),friendViewHolder.avatar,EtcastApplication.avatarOptions,EtcastApplication.fadeInListener);
		// getRemarkName must not return null. An empty remark falls back to the nickname: remark
		// "" with nickname "abc" shows "abc", while remark "xyz" shows "xyz".
		friendViewHolder.name.setText(currentItem.getRemarkName().length() > 0 ? currentItem.getRemarkName() : currentItem.getNickName());
		friendViewHolder.phone.setText(currentItem.getPhone());
		friendViewHolder.motto.setText(currentItem.getSignature());
		return convertView;
	}

	/**
	 * Holds the row's views, found once at inflation so later binds only set their contents.
	 */
	public final class FriendViewHolder {
		private ImageView avatar;
		private TextView name,phone,motto;
		private ImageView addFriendButton;

		public FriendViewHolder(View convertView) {
			avatar = (ImageView) convertView.findViewById(R.id.img_resuorce);
			name = (TextView) convertView.findViewById(R.id.friends_Name);
			phone = (TextView) convertView.findViewById(R.id.friends_phone);
			motto = (TextView) convertView.findViewById(R.id.friends_moto);
			addFriendButton = (ImageView) convertView.findViewById(R.id.add_friend);
		}
	}

}
