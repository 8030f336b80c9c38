/*
 * Screen for finding people to add as friends. On creation it fetches pending friend requests in
 * the background and lists them. The search button posts a keyword to the server and replaces that
 * list with the matching people. Both network calls run on EtcastApplication.taskExecutor and
 * parse JSON on that worker thread into friendRequests or searchResults, then use runOnUiThread to
 * build an adapter for the single ListView resultList. Tapping an entry opens CompanyActivity only
 * after a search, because the item listener is attached only when search results are shown, and
 * messages go through SelectCompany's static toast helpers.
 */
package com.calvevo.etcast.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.SubActivity;
import com.calvevo.etcast.adapter.AddFriendListAdapter;
import com.calvevo.etcast.adapter.FriendsListAdapter3;
import com.calvevo.etcast.api.WaitFriendListApi;
import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.model.AddFriendsInfo;
import com.calvevo.etcast.model.PeopleInfo;
import com.calvevo.etcast.util2.UserInfoUtil;
import com.calvevo.etcast.utils.JsonUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchAddFriend extends SubActivity {

	/**
	 * Set to this activity in onCreate; the background runnables and the click listener use it to
	 * build intents and adapters.
	 */
	Context context;
	AddFriendListAdapter searchAdapter;
	FriendsListAdapter3 requestAdapter;
	private EditText searchInput;

	ListView resultList;

	/**
	 * Filled on the worker thread in onCreate and handed to FriendsListAdapter3 on the UI thread;
	 * it is created once, so entries are only appended.
	 */
	ArrayList<AddFriendsInfo> friendRequests;
	/**
	 * Scratch references reassigned for each parsed request; each loop pass creates fresh
	 * instances, so list entries never share one object.
	 */
	AddFriendsInfo currentRequest;
	PeopleInfo currentFriend;

	/**
	 * Replaced with a new list on each search with a keyword, so a later tap indexes only the
	 * latest results.
	 */
	ArrayList<PeopleInfo> searchResults;
	PeopleInfo foundPerson;

	/**
	 * Shown by search_friend and dismissed from the result, failure and exception handlers on the
	 * UI thread.
	 */
	ProgressDialog progressDialog;

	/**
	 * 用户点击搜索结果后的点击事件，跳转到企业信息页面
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// position indexes searchResults directly, which lines up because this listener is set
			// on resultList only together with the AddFriendListAdapter built from searchResults.
			PeopleInfo model = searchResults.get(position);

			Intent intent = new Intent(context, CompanyActivity.class);
			Bundle bundle = new Bundle();
			// The person travels as a Serializable extra under the key "PeoPleInfo"; the receiving
			// screen must read that exact key.
			bundle.putSerializable("PeoPleInfo", model);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	};

	/**
	 * 点击返回按钮，关闭当前界面，作用于{@link SearchAddFriend}的返回按钮
	 * 
	 * @param view
	 */
	public void Search_add_Friend_back(View view) {
		// 回收资源
		System.gc();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.search_add_friend);

		context = this;

		searchInput = (EditText) findViewById(R.id.address_search_content);
		resultList = (ListView) findViewById(R.id.Searched_list);

		// Created before the worker starts so the background loop can append to it.
		friendRequests = new ArrayList<AddFriendsInfo>();

		EtcastApplication.taskExecutor.execute(new Runnable() {
			public void run() {
				try {
					JSONObject jsonObject;
					// A blocking server call, which is why it runs on the executor rather than the
					// UI thread.
					String reply = WaitFriendListApi
							.getWaitFriendList(UserInfoUtil.getUserId());
					if (reply == null || reply.equals("")) {
						SelectCompany.showToastResId(R.string.Data_access_failed);
					}
					jsonObject = new JSONObject(reply);
					boolean isSuccess = jsonObject.getBoolean("success");
					if (isSuccess) {

						// Both wait_me and i_wait are required; if either key is missing,
						// getJSONArray throws, the catch only logs, and the list stays empty.
						JSONArray waitingForMe = jsonObject.getJSONArray("wait_me");
						JSONArray waitingForThem = jsonObject.getJSONArray("i_wait");
						JSONArray array = JsonUtils.mergeArrays(waitingForMe, waitingForThem);
						for (int i = 0; i < array.length(); i++) {
							currentRequest = new AddFriendsInfo();
							currentFriend = new PeopleInfo();
							// Parsing stops at the first entry that is empty or the text "null",
							// and entries after it are dropped; for example, [a, null, b] yields
							// only a.
							if (array.getString(i) == null || array.getString(i).equals("null")
									|| array.getString(i).length() <= 0) {
								break;
							}
							JSONObject request = new JSONObject(array
									.getString(i));
							// fId holds the other user as nested JSON that is read as a string and
							// parsed again; its id, userName, logoImgUrl and nickName fill the
							// PeopleInfo.
							JSONObject friend = new JSONObject(request
									.getString("fId"));
							currentFriend.setId(friend.getInt("id"));
							currentFriend.setName(friend.getString("userName"));
							currentFriend.setHeadImgUrl(friend
									.getString("logoImgUrl"));
							currentFriend.setNickName(friend
									.getString("nickName"));

							currentRequest.setId(request.getInt("id"));
							currentRequest.setMsg(request.getString("msg"));
							currentRequest.setUserId(request.getInt("uId"));
							currentRequest.setPeopleInfo(currentFriend);
							friendRequests.add(currentRequest);

						}

						// Creating the adapter and calling setAdapter must happen on the UI
						// thread, so the finished list is posted there.
						runOnUiThread(new Runnable() {
							public void run() {
								requestAdapter = new FriendsListAdapter3(
										context, friendRequests);
								resultList.setAdapter(requestAdapter);
								requestAdapter.notifyDataSetChanged();
							}
						});
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

	}

	/**
	 * 点击搜索按钮，发送关键字到服务器API进行好友搜索（AppFriendAction!searchFriends.action）
	 *
	 * @param view
	 */
	public void search_friend(View view) {
		// The dialog is shown before the keyword check, so the empty-keyword branch has to dismiss
		// it itself.
		progressDialog = UserInfoUtil.showProgressDialog(context, R.string.Searching);
		final String keyword = searchInput.getText().toString();

		if (keyword.equals("")) {
			SelectCompany.showToastResId(R.string.Please_enter_your_search_criteria);
			progressDialog.dismiss();
		} else {
			searchResults = new ArrayList<PeopleInfo>();
			EtcastApplication.taskExecutor.execute(new Runnable() {
				public void run() {
					try {
						JSONObject jsonObject;
						String userId = UserInfoUtil.getUserId();
						String url = ServerConfig.baseUrl
								+ "AppFriendAction!searchFriends.action";
						HttpPost httpRequest = new HttpPost(url);

						MultipartEntity multipartEntity = new MultipartEntity();
						// Multipart form fields: uid is the stored user id, key is sent as UTF-8
						// so non-ASCII keywords survive, and start 1 and limit 50 are fixed.
						multipartEntity.addPart("uid", new StringBody(userId));
						multipartEntity.addPart("key", new StringBody(keyword,
								Charset.forName("UTF-8")));
						multipartEntity.addPart("start", new StringBody("1"));
						multipartEntity.addPart("limit", new StringBody("50"));
						HttpClient httpClient = HttpUtils.createHttpClient();
						httpRequest.setEntity(multipartEntity);
						HttpResponse httpResponse = httpClient.execute(httpRequest);
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(httpResponse
										.getEntity().getContent(), "UTF-8"));
						// Only the first line of the body is read, so the server reply must be a
						// single-line JSON object.
						String reply = reader.readLine();
						reader.close();
						jsonObject = new JSONObject(reply);
						if (jsonObject.equals("")) {
							SelectCompany.showToastResId(R.string.Data_access_failed);
						} else {
							String isSuccess = jsonObject
									.getString("success");
							// success is compared as text, so both a JSON boolean true and the
							// string "true" pass.
							if (isSuccess.equals("true")) {
								JSONArray people = new JSONArray(jsonObject
										.getString("list"));
								// An empty list shows a toast and dismisses the dialog, then still
								// falls through to attach an empty adapter below.
								if (people.length() == 0) {
									SelectCompany.showToastResId(R.string.Not_Search_the_data);
									runOnUiThread(new Runnable() {
										public void run() {
											progressDialog.dismiss();
										}
									});
								}
								// Each element is reparsed into its own JSONObject, reusing the
								// jsonObject variable, and turned into a new PeopleInfo.
								for (int i = 0; i < people.length(); i++) {
									jsonObject = new JSONObject(people
											.getString(i));
									foundPerson = new PeopleInfo();
									foundPerson.setId(jsonObject.getInt("id"));
									foundPerson.setName(jsonObject
											.getString("userName"));
									foundPerson.setHeadImgUrl(jsonObject
											.getString("logoImgUrl"));
									foundPerson.setNickName(jsonObject
											.getString("nickName"));
									searchResults.add(foundPerson);
								}

								runOnUiThread(new Runnable() {
									public void run() {
										progressDialog.dismiss();
										searchAdapter = new AddFriendListAdapter(
												context, searchResults);
										resultList
												.setAdapter(searchAdapter);
										resultList.setOnItemClickListener(itemClickListener);
										searchAdapter.notifyDataSetChanged();
									}
								});
							} else {

								// A reply whose success is not "true" closes the dialog and shows
								// a failure toast without touching the current list.
								runOnUiThread(new Runnable() {
									public void run() {
										progressDialog.dismiss();
									}
								});
								SelectCompany.showToastResId(R.string.Access_buddy_list_failed);
							}
						}
					} catch (Exception ex) {
						// Any network, IO or parse failure ends here: the dialog is closed on the
						// UI thread and a generic toast is shown.
						ex.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
							}
						});
						SelectCompany.showToastResId(R.string.Data_access_failed);
					}
				}
			});
		}
	}
}
