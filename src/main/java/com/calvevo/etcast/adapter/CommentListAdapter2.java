/*
 * Shows Comment objects as rows with avatar, commenter name, text and time, with the reply button
 * hidden on every row. getView keeps a CommentHolder on each row's tag and rebinds its views.
 * addComment only appends to the shared list, so the list view changes only after the caller
 * invokes notifyDataSetChanged.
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
import com.calvevo.etcast.model.Comment;

import java.util.ArrayList;

public final class CommentListAdapter2 extends BaseAdapter {

	/**
	 * Held by reference, so comments added here or by the caller appear in both.
	 */
	private ArrayList<Comment> comments;
	/**
	 * Overwritten on each getView call, and only used within that call.
	 */
	private Comment currentComment;
	private LayoutInflater inflater = null;
	private Context context;

	/** 评论列表适配器构造器 */
	public CommentListAdapter2(Context context,ArrayList<Comment> comments) {
		super();
		this.context = context;
		this.comments = comments;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**添加评论项
	 * @param comment
	 */
	public final void addComment(Comment comment) {
		comments.add(comment);
	}

	@Override
	public final int getCount() {
		return comments.size();
	}

	@Override
	public final Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final CommentHolder commentViewHolder;
		// A new row is inflated when there is no view to reuse or the view carries no holder tag.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.comment_list_item, null);
			commentViewHolder = new CommentHolder(convertView);
			convertView.setTag(commentViewHolder);
		} else {
			commentViewHolder = (CommentHolder) convertView.getTag();
		}
		
		currentComment = comments.get(position);
		
		// The head image URL is trimmed before loading, so getHeadImgUrl must not return null.
		EtcastApplication.imageLoader.displayImage(currentComment.getHeadImgUrl().trim(),commentViewHolder.avatar,EtcastApplication.avatarOptions,EtcastApplication.fadeInListener);
		commentViewHolder.commentator.setText(currentComment.getCommentor());
		commentViewHolder.commentText.setText(currentComment.getContent());
		commentViewHolder.commentTime.setText(currentComment.getTime());
		// Hidden on every bind, so recycled rows stay hidden too.
		commentViewHolder.replyButton.setVisibility(View.GONE);

		return convertView;
	}

	/**
	 * Caches the five child views of one comment row, looked up once when the row is created.
	 */
	public final class CommentHolder {

		ImageView avatar;
		TextView commentator;
		TextView commentText;
		TextView commentTime;
		TextView replyButton;

		public CommentHolder(View view) {
			avatar = (ImageView) view.findViewById(R.id.commentatorImg);
			commentator = (TextView) view.findViewById(R.id.commentator);
			commentText = (TextView) view.findViewById(R.id.comment);
			commentTime = (TextView) view.findViewById(R.id.commentsTime);
			replyButton = (TextView) view.findViewById(R.id.reply_click);
		}
	}
}
