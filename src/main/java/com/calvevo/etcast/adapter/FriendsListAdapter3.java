/*
 * Binds AddFriendsInfo friend requests to rows that show the other person's avatar, name and
 * phone, the request message and a status label. When the item's userId equals
 * UserInfoUtil.getUserId(), the label reads awaiting verification and does nothing. Otherwise it
 * reads validated, and a tap posts ufid (the item id) and stat "1" to setFriendStatus on a
 * background executor. A positive reply switches the label to agreed and makes it unclickable on
 * the UI thread; any other reply shows a failure toast.
 */
package com.calvevo.etcast.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.activity.SelectCompany;
import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.model.AddFriendsInfo;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.util2.UserInfoUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 通讯录好友列表的适配器
 */
public final class FriendsListAdapter3 extends BaseAdapter {
	private LayoutInflater inflater; // 视图容器
	/**
	 * Shared across getView calls and replaced on each one, which is why the click path copies it
	 * into a local.
	 */
	FriendViewHolder currentHolder = null;

	private ArrayList<AddFriendsInfo> items; // 好友信息列表

	private Context context;
	private AddFriendsInfo currentItem;

	public FriendsListAdapter3(Context context, ArrayList<AddFriendsInfo> items) {

		this.items = items;
		// 创建视图容器并设置上下文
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
		return 0;
	}

	public final View getView(final int position, View convertView,
			ViewGroup parent) {

		if (null == convertView || convertView.getTag().equals("")) {

			convertView = inflater.inflate(R.layout.friends_list_item, null);
			currentHolder = new FriendViewHolder(convertView);
			convertView.setTag(currentHolder);

		} else {
			currentHolder = (FriendViewHolder) convertView.getTag();
		}
		// The row layout is shared with the add-friend list, so its add button is hidden here.
		currentHolder.addFriendButton.setVisibility(View.GONE);

		currentItem = items.get(position);

		EtcastApplication.imageLoader.displayImage(currentItem.getPeopleInfo()
				.getHeadImgUrl().trim(), currentHolder.avatar,
				EtcastApplication.avatarOptions, EtcastApplication.fadeInListener);

		currentHolder.nameView.setText(currentItem.getPeopleInfo()
				.getNickName());
		currentHolder.phoneView.setText(currentItem.getPeopleInfo().getPhone());
		currentHolder.motoView.setText(currentItem.getMsg());
		currentHolder.statusView.setVisibility(View.VISIBLE);

		// Integer.parseInt throws NumberFormatException when the stored user id is not a plain
		// number.
		if (currentItem.getUserId() == Integer.parseInt(UserInfoUtil
				.getUserId())) {

			currentHolder.statusView.setText(R.string.Awaiting_verification);
			currentHolder.statusView.setTextColor(context.getResources()
					.getColor(R.color.deeppink));
			// a recycled row drops the accept listener of the row it showed before
			currentHolder.statusView.setOnClickListener(null);

		} else {

			currentHolder.statusView.setText(R.string.Validated);
			currentHolder.statusView.setTextColor(context.getResources()
					.getColor(R.color.darkgreen));

			// 本行的视图组件
			final FriendViewHolder clickedHolder = currentHolder;
			// clickedHolder pins this row's holder. currentHolder will point to another row by the
			// time the network reply arrives.
			currentHolder.statusView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Runs the request on the shared executor to keep network work off the UI
					// thread.
					EtcastApplication.taskExecutor.execute(
							new Runnable() {
								@Override
								public void run() {
									// 提交服务器，好友状态变为同意

									try {

										// 好友的id
										String ufid = new StringBuilder()
												.append(items.get(position)
														.getId()).toString();

										// The endpoint is ServerConfig.baseUrl followed by the
										// action name, with no separator added in between.
										String path = new StringBuilder()
												.append(ServerConfig.baseUrl)
												.append("AppFriendAction!setFriendStatus.action")
												.toString();
										HttpPost request = new HttpPost(path);

										MultipartEntity requestEntity = new MultipartEntity();
										StringBody ufidBody = new StringBody(ufid);
										requestEntity.addPart("ufid", ufidBody);

										StringBody statBody = new StringBody("1");
										requestEntity.addPart("stat", statBody);

										HttpClient httpClient = HttpUtils
												.createHttpClient();

										request.setEntity(requestEntity);
										HttpResponse httpResponse = httpClient
												.execute(request);

										httpResponse.getStatusLine().getStatusCode();
										InputStreamReader inputStreamReader = new InputStreamReader(
												httpResponse.getEntity()
														.getContent(),
												"UTF-8");
										BufferedReader reader = new BufferedReader(
												inputStreamReader);
										// Only the first line of the body is read before the
										// reader is closed, and it alone decides success.
										String line = reader.readLine();
										reader.close();
										// The label is a view, so it is updated through
										// runOnUiThread. This requires the context to be an
										// Activity, or the cast fails.
										if (line.indexOf("true") > 0) {

											((Activity) context)
													.runOnUiThread(new Runnable() {

														@Override
														public void run() {

															// 状态变为已经同意
															clickedHolder.statusView
																	.setText(R.string.It_has_agreed_to);
															// Disables further taps on this label so the same
															// request is not sent twice.
															clickedHolder.statusView
																	.setClickable(false);

														}

													});

										} else {

											SelectCompany
													.showToastResId(R.string.operation_failed);

										}

									} catch (Exception e) {

										// Network or read errors are only printed, and the label
										// keeps its validated text.
										e.printStackTrace();
									}

								}
							});
				}
			});

		}

		return convertView;

	}

	/**
	 * 封装的 视图组件类
	 */
	public final class FriendViewHolder {

		private ImageView avatar;
		private TextView nameView;
		private TextView phoneView;
		private TextView motoView;
		private ImageView addFriendButton;
		private TextView statusView;

		public FriendViewHolder(View view) {

			this.avatar = (ImageView) view.findViewById(R.id.img_resuorce);
			this.nameView = (TextView) view.findViewById(R.id.friends_Name);
			this.phoneView = (TextView) view.findViewById(R.id.friends_phone);
			this.motoView = (TextView) view.findViewById(R.id.friends_moto);
			this.addFriendButton = (ImageView) view
					.findViewById(R.id.add_friend);
			this.statusView = (TextView) view
					.findViewById(R.id.pass_or_notPass);
		}
	}

}
