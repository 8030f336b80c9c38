/*
 * Shows one friend's profile. It takes a serialized PeopleInfo from the "peopleInfo" extra and
 * fills the name and avatar from it at once. A background task then fetches the friend's counts
 * and profile fields from UserInfoCountApi and writes them into the views on the UI thread, while
 * a progress dialog covers the load. Layout click handlers open the remark editor, show the avatar
 * in Look_Big_head, or delete the friend through a server request that closes the screen when it
 * succeeds.
 */
package com.calvevo.etcast.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.api.UserInfoCountApi;
import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.model.PeopleInfo;
import com.calvevo.etcast.util2.UserInfoUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendInfo extends Activity {

	ProgressDialog progressDialog;

	private TextView nameView;
	ImageView iconView;
	TextView remarkView;

	TextView liveCountView;
	TextView exhibitCountView;
	TextView dianboCountView;
	TextView friendCountView;
	TextView photoCountView;

	TextView nickNameView;
	TextView addressView;

	private String name;
	// 看大头像的时候
	String bigHeadUrl = "http://pica.nipic.com/2007-12-23/200712231523651_2.jpg";

	private Context context;

	PeopleInfo friend;

	/**
	 * Parsed reply from the background load; the UI runnable reads it after the worker has
	 * assigned it.
	 */
	JSONObject userInfo;
	
	/**
	 * Built in onCreate and used for both the avatar from the intent and the one from the server,
	 * so both get the same rounding and caching.
	 */
	public DisplayImageOptions imageOptions;

	public void FriendInfo_back(View v) {
		System.gc();
		FriendInfo.this.finish();
	}

	public void btn_modify_remarks(View v) {
		// Passes the same PeopleInfo on, under the key this screen read it from.
		startActivity(new Intent(context, setFriendRemarkInfo.class).putExtra("peopleInfo", friend));
	}

	// 打开大头像页面
	public void goToBigHead(View v) {
		// Uses bigHeadUrl, which starts as a fixed image and becomes the server's "user_logo" once
		// the load parses, so what opens depends on whether loading has finished.
		Intent intent = new Intent();
		intent.putExtra("imgpath", bigHeadUrl);
		intent.setClass(context, Look_Big_head.class);
		startActivity(intent);
	}

	public void btn_delete_friend(View v) {
		// 删除好友
		EtcastApplication.taskExecutor.execute(new Runnable() {
			public void run() {
				try {

					String myId = UserInfoUtil.getUserId();
					// Concatenating with an empty string turns the numeric id into the text the
					// form part takes.
					String fid = "" + friend.getId();
					String result;
					String url = ServerConfig.baseUrl + "AppFriendAction!delFriend.action";

					HttpPost httpPost = new HttpPost(url);
					MultipartEntity mpEntity = new MultipartEntity();

					mpEntity.addPart("uid", new StringBody(myId));
					mpEntity.addPart("fid", new StringBody(fid));

					HttpClient httpClient = HttpUtils.createHttpClient();

					httpPost.setEntity(mpEntity);
					HttpResponse response = httpClient.execute(httpPost);
					response.getStatusLine().getStatusCode();

					// 服务器返回的消息
					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),
							"UTF-8"));
					result = reader.readLine();
					Log.e("FriendInfo------------", "myID=" + UserInfoUtil.getUserId() + "fid" + friend.getId()
							+ "result" + result);
					// Success needs "true" after the first character of the reply's first line.
					if (result.indexOf("true") > 0) {
						// Runs on the worker thread; feedback goes through
						// SelectCompany.showToastResId, and the screen is finished only on
						// success.
						SelectCompany.showToastResId(R.string.Remove_Friend_success);
						System.gc();
						FriendInfo.this.finish();
					} else {
						SelectCompany.showToastResId(R.string.Delete_Friend_failed);
					}

				} catch (Exception e) {
					// Failures, including a null first line, are only logged, and the user sees no
					// message.
					e.printStackTrace();
				}

			}

		});

	}

	// 看大头像**************************
	public void look_bigHeadImg(View v) {
		// Opens the big view only when the friend's avatar URL is non-empty, and passes it
		// trimmed.
		if (friend.getHeadImgUrl().length() > 0) {
			Intent intent = new Intent();
			intent.putExtra("imgpath", friend.getHeadImgUrl().trim());
			intent.setClass(context, Look_Big_head.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friend_info);

		context = this;
		// 获取转过来的实体类
		friend = (PeopleInfo) getIntent().getSerializableExtra("peopleInfo");

		// Shown before the views are set up; it is closed by the finally block of the load task.
		progressDialog = UserInfoUtil.showProgressDialog(context, R.string.Strive_Loading);
		
		 // RGB_565 stores two bytes per pixel instead of four, and RoundedBitmapDisplayer rounds
		 // the corners with a radius of 75 pixels; images are cached in memory and on disk.
		 imageOptions = new DisplayImageOptions.Builder()
	    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
	    .displayer(new RoundedBitmapDisplayer(75)).build();
		
		iconView = (ImageView) this.findViewById(R.id.user_icon);
		// Shows the avatar carried in the intent right away; it is replaced when the server's logo
		// arrives.
		EtcastApplication.imageLoader.displayImage(friend.getHeadImgUrl().trim(), iconView, imageOptions,
				EtcastApplication.fadeInListener);
		
		nameView = (TextView) this.findViewById(R.id.friend_name);
		name = friend.getNickName();
		nameView.setText(name);

		remarkView = (TextView) this.findViewById(R.id.user_remark);
		liveCountView = (TextView) this.findViewById(R.id.liveResourceCount);
		exhibitCountView = (TextView) this.findViewById(R.id.exhibitionResourceCount);
		dianboCountView = (TextView) this.findViewById(R.id.DianBoResourceCount);
		friendCountView = (TextView) this.findViewById(R.id.friendS_Count);

		nickNameView = (TextView) this.findViewById(R.id.user_nickName);
		addressView = (TextView) this.findViewById(R.id.user_address);
		photoCountView = (TextView) this.findViewById(R.id.user_PhotosResourceCount);
		// 获取数据
		EtcastApplication.taskExecutor.execute(new Runnable() {
			public void run() {
				try {
					// The id of the PeopleInfo from the intent selects whose data is fetched.
					String result = UserInfoCountApi.getUserInfoCount(friend.getId());
					// A "false" after the first character of the reply ends the load without
					// touching the views; the dialog still closes.
					if (result.indexOf("false") > 0) {
						return;
					} else {
						// 成功
						userInfo = new JSONObject(result);
						// Stored before the UI update, so goToBigHead opens the server's avatar
						// from here on.
						bigHeadUrl = userInfo.getString("user_logo");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// All fields are read inside one try, so a missing key stops
									// the remaining views from being filled but keeps those
									// already set.
									EtcastApplication.imageLoader.displayImage(userInfo.getString("user_logo").trim(),
											iconView, imageOptions,
											EtcastApplication.fadeInListener);
									remarkView.setText(userInfo.getString("user_remark"));

									liveCountView.setText(userInfo.getString("user_live"));
									exhibitCountView.setText(userInfo.getString("user_zb"));

									dianboCountView.setText(userInfo.getString("user_db"));
									friendCountView.setText(userInfo.getString("user_friends"));

									photoCountView.setText(userInfo.getString("user_photo"));
									nickNameView.setText(userInfo.getString("user_NickName"));
									addressView.setText(userInfo.getString("user_Address"));
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});

					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs after a completed parse, a "false" reply or a caught exception.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.cancel();
							progressDialog.dismiss();
						}
					});
				}
			}
		});

	}
}
