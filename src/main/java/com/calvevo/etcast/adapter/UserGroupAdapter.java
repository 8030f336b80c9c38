/*
 * Shows PeopleInfo entries as create_user_group_item rows with avatar, nickname, phone, signature
 * and a select checkbox. Checking a row adds that person to the static
 * UserGroupSelectUser.selectedFriends collection and unchecking removes them. The selection
 * therefore lives outside the adapter and is read from there.
 */
package com.calvevo.etcast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.activity.UserGroupSelectUser;
import com.calvevo.etcast.model.PeopleInfo;

import java.util.ArrayList;

public final class UserGroupAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<PeopleInfo> items;
	/**
	 * Overwritten on each bind with the person at that position.
	 */
	private PeopleInfo current;

	public UserGroupAdapter(Context context, ArrayList<PeopleInfo> items) {
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int position) {
		return items.get(position);
	}

	public final long getItemId(int position) {
		return 0;
	}

	public final View getView(final int position, View convertView,
			ViewGroup parent) {
		UserGroupViewHolder holder = null;

		if (convertView == null || convertView.getTag().equals("")) {
			convertView = inflater.inflate(R.layout.create_user_group_item,
					null);
			holder = new UserGroupViewHolder(convertView);
			convertView.setTag(holder);
		} else
			holder = (UserGroupViewHolder) convertView.getTag();

		current = items.get(position);

		// Replaced on each bind so a recycled row's checkbox updates the collection for its
		// current position; the person is looked up at the moment the state changes.
		holder.selectCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							UserGroupSelectUser.selectedFriends.add(items
									.get(position));
						else
							UserGroupSelectUser.selectedFriends.remove(items
									.get(position));
					}
				});

		// getHeadImgUrl() must be non-null because trim() is called on it.
		EtcastApplication.imageLoader.displayImage(
				current.getHeadImgUrl().trim(), holder.avatar,
				EtcastApplication.avatarOptions, EtcastApplication.fadeInListener);
		holder.nameText.setText(current.getNickName());
		holder.phoneText.setText(current.getPhone());
		holder.motoText.setText(current.getSignature());
		return convertView;
	}

	/**
	 * Caches the five child views of a row once per inflation.
	 */
	public final class UserGroupViewHolder {
		private ImageView avatar;
		private TextView nameText;
		private TextView phoneText;
		private TextView motoText;
		private CheckBox selectCheckBox;

		public UserGroupViewHolder(View view) {
			this.avatar = (ImageView) view.findViewById(R.id.img_resuorce);
			this.nameText = (TextView) view.findViewById(R.id.friends_Name);
			this.phoneText = (TextView) view.findViewById(R.id.friends_phone);
			this.motoText = (TextView) view.findViewById(R.id.friends_moto);
			this.selectCheckBox = (CheckBox) view.findViewById(R.id.select_friend);
		}
	}
}
