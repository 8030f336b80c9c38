/*
 * Binds a list of PeopleInfo to friends_list_item rows. Each row shows the avatar through the
 * shared loader with avatarOptions and the fade-in listener, then the nickname, phone and
 * signature. The add button is always hidden in this list. Rows are reused through a
 * FriendViewHolder stored in the view's tag.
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

public final class FriendsListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PeopleInfo> friends;
	private PeopleInfo currentFriend;
	private LayoutInflater inflater;

	public FriendsListAdapter(Context context, ArrayList<PeopleInfo> friends) {
		this.friends = friends;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendViewHolder viewHolder = null;
		// A recycled row whose tag equals "" is inflated again instead of being reused.
		if (convertView == null || convertView.getTag().equals("")) {
			convertView = inflater.inflate(R.layout.friends_list_item, null);
			viewHolder = new FriendViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FriendViewHolder) convertView.getTag();
		}
		// Overwritten on every bind; it only carries the current item for the lines below.
		currentFriend = friends.get(position);
		viewHolder.addButton.setVisibility(View.GONE);
		// The URL is trimmed, so surrounding whitespace changes neither the loaded address nor the
		// fade-in record.
		EtcastApplication.imageLoader.displayImage(currentFriend.getHeadImgUrl().trim(), viewHolder.avatar, EtcastApplication.avatarOptions, EtcastApplication.fadeInListener);
		viewHolder.nameText.setText(currentFriend.getNickName());
		viewHolder.phoneText.setText(currentFriend.getPhone());
		viewHolder.motoText.setText(currentFriend.getSignature());
		return convertView;

	}

	public final class FriendViewHolder {
		private ImageView avatar;
		private TextView nameText;
		private TextView phoneText;
		private TextView motoText;
		private ImageView addButton;

		public FriendViewHolder(View view) {
			avatar = (ImageView) view.findViewById(R.id.img_resuorce);
			nameText = (TextView) view.findViewById(R.id.friends_Name);
			phoneText = (TextView) view.findViewById(R.id.friends_phone);
			motoText = (TextView) view.findViewById(R.id.friends_moto);
			addButton = (ImageView) view.findViewById(R.id.add_friend);

		}
	}

}
