/*
 * Lets a signed-in user change their password. The screen shows the stored nickname and phone, and
 * the commit handler checks the new password locally before posting the user id, old password and
 * new password from a worker thread. Results appear as toasts through SelectCompany. The passwords
 * reach the worker through fields, so they are captured before the task is queued.
 */
package com.calvevo.etcast.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.SubActivity;
import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.util2.UserInfoUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：重设密码
 * 
 */
public class ResetPassword extends SubActivity {
	/**
	 * context
	 */
	private Context context;
	// name、手机号
	private TextView nameText;
	private TextView phoneText;
	// 旧密码
	private EditText oldPasswordEdit;
	// 新密码
	private EditText newPasswordEdit;
	// 确认新密码
	private EditText newPasswordConfirmEdit;
	// 旧密码
	String oldPassword;
	// 新密码
	String newPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reset_password);
		// 设置上下文
		context = ResetPassword.this;
		nameText = (TextView) findViewById(R.id.change_password_name);
		phoneText = (TextView) findViewById(R.id.change_password_phone);
		oldPasswordEdit = (EditText) findViewById(R.id.change_password_oldpass);
		newPasswordEdit = (EditText) findViewById(R.id.change_password_newpass);
		newPasswordConfirmEdit = (EditText) findViewById(R.id.change_password_newpass2);
		nameText.setText(UserInfoUtil.getNickName());
		// The phone comes from the stored user-info JSON; if that text is not JSON or lacks phone,
		// the error is logged and the view keeps its layout text.
		try {
			String phone = new JSONObject(UserInfoUtil.getUserInfoJson())
					.getString("phone");
			phoneText.setText(phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回事件
	 * 
	 * @param v
	 *            View
	 * @return None
	 */
	public void change_password_back(View v) {
		ResetPassword.this.finish();
		System.gc();
	}

	/**
	 * 确认事件
	 * 
	 * @param v
	 *            View
	 * @return None
	 */
	public void change_pswd_commit(View v) {
		oldPassword = oldPasswordEdit.getText().toString();
		newPassword = newPasswordEdit.getText().toString();
		String passwordConfirm = newPasswordConfirmEdit.getText().toString();
		// An empty new password, or a mismatch with the confirmation, each stop here with a toast;
		// the old password is not checked locally and is sent as typed.
		if (newPassword != null && newPassword.length() > 0) {
			if (newPassword.equals(passwordConfirm)) {
				EtcastApplication.taskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						try {
							String uid = UserInfoUtil.getUserId();
							String url = ServerConfig.baseUrl + "";
							// 进行参数转换，将参数加入POST请求中
							HttpPost request = new HttpPost(url);
							MultipartEntity multipartEntity = new MultipartEntity();
							// 添加发送的参数
							multipartEntity.addPart("uid", new StringBody(uid));
							multipartEntity.addPart("",
									new StringBody(oldPassword));
							multipartEntity.addPart("",
									new StringBody(newPassword));
							HttpClient httpclient = HttpUtils.createHttpClient();
							request.setEntity(multipartEntity);
							HttpResponse response = httpclient.execute(request);
							// 取得修改密码返回结果
							BufferedReader reader = new BufferedReader(
									new InputStreamReader(response.getEntity()
											.getContent(), "UTF-8"));
							// Success needs true at an index above zero in the first response
							// line; otherwise that line's msg field is shown.
							String responseLine = reader.readLine();
							// 判断修改是否成功
							if (responseLine.indexOf("true") > 0) {
								SelectCompany
										.showToastResId(R.string.Password_changed_successfully);
							} else {
								SelectCompany.showToast(new JSONObject(
										responseLine).getString("msg"));
							}
						} catch (Exception e) {
							// Network, parse and null-line errors are only logged, so the user
							// sees no message in those cases.
							e.printStackTrace();
						}
					}
				});
			} else {
				SelectCompany.showToastResId(R.string.Passwords_do_not_match);
			}
		} else {
			SelectCompany.showToastResId(R.string.password_can_not_be_blank);
		}
	}
}
