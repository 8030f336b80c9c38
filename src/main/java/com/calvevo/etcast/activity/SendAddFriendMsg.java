/*
 * Collects a verification message and posts a friend request for the user given by the "friendID"
 * extra. The post runs on a background thread as a multipart form with the current user id, the
 * friend id and the message. The first line of the reply chooses between a success toast, which
 * also closes the screen, and a failure toast.
 */
package com.calvevo.etcast.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.util2.UserInfoUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Sends a friend request with a verification message to the user in the int extra "friendID".
 * The message shows later as the request's msg in the wait lists.
 */
public class SendAddFriendMsg extends Activity {

	private int friendId;
	private EditText msgInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_add_friend_msg);
		// A missing extra gives 0, which is then sent as the fid.
		friendId = getIntent().getIntExtra("friendID", 0);
		msgInput = (EditText) findViewById(R.id.AddFriendMsg);
	}

	public void SendAddFriendMsg_back(View v) {
		finish();
	}

	/*** 发送好友请求 */
	public void send_add_friend_msg(View v) {
		// The text is read on the UI thread before the task starts, because the view must not be
		// touched from the worker thread.
		final String msg = msgInput.getText().toString();
		EtcastApplication.taskExecutor.execute(new Runnable() {
			public void run() {
				try {
					String url = ServerConfig.baseUrl + "AppFriendAction!addFriend.action";
					HttpPost httpPost = new HttpPost(url);
					MultipartEntity mpEntity = new MultipartEntity();
					mpEntity.addPart("uid", new StringBody(UserInfoUtil.getUserId()));
					mpEntity.addPart("fid", new StringBody("" + friendId));
					// Only the message gets an explicit UTF-8 charset, so non-ASCII text arrives
					// intact; the id parts use StringBody's default charset.
					mpEntity.addPart("msg", new StringBody(msg, Charset.forName("UTF-8")));
					HttpClient httpClient = HttpUtils.createHttpClient();
					httpPost.setEntity(mpEntity);
					HttpResponse response = httpClient.execute(httpPost);
					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),
							"UTF-8"));
					String result = reader.readLine();
					reader.close();
					// success means "true" appears after the first character of the first line
					if (result.indexOf("true") > 0) {
						SelectCompany.showToastResId(R.string.Friend_request_sent);
						SendAddFriendMsg.this.finish();
					} else {
						SelectCompany.showToastResId(R.string.operation_failed);
					}
				} catch (Exception e) {
					// Network errors, and an empty body whose first line is null, end here with no
					// toast.
					e.printStackTrace();
				}
			}
		});
	}
}
