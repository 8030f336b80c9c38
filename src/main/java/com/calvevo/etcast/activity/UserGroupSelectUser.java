/*
 * A screen that loads the user's friend list, lets the user pick members, and creates a user group
 * on the server from them. onCreate resets the shared static selection list and fetches the
 * friends in the background, binding them to the list view on the UI thread.
 * CreateUserGroup_finish posts the chosen ids together with a name built from their nicknames. On
 * success it adds the returned group id to LiveServerParamSet.userGroups, refreshes that list on
 * the UI thread, and closes the screen.
 */
package com.calvevo.etcast.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.adapter.UserGroupAdapter;
import com.calvevo.etcast.api.MyFriendListApi;
import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.layout.LiveServerParamSet;
import com.calvevo.etcast.model.PeopleInfo;
import com.calvevo.etcast.util2.UserInfoUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserGroupSelectUser extends Activity {
	
	Context context = null;
	ListView friendsList = null;
	PeopleInfo currentFriend = null;
	ArrayList<PeopleInfo> friends = null;
	/**
	 * Public and static. It is recreated in each onCreate and set to null after a successful
	 * create, so it holds a usable list only between those points.
	 */
	public static ArrayList<PeopleInfo> selectedFriends;
	UserGroupAdapter adapter = null;
	
	public void CreateUserGroup_back(View v){
		System.gc();
		UserGroupSelectUser.this.finish();
	}
	
	public void CreateUserGroup_finish(View v){
		EtcastApplication.taskExecutor.execute(new Runnable() {
			public void run() {
				try {
					// An empty selection shows a toast, and no request is sent.
					if (selectedFriends.size() > 0) {
						
						String uids ="";
						Iterator<PeopleInfo> idIterator = selectedFriends.iterator();
						while (idIterator.hasNext()){
							PeopleInfo friend = idIterator.next();
							// Builds the member ids with a trailing comma, which is removed below;
							// for example, ids 3 and 7 give "3,7," and then "3,7".
							uids=uids+friend.getId()+",";
						}
						
						String groupName = "";
						Iterator<PeopleInfo> nameIterator = selectedFriends.iterator();
						int count = 0;
						while (nameIterator.hasNext()){
							PeopleInfo friend = nameIterator.next();
							groupName = groupName+ friend.getNickName() +"、";
							count = count+1;
							// The count is checked after each append, so at most six nicknames go
							// into the name. Each one, the last included, is followed by "、".
							if(count>5){
								break;
							}
						}
						
						// Cannot fail here, because the size check above guarantees at least one
						// id and one comma.
						uids = uids.substring(0, uids.length()-1);
						
						//创建用户组到服务器上
						String userId = UserInfoUtil.getUserId();
						String url = ServerConfig.baseUrl+"userGroup!addGroup.action";
						HttpPost post = new HttpPost(url);
						MultipartEntity reqEntity = new MultipartEntity();
						reqEntity.addPart("uid", new StringBody(userId));
						
						reqEntity.addPart("ug.name", new StringBody(groupName, Charset.forName(HTTP.UTF_8)));
						reqEntity.addPart("ug.remark", new StringBody("", Charset.forName(HTTP.UTF_8)));
						reqEntity.addPart("members", new StringBody(uids));

						HttpClient client = HttpUtils.createHttpClient();
						post.setEntity(reqEntity);
						final HttpResponse response = client.execute(post);
						  
						InputStream in = response.getEntity().getContent();
						BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
						// Only the first line of the reply is parsed as JSON.
						String reply = reader.readLine();
						reader.close();
						int trueIndex  = reply.indexOf("true");
						// Requires "true" to appear after the first character; a JSON object
						// starting with "{" passes. Only then is "gid" read.
						if (trueIndex > 0) {
							JSONObject json = new JSONObject(reply);
							String gid = json.getString("gid");
							HashMap<String, String> map = new HashMap<String, String >();
							map.put("id", gid);
							map.put("name", groupName);
							// The new group is inserted just before the current last entry, which
							// therefore stays at the end.
							LiveServerParamSet.userGroups.add(LiveServerParamSet.userGroups.size()-1, map);
							// The refresh touches views, so it is posted to the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LiveServerParamSet.refreshUserGroups();
								}
							});
							
							//执行完关闭此ID窗口
							selectedFriends.clear();
							selectedFriends=null;
							UserGroupSelectUser.this.finish();
						}

					} else {
						SelectCompany.showToastResId(R.string.Please_select_a_friend);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	} 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_user_grout);
		context = this;
		friendsList = (ListView)findViewById(R.id.friends_list);
		
		selectedFriends = new ArrayList<PeopleInfo>();
		friends = new ArrayList<PeopleInfo>();
		// The friend list is fetched off the UI thread.
		EtcastApplication.taskExecutor.execute(new Runnable() {
			public void run() {
				try {
					String reply = MyFriendListApi.getMyFriendList(UserInfoUtil.getUserId());
					JSONObject replyJson = new JSONObject(reply);
					if(replyJson.equals("")){
						SelectCompany.showToastResId(R.string.Data_access_failed);
					}
					// "success" is compared as a string with "true".
					if(replyJson.getString("success").equals("true")){
					    // "list" holds a JSON array stored as a string, so it is parsed again, and
					    // each element is parsed from its own string form.
					    JSONArray users = new JSONArray(replyJson.getString("list"));
						for (int i=0; i<users.length(); i++){
							JSONObject user = new JSONObject(users.getString(i));
							currentFriend = new PeopleInfo();
							// Each key is required. A missing key throws, the exception is caught
							// below, and no list is shown.
							currentFriend.setId(user.getInt("id"));
							currentFriend.setName(user.getString("userName"));
							currentFriend.setPhone(user.getString("phone"));
							currentFriend.setHeadImgUrl(user.getString("logoImgUrl"));
							currentFriend.setSignature(user.getString("remark1"));
							currentFriend.setNickName(user.getString("nickName"));
							currentFriend.setRemarkName(user.getString("remarkName"));
							friends.add(currentFriend);
						}
						// The adapter is built once the whole loop has finished, on the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adapter = new UserGroupAdapter(context,friends);
								friendsList.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
						});
						
					}else{
						SelectCompany.showToastResId(R.string.Access_buddy_list_failed);
					}
				} catch (Exception e) {
						e.printStackTrace();
					}
				
			}
		});
		
	}
}
