/*
 * Lists SubChannelInfo live programs as all_realtime_list_item rows showing logo, screenshot,
 * name, description, owner nickname, play time or release date, and counts of comments, praise and
 * plays. With a handler, each row also shows a share-way label and a more-operation button; that
 * button removes the item and sends its id to the handler as message 1. Tapping the name opens a
 * rename dialog, and tapping the share label opens a chooser. Both change the item at once and
 * then send the change to the server on EtcastApplication.taskExecutor. A failed share-way change
 * is undone through the handler.
 */
package com.calvevo.etcast.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.activity.SelectCompany;
import com.calvevo.etcast.api.SetLiveVideoNameApi;
import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.model.SubChannelInfo;
import com.calvevo.etcast.util2.DateFormatUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 实时节目的listViewAdapter
 */
public final class RealTimeListAdapter2 extends BaseAdapter {
	/**
	 * Written in the rename dialog and read later by the background task that sends it.
	 */
	String newName;//重命名名称
	private Context context;//上下文
	private LayoutInflater inflater = null;//布局资源
	/**
	 * Overwritten on each bind; listeners use the position or a captured item instead.
	 */
	private SubChannelInfo currentItem;//当前item对应的实体模型
	private ArrayList<SubChannelInfo> items;//数据集合
	/**
	 * Null when the two-argument constructor is used; getView then skips the block that shows the
	 * more-operation button and share label.
	 */
	private Handler handler = null;//上下文中的Handle
	/**
	 * Parallel to shareWayLabels: index i pairs a server code with its label, e.g. "2" shows
	 * Only_friends. Both arrays must keep the same order.
	 */
	private String[] shareWays = { "1", "2", "4" };//分享方式的值
	/**
	 * Built from string resources in the constructors in the same order as shareWays: own,
	 * friends, public.
	 */
	private String[] shareWayLabels;
	
	public RealTimeListAdapter2(Context context, ArrayList<SubChannelInfo> items) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		shareWayLabels = new String[] {
				this.context.getResources().getString(R.string.Only_own),
				this.context.getResources().getString(R.string.Only_friends),
				this.context.getResources().getString(R.string.Public)
				};
	}
	
	/**
	 * RealTimeListAdapter2的构造函数
	 */
	public RealTimeListAdapter2(Context context,
			ArrayList<SubChannelInfo> items, Handler handler) {
		this.context = context;
		this.items = items;
		this.handler = handler;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		shareWayLabels = new String[] {
				this.context.getResources().getString(R.string.Only_own),
				this.context.getResources().getString(R.string.Only_friends),
				this.context.getResources().getString(R.string.Public)
				};
	}

	/**
	 * 插入一条数据到列表中
	 * 
	 * @param item  SubChannelInfo实体模型
	 */
	public final void addItem(SubChannelInfo item) {
		// Does not notify the list; the caller must call notifyDataSetChanged() for the new row to
		// show.
		this.items.add(item);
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

		RealTimeViewHolder holder = null;

		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.all_realtime_list_item,
					null);
			holder = new RealTimeViewHolder(convertView);

			convertView.setTag(holder);
		} else
			holder = (RealTimeViewHolder) convertView.getTag();

		currentItem = items.get(position);

		// Both image URLs must be non-null because trim() is called on them.
		EtcastApplication.imageLoader.displayImage(currentItem.getLogoImgUrl()
				.trim(), holder.avatar, EtcastApplication.avatarOptions,
				EtcastApplication.fadeInListener);
		EtcastApplication.imageLoader.displayImage(currentItem
				.getScreenShotsImgUrl().trim(), holder.playerImage,
				EtcastApplication.thumbnailOptions,
				EtcastApplication.fadeInListener);
		// If getShareWay() matches none of the three codes, the label is not set here.
		if (handler != null) {// 有handler时显示更多操作和分享方式
			holder.moreOperationButton.setVisibility(View.VISIBLE);
			holder.shareTypeText.setVisibility(View.VISIBLE);
			// Linear match of the code against shareWays, e.g. a share way of "4" hits index 2 and
			// shows the Public label.
			for(int i=0;i<shareWays.length;i++){
				if(currentItem.getShareWay().equals(shareWays[i])){
					holder.shareTypeText.setText(shareWayLabels[i]);
					break;
				}
			}
		}

		holder.nameText.setText(currentItem.getName());
		holder.descriptionText.setText(currentItem.getDescribe());
		holder.nickNameText.setText(currentItem.getOwnerNickName());

		// A non-empty play time fills playTimeText; otherwise releaseTimeText gets the formatted
		// date.
		if (currentItem.getPlayTime().length() > 0)
			holder.playTimeText.setText(currentItem.getPlayTime());
		else
			holder.releaseTimeText.setText(DateFormatUtil
					.formatTimestamp(currentItem.getDate()));

		// A null or empty count shows "1"; e.g. "" gives "1" and "23" gives "23". The praise and
		// play counts below follow the same rule.
		if (currentItem.getCommentCount() != null
				&& currentItem.getCommentCount().length() > 0)
			holder.commentCountText.setText(currentItem.getCommentCount());
		else
			holder.commentCountText.setText("1");

		if (currentItem.getPraiseCount() != null
				&& !currentItem.getPraiseCount().equals(""))
			holder.praiseCountText.setText(currentItem.getPraiseCount());
		else
			holder.praiseCountText.setText("1");

		if (currentItem.getPlayCount() != null
				&& !currentItem.getPlayCount().equals(""))
			holder.seenCountText.setText(currentItem.getPlayCount());
		else
			holder.seenCountText.setText("1");

		holder.moreOperationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The work is posted to the handler's (UI) thread, and the handler receives what=1
				// with the id string as obj.
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							// The id is read before the removal, since after it the same position
							// holds the next item or none.
							String lid = items.get(position).getId() + "";
							Log.e("---------------------MineRealTimeListAdapter","当前点击的ID="+lid);
							// remove(Object) drops the first element equal to the item at this
							// position, and notifyDataSetChanged() then rebinds rows with their
							// new positions.
							items.remove(items.get(position));
							notifyDataSetChanged();
							Message msg = new Message();
							msg.what = 1;
							msg.obj = lid;
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		
		
	
		//修改直播名称
		holder.nameText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater.from(context);
				final View dialogView = inflater.inflate(
						R.layout.dialog_edittext, null);

				final EditText text = (EditText) dialogView
						.findViewById(R.id.new_file_name);
				text.setText(items.get(position).getName());

				// The dialog is built on SelectCompany.instance rather than on the adapter's
				// context.
				new AlertDialog.Builder(SelectCompany.instance)
						.setTitle(R.string.Change_the_name).setView(dialogView)
						.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								newName = text.getText().toString();
								// Nothing is sent when the name is unchanged or empty, e.g.
								// leaving the text as it is or clearing it just closes the dialog.
								if(!newName.equals(items.get(position).getName())&&newName.length()>0){
									// The server call runs on the executor; its exceptions are
									// only printed and the local name is not rolled back.
									EtcastApplication.taskExecutor.execute(new Runnable() {
										@Override
										public void run() {
											try {
												SetLiveVideoNameApi.setLiveVideoName(items.get(position).getId()+"", newName);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
									// The local name changes right away, before the server call
									// finishes.
									items.get(position).setName(newName);
									notifyDataSetChanged();
								}
							}
						}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();
			}
		});
		
		
		// 设置视频播放类型
		holder.shareTypeText.setOnClickListener(new ShareWayClickListener(holder, items.get(position)));
		return convertView;
	}

	//视频分享方式的单击事件
	private final class ShareWayClickListener implements View.OnClickListener {
		private RealTimeViewHolder holder;
		/**
		 * Set in the chooser callback and read by the background task that posts it.
		 */
		String shareWay;
		SubChannelInfo item;
		public ShareWayClickListener(RealTimeViewHolder holder,SubChannelInfo item) {
			this.holder = holder;
			this.item = item;
		}

		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.ModifyTheStateShare);
			builder.setItems(shareWayLabels,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// which indexes both parallel arrays, e.g. which = 1 gives the
							// Only_friends label and code "2".
							String shareType = shareWayLabels[which];
							 shareWay = shareWays[which];
							 // Saved before the change so the catch block below can restore it.
							 final String previousShareWay = item.getShareWay();
							 item.setShareWay(shareWay);
							// The label changes before the server replies.
							holder.shareTypeText.setText(shareType);
							
							EtcastApplication.taskExecutor.execute(new Runnable() {
								public void run() {
									try {
										String lid = item.getId() + "";
										String shareWayId = shareWay;
										String url_mode = ServerConfig.baseUrl
												+ "AppLiveAction!setShareWay.action"; // URL
										HttpPost httppost = new HttpPost(url_mode);
										// The request is a multipart POST with two text parts, lid
										// and shareWay.
										MultipartEntity entity = new MultipartEntity();
										StringBody lidBody = new StringBody(lid);
										StringBody shareWayBody = new StringBody(shareWayId);
										entity.addPart("lid", lidBody);
										entity.addPart("shareWay", shareWayBody);
										// 设置第二个参数

										HttpClient client = HttpUtils.createHttpClient();

										httppost.setEntity(entity);
										HttpResponse httpResponse;

										// The label has already been changed; a failure, or a reply
										// without success, puts the previous share way back.
										httpResponse = client.execute(httppost);

										// 获得服务器返回状态码
										httpResponse
												.getStatusLine()
												.getStatusCode();
										HttpEntity httpEntity = httpResponse
												.getEntity();
										InputStream is = httpEntity.getContent();
										// 获得服务器返回内容
										BufferedReader reader = new BufferedReader(
												new InputStreamReader(
														is, "UTF-8"));
										// Only the first line of the reply is read.
										String reply = reader.readLine();
										reader.close();
										// The first reply line must contain "true" after its first
										// character; e.g. {"success":true} passes, while null or a
										// line without "true" throws into the restore path.
										if (reply == null || reply.indexOf("true") <= 0)
											throw new IllegalStateException("share way not stored: " + reply);
									} catch (Exception ex) {
										ex.printStackTrace();
										// The restore runs on the handler's thread; it resets the
										// item's share way and rebinds the list, which rewrites
										// the label from the item's code.
										handler.post(new Runnable() {
											public void run() {
												item.setShareWay(previousShareWay);
												notifyDataSetChanged();
											}
										});
									}
								}
							});
						}
					});
			builder.show();
		}
	}

	/**
	 * Caches the row's child views so lookups happen once per inflated row.
	 */
	public final class RealTimeViewHolder {//直播模块的视图映射
		private ImageView avatar;
		private TextView nameText;
		private TextView descriptionText;
		private TextView commentCountText;
		private TextView seenCountText;
		private TextView praiseCountText;
		private ImageView playerImage;
		private TextView playTimeText;
		private TextView releaseTimeText;
		private TextView nickNameText;
		private ImageView templateImage;
		private TextView shareTypeText;
		private ImageView moreOperationButton;

		public RealTimeViewHolder(View view) {
			this.avatar = (ImageView) view.findViewById(R.id.UserImage);
			this.nameText = (TextView) view.findViewById(R.id.liveFileName);
			this.descriptionText = (TextView) view.findViewById(R.id.Description);
			this.playerImage = (ImageView) view.findViewById(R.id.playerImage);

			this.releaseTimeText = (TextView) view
					.findViewById(R.id.friends_release_time);
			this.praiseCountText = (TextView) view.findViewById(R.id.praise_sum);
			this.seenCountText = (TextView) view.findViewById(R.id.seen_sum);
			this.nickNameText = (TextView) view.findViewById(R.id.user_nickName);

			this.playTimeText = (TextView) view.findViewById(R.id.playTime);
			this.commentCountText = (TextView) view.findViewById(R.id.commentCount);
			this.moreOperationButton = (ImageView) view.findViewById(R.id.MoreOperation);
			this.templateImage = (ImageView) view.findViewById(R.id.TemplateImg);
			this.shareTypeText = (TextView) view.findViewById(R.id.VideoShareType);
			
		}
	}
}
