/*
 * Binds ReplyInfo items to rows showing avatar, time, replier, addressee and content. Tapping a
 * row's reply view sends a message with what set to 13 through the Handler given to the
 * constructor. The message carries the replier id as a string, the replier name and the comment
 * id. The same three values are also stored in public fields, where they keep the values of the
 * last tap.
 */
package com.calvevo.etcast.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.model.ReplyInfo;

import java.util.ArrayList;

public final class ReplyListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context;
	ReplyInfo currentItem;

	/**
	 * Left at their defaults until the first tap on a reply view.
	 */
	public int commentId;
	public String replyPeopleId;
	public String replyPeopleName;

	private Handler handler;

	private ArrayList<ReplyInfo> items;

	public ReplyListAdapter(Context context, ArrayList<ReplyInfo> items,
			Handler handler) {

		this.context = context;
		this.items = items;

		this.handler = handler;

		this.inflater = (LayoutInflater) context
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

	public final View getView(int position, View convertView, ViewGroup parent) {

		final ReplyViewHolder holder;

		// A view with no tag gets a new holder; a tagged one is reused with its cached child
		// views.
		if (null == convertView || null == convertView.getTag()) {

			convertView = inflater.inflate(R.layout.reply_list_item, null);
			holder = new ReplyViewHolder(convertView);
			convertView.setTag(holder);

		}

		else {

			holder = (ReplyViewHolder) convertView.getTag();
		}

		currentItem = items.get(position);

		EtcastApplication.imageLoader.displayImage(currentItem
				.getReplyHeadImg().trim(), holder.headImg,
				EtcastApplication.avatarOptions, EtcastApplication.fadeInListener);

		holder.timeView.setText(currentItem.getReplyTime());
		holder.peopleView.setText(currentItem.getReplyPeople());
		holder.whoView.setText(currentItem.getReplyWho());
		holder.contentView.setText(currentItem.getReplyContent());

		// A new listener is created on each bind, holding this position, and it replaces the one a
		// recycled row had before.
		holder.clickView.setOnClickListener(new ReplyClickListener(position));

		return convertView;
	}

	final class ReplyClickListener implements View.OnClickListener {

		int position;

		public ReplyClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Acts only when the clicked view has the reply_click id, which is the view this
			// listener is attached to.
			switch (v.getId()) {

			case R.id.reply_click:

				// obtainMessage takes a pooled message already targeted at this handler.
				Message msg = handler.obtainMessage();

				msg.what = 13;

				// The replier id is turned into text. An id of 42 becomes "42" under the key
				// replyPeopleID.
				replyPeopleId = new StringBuilder().append(
						items.get(position).getReplierId()).toString();
				replyPeopleName = items.get(position).getReplyPeople();
				commentId = items.get(position).getCommentId();

				Bundle bundle = new Bundle();
				bundle.putString("replyPeopleID", replyPeopleId);
				bundle.putString("replyPeopleName", replyPeopleName);
				bundle.putInt("commentID", commentId);
				msg.setData(bundle);
				handler.sendMessage(msg);

				break;
			}

		}

	}

	public final class ReplyViewHolder {

		ImageView headImg;
		TextView timeView;
		TextView peopleView;
		TextView whoView;
		TextView contentView;
		TextView clickView;

		public ReplyViewHolder(View view) {

			this.headImg = (ImageView) view.findViewById(R.id.replyHeadImg);
			this.timeView = (TextView) view.findViewById(R.id.replyTime);
			this.peopleView = (TextView) view.findViewById(R.id.reply_people);
			this.whoView = (TextView) view.findViewById(R.id.reply_who);
			this.contentView = (TextView) view.findViewById(R.id.reply_content);
			this.clickView = (TextView) view.findViewById(R.id.reply_click);

		}
	}

}
