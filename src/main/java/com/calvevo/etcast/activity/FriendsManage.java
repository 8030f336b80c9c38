/*
 * Lists the current user's friends and shows how many friend requests are waiting. onCreate starts
 * two independent tasks on the shared executor. One builds PeopleInfo objects from MyFriendListApi
 * and installs the adapter on the UI thread; the other counts the "wait_me" entries from
 * WaitFriendListApi and shows the badge when there are any. Tapping a row opens FriendInfo with
 * that friend, and the add button hides the badge and opens SearchAddFriend.
 */
package com.calvevo.etcast.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.SubActivity;
import com.calvevo.etcast.adapter.FriendsListAdapter2;
import com.calvevo.etcast.api.MyFriendListApi;
import com.calvevo.etcast.api.WaitFriendListApi;
import com.calvevo.etcast.model.PeopleInfo;
import com.calvevo.etcast.util2.UserInfoUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsManage extends SubActivity {

	Context context;

	ListView friendsList;
	TextView unreadCountView;

	private Intent intent;

	/**
	 * Filled only by the load task and read by the row click listener; it is the list handed to
	 * the adapter.
	 */
	ArrayList<PeopleInfo> friends;
	/**
	 * Reused for each JSON entry, with a new object created for every element.
	 */
	PeopleInfo currentFriend;
	FriendsListAdapter2 friendsAdapter;

	ProgressDialog progressDialog;

	public void FriendsManage_back(View v) {
		System.gc();
		FriendsManage.this.finish();
	}

	public void add_newFriend(View v) {
		// Hides the badge only on screen; this method sends nothing to the server.
		unreadCountView.setVisibility(View.GONE);
		// 跳转界面，搜索添加好友
		intent = new Intent(context, SearchAddFriend.class);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.friends_manage);
		context = this;
		friendsList = (ListView) this.findViewById(R.id.friends_list);
		friendsList.setOnItemClickListener(itemClickListener);

		friends = new ArrayList<PeopleInfo>();

		// Closed by the success runnable and again by the finally block of the load task.
		progressDialog = UserInfoUtil.showProgressDialog(context, R.string.Strive_Loading);

		EtcastApplication.taskExecutor.execute(new Runnable() {
			public void run() {
				try {
					String result = MyFriendListApi.getMyFriendList(UserInfoUtil.getUserId());

					// A null or empty reply shows a failure toast, and the list stays empty.
					if (result != null && result.length() > 0) {
						JSONObject returnResult = new JSONObject(result);
						// Needs a "success" field whose text is "true"; a JSON boolean true also
						// reads as "true" through getString.
						if (returnResult.getString("success").equals("true")) {

							// "list" is read as text and reparsed, which works whether the server
							// sends an array or a string holding one.
							JSONArray jsonArray = new JSONArray(returnResult.getString("list"));
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject friendJson = new JSONObject(jsonArray.getString(i));

								currentFriend = new PeopleInfo();
								// Every key read here must be present; one missing key throws and
								// drops the whole list, because the adapter is set only after the
								// loop.
								currentFriend.setId(friendJson.getInt("id"));
								currentFriend.setName(friendJson.getString("userName"));
								currentFriend.setHeadImgUrl(friendJson.getString("logoImgUrl"));
								currentFriend.setNickName(friendJson.getString("nickName"));
								currentFriend.setRemarkName(friendJson.getString("remarkName"));
								currentFriend.setIsLive(friendJson.getString("isLive"));
								currentFriend.setLiveImgUrl(friendJson.getString("liveImgUrl"));
								friends.add(currentFriend);
							}

							runOnUiThread(new Runnable() {
								public void run() {

									// The adapter is created after all entries are added, so it
									// starts with the complete list.
									friendsAdapter = new FriendsListAdapter2(context, friends);
									friendsList.setAdapter(friendsAdapter);
									friendsAdapter.notifyDataSetChanged();

									progressDialog.cancel();

									progressDialog.dismiss();
								}
							});

						} else {
							SelectCompany.showToastResId(R.string.Data_back_to_fail);
						}
					} else {
						SelectCompany.showToastResId(R.string.Data_access_failed);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// A failed, empty or broken reply closes the dialog too.
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
						}
					});
				}
			}
		});

		unreadCountView = (TextView) findViewById(R.id.friend_msg_unread_number);

		EtcastApplication.taskExecutor.execute(new Runnable() {
			public void run() {
				try {
					String result;

					// 获取待处理的好友请求
					result = WaitFriendListApi.getWaitFriendList(UserInfoUtil.getUserId());

					Log.e("LaySettings----------", "-------------- 获取被添加好友的信息" + result);
					if (result != null && result.length() > 0) {
						JSONObject reply;
						JSONArray waitList;
						int total = 0;
						// "true" must appear after the first character of the reply before the
						// JSON is parsed; the badge count is the length of "wait_me".
						if (result.indexOf("true") > 0) {
							reply = new JSONObject(result);

							waitList = reply.getJSONArray("wait_me");
							total = waitList.length();
							if (total > 0) {
								// Copied into a final local so the UI runnable can read it.
								final int count = total;
								runOnUiThread(new Runnable() {
									public void run() {
										unreadCountView.setVisibility(View.VISIBLE);
										unreadCountView.setText(count + "");
									}
								});
							}

						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Reads from friends directly; friends is the same list given to the adapter, so
			// positions match.
			PeopleInfo friend = friends.get(position);
			Intent intent = new Intent(context, FriendInfo.class);
			Bundle bundle = new Bundle();
			// "peopleInfo" is the key FriendInfo reads with getSerializableExtra.
			bundle.putSerializable("peopleInfo", friend);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	};

}
