/*
 * Shows a list of Comment objects as comment_list_item rows, each with avatar, author, text, time,
 * a nested reply list and a reply button. getView binds a row, builds a fresh ReplyListAdapter
 * over that comment's replies, and hooks the reply button to a ReplyClickListener tied to the row
 * position. A click on that button copies the comment's author, author id and comment id into the
 * public fields. It then sends them to the handler given to the constructor as message 12 with a
 * Bundle. The same handler is passed down to every ReplyListAdapter.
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
import android.widget.ListView;
import android.widget.TextView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.model.Comment;
import com.calvevo.etcast.model.ReplyInfo;
import com.calvevo.etcast.util2.ListViewUtil;

import java.util.ArrayList;

public final class CommentListAdapter extends BaseAdapter {
	/**
	 * Rebound on each getView call, so after a bind it holds the comment of the last bound row,
	 * not of any particular visible row.
	 */
	private Comment currentComment;
	/**
	 * Replaced by a new adapter on every bind that has replies; only the most recent one is kept
	 * here.
	 */
	ReplyListAdapter replyAdapter;
	private Context context;
	private LayoutInflater inflater = null;
	private ArrayList<Comment> comments;
	public Handler handler = null; //接收回复点击消息
	public String commentor;//评论发起的用户名
	public String commentorId;//评论发起者的id
	public int commentId;//当前评论的Id
	public CommentListAdapter(Context context, ArrayList<Comment> comments, Handler handler) {
		this.context = context;
		this.comments = comments;
		this.handler = handler;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public final int getCount() {
		return comments.size();
	}

	public final Object getItem(int position) {
		return comments.get(position);
	}

	public final long getItemId(int position) {
		return 0;
	}

	public final View getView(final int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder = null;
		// A view that lacks a holder tag is inflated anew, so only views made here are cast back
		// to CommentViewHolder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.comment_list_item, null);
			holder = new CommentViewHolder(convertView);
			convertView.setTag(holder);
		} else
			holder = (CommentViewHolder) convertView.getTag();

		currentComment = comments.get(position);
		// getHeadImgUrl() must not be null because trim() is called on it.
		EtcastApplication.imageLoader.displayImage(
				currentComment.getHeadImgUrl().trim(), holder.avatar,
				EtcastApplication.avatarOptions, EtcastApplication.fadeInListener);

		holder.commentatorName.setText(currentComment.getCommentor());
		holder.commentText.setText(currentComment.getContent());
		holder.timeText.setText(currentComment.getTime());
		
		
		if(currentComment.getReplies() !=null){//评论的回复
			replyAdapter = new ReplyListAdapter(context,currentComment.getReplies(),handler);
			holder.replyList.setAdapter(replyAdapter);
		    holder.replyList.setDivider(null);
		    replyAdapter.notifyDataSetChanged();
		    // Called once the reply adapter is attached, so it works on the reply rows of this
		    // comment.
		    ListViewUtil.setListViewHeightBasedOnChildren(holder.replyList);	
		} else {
			// a recycled row shows no replies of the comment it showed before
			holder.replyList.setAdapter(null);
		}
		
		
		// A new listener replaces the old one on each bind, so a recycled row clicks through to
		// its current position.
		holder.replyButton.setOnClickListener( new ReplyClickListener(position,currentComment.getReplies()));
		
		return convertView;
	}

	final class ReplyClickListener implements View.OnClickListener {
		
		int position = 0;//当前评论的位置索引
		ArrayList<ReplyInfo> replies;
		
		public ReplyClickListener( int position,ArrayList<ReplyInfo> replies) {
			this.position = position;//item的索引
			this.replies = replies;//当前评论的回复
		}

		/**
		 * Only a view whose id is reply_click sends; any other id falls to default and does
		 * nothing. The comment is looked up by position at click time, and the receiver must read
		 * the Bundle keys "commentor", "commentorID" and "commentID" exactly as spelled here.
		 */
		public final void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.reply_click:
				
				Message msg = handler.obtainMessage();
				msg.what = 12;
				
				commentor = comments.get(position).getCommentor();
				commentorId = comments.get(position).getCommentorId();
				commentId = comments.get(position).getCommentId();
				Bundle bundle = new Bundle();
				bundle.putString("commentor", commentor);
				bundle.putString("commentorID", commentorId);
				bundle.putInt("commentID", commentId);
				msg.setData(bundle);
				handler.sendMessage(msg);	
				
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Holds the row's child views so findViewById runs once per inflated row instead of once per
	 * bind.
	 */
	public final class CommentViewHolder {
		ImageView avatar;
		TextView commentatorName;
		TextView commentText;
		TextView timeText;
		TextView replyButton;
		ListView replyList;

		public CommentViewHolder(View view) {
			this.avatar = (ImageView) view.findViewById(R.id.commentatorImg);
			this.commentatorName = (TextView) view.findViewById(R.id.commentator);
			this.commentText = (TextView) view.findViewById(R.id.comment);
			this.timeText = (TextView) view.findViewById(R.id.commentsTime);
			this.replyButton = (TextView)view.findViewById(R.id.reply_click);
			this.replyList = (ListView)view.findViewById(R.id.reply_list);

		}
	}

}
