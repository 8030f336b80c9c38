/*
 * Posts the user name, password and email held by RegisterActivity to the server as a multipart
 * form on a worker thread, then reports the outcome on the UI thread. The first line of the
 * response decides success; success closes the dialog, shows a toast and finishes the activity.
 */
package com.calvevo.etcast.activity;

import android.widget.Toast;

import com.calvevo.etcast.R;
import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.config.ServerConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/**
 * 注册任务
 * 
 */
final class RegisterTask implements Runnable {
	final RegisterActivity activity;

	RegisterTask(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			// Read when the task runs, so the activity must set these fields before queuing it.
			String userName = activity.userName;
			String password = activity.password;
			String email = activity.email;
			String url = ServerConfig.baseUrl + "";
			// 进行参数转换，将参数加入POST请求中
			HttpPost request = new HttpPost(url);
			MultipartEntity multipartEntity = new MultipartEntity();
			// 添加发送的参数
			multipartEntity.addPart("user.userName", new StringBody(userName,
					Charset.forName("UTF-8")));
			multipartEntity.addPart("user.userPwd", new StringBody(password));
			multipartEntity
					.addPart("user.userEmail", new StringBody(email));
			HttpClient httpclient = HttpUtils.createHttpClient();
			request.setEntity(multipartEntity);
			HttpResponse response = httpclient.execute(request);
			// 取得注册返回结果
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "UTF-8"));
			// Only the first line of the body is read. Success needs true at an index above zero,
			// so a line like {"success":true} passes, while a line that starts with true does not.
			final String responseLine = reader.readLine();
			reader.close();
			// 判断注册是否成功
			if (responseLine.indexOf("true") > 0) {
				// 如果返回为true，注册成功
				activity.registrationResult = "";
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.progressDialog.cancel();
						Toast.makeText(activity.context,
								R.string.registration_success, Toast.LENGTH_SHORT).show();
						activity.finish();
					}
				});
			} else {
				// 异常处理
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// On failure the line is parsed as JSON and its msg is shown; a non-JSON
						// line is only logged.
						activity.progressDialog.cancel();
						try {
							Toast.makeText(
									activity.context,
									new JSONObject(responseLine)
											.getString("msg"), Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including one from a null first line, cancels the dialog and shows a
			// generic error.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.progressDialog.cancel();
					Toast.makeText(activity.context,
							R.string.Operation_exception, Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
	}
}
