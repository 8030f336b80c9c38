/*
 * Binds a list of PeopleInfo to rows that show avatar, nickname, phone and signature, each with a
 * button to send a friend request. getView reuses a row when convertView is given and tagged,
 * keeping its child views in AddFriendViewHolder. The button starts SendAddFriendMsg with the id
 * of that row's person as "friendID".
 */
package com.calvevo.etcast.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.activity.SendAddFriendMsg;
import com.calvevo.etcast.model.PeopleInfo;

import java.util.ArrayList;

/**
 * 添加好友 列表项的 适配器
 */
public final class AddFriendListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Overwritten on every getView call. It only holds the item of the row being bound at that
	 * moment.
	 */
	private PeopleInfo currentItem;

	// 好友对象列表
	private ArrayList<PeopleInfo> items;

	public AddFriendListAdapter(Context context,
			ArrayList<PeopleInfo> personInfos) {
		// The caller's list is kept by reference, so later changes to it show up once the list
		// view refreshes.
		this.items = personInfos;

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.context = context;
	}

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int position) {
		return items.get(position);
	}

	public final long getItemId(int position) {
		// Every row reports id 0, so the list view cannot tell rows apart by id.
		return 0;
	}

	public final View getView(final int position, View convertView,
			ViewGroup parent) {

		AddFriendViewHolder holder;
		// A missing view is inflated fresh and given a holder. Otherwise the cached holder is
		// reused and avoids repeated findViewById calls.
		if (null == convertView || convertView.getTag().equals("")) {

			convertView = inflater.inflate(R.layout.friends_list_item, null);
			holder = new AddFriendViewHolder(convertView);
			convertView.setTag(holder);

		} else {

			holder = (AddFriendViewHolder) convertView.getTag();
		}

		currentItem = items.get(position);

		// The URL is trimmed before loading, so leading or trailing spaces from the data do not
		// break the image request.
		EtcastApplication.imageLoader.displayImage(currentItem.getHeadImgUrl()
				.trim(), holder.avatar, EtcastApplication.avatarOptions,
				EtcastApplication.fadeInListener);

		holder.nameView.setText(currentItem.getNickName());
		holder.phoneView.setText(currentItem.getPhone());
		holder.motoView.setText(currentItem.getSignature());

		holder.addFriendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, SendAddFriendMsg.class);
				// The list is read at click time, so the id belongs to whatever item sits at this
				// position when the button is pressed.
				intent.putExtra("friendID", items.get(position).getId());

				context.startActivity(intent);

			}
		});
		return convertView;

	}

	/**
	 * 封装的 视图组件类
	 */
	public final class AddFriendViewHolder {

		private ImageView avatar;
		private TextView nameView;
		private TextView phoneView;
		private TextView motoView;
		private ImageView addFriendButton;

		public AddFriendViewHolder(View view) {

			this.avatar = (ImageView) view.findViewById(R.id.img_resuorce);
			this.nameView = (TextView) view.findViewById(R.id.friends_Name);
			this.phoneView = (TextView) view.findViewById(R.id.friends_phone);
			this.motoView = (TextView) view.findViewById(R.id.friends_moto);
			this.addFriendButton = (ImageView) view
					.findViewById(R.id.add_friend);
		}
	}

}
