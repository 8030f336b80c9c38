/*
 * Sends a password recovery request for either a phone number or an email address, chosen by the
 * "findType" intent extra, where "1" means phone and any other value means email. onCreate shows
 * the matching input field and description. The Next button reads that input, shows a progress
 * dialog and posts the account to the server on the shared task executor. The first line of the
 * reply decides the outcome back on the UI thread: a success dialog that closes the screen, a
 * toast with the server's message, or a generic error toast.
 */
package com.calvevo.etcast.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.SubActivity;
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
import org.json.JSONObject;

public class FindPassWord extends SubActivity {
	Context context;
	private Button nextButton;

	private RelativeLayout mobileLayout;
	EditText mobileInput;
	// 邮箱输入区域
	private RelativeLayout emailLayout;
	EditText emailInput;

	private TextView describeView;
	String describeText;

	ProgressDialog progressDialog;

	// 1 手机，其他为邮箱
	String findType;
	/**
	 * Set on the UI thread just before the request is queued, then copied into a local by the
	 * worker.
	 */
	String account;

	/**
	 * Chosen together with account, so the success dialog names the channel that was used.
	 */
	String successMessage;

	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.NextOpeRate:
				// Opened before the worker starts; every branch of the worker cancels it,
				// including the exception path.
				progressDialog = UserInfoUtil.showProgressDialog(context, R.string.Being_verified);
				if (findType.equals("1")) {
					account = mobileInput.getText().toString().trim();
					successMessage = context.getString(R.string.Password_has_been_sent_to_your_phone);
				} else {
					account = emailInput.getText().toString().trim();
					successMessage = context.getString(R.string.Password_has_been_sent_to_the_mailbox);
				}

				EtcastApplication.taskExecutor.execute(new Runnable() {
					public void run() {
						try {
							String result;
							String uName = account;
							String type = findType;

							String url = ServerConfig.baseUrl + "AppUserAction!retrievePwd.action";
							HttpPost httpPost = new HttpPost(url);
							MultipartEntity mpEntity = new MultipartEntity();
							// uName is encoded as UTF-8 so non-ASCII account text reaches the
							// server intact.
							mpEntity.addPart("uName", new StringBody(uName, Charset.forName("UTF-8")));
							mpEntity.addPart("type", new StringBody(type));
							HttpClient httpClient = HttpUtils.createHttpClient();
							httpPost.setEntity(mpEntity);
							HttpResponse response = httpClient.execute(httpPost);
							response.getStatusLine().getStatusCode();
							// 服务器返回的消息
							BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity()
									.getContent(), "UTF-8"));
							// Only the first line of the body is read, so the whole JSON reply
							// must sit on that line for the parse below to work.
							result = reader.readLine();
							// Success needs "true" at index 1 or later: a reply such as
							// {"success":true,...} matches, while a line starting with "true" does
							// not.
							if (result.indexOf("true") > 0) {
								runOnUiThread(new Runnable() {
									public void run() {
										progressDialog.cancel();

										showMessage(successMessage);
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										progressDialog.cancel();
										try {
											// On failure the same line is parsed as JSON and its
											// "msg" is shown; a line that is not JSON or has no
											// "msg" is only logged, after the dialog has been
											// closed.
											JSONObject reply = new JSONObject(result);
											Toast.makeText(context, reply.getString("msg"), Toast.LENGTH_SHORT).show();
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								});
							}
						} catch (Exception e) {
							// Network errors, stream errors and a null first line all end here, in
							// the generic toast.
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.cancel();

									Toast.makeText(context, R.string.Operation_exception, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
			}
		}
	};
	
	/**
	 * The OK button finishes the activity, so a successful request leaves the screen once the user
	 * acknowledges it.
	 */
	protected final void showMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setTitle(R.string.Tips);
		builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				FindPassWord.this.finish();
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Layout click handler that closes the screen without sending anything.
	 */
	public void back_Find_Password(View v) {
		System.gc();
		FindPassWord.this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mobile_find_password);
		context = this;
		findType = getIntent().getStringExtra("findType");

		mobileLayout = (RelativeLayout) findViewById(R.id.mobileInputLay);
		emailLayout = (RelativeLayout) findViewById(R.id.emailInputLay);

		// 判断说明文字
		if (findType.equals("1")) {
			describeText = context.getString(R.string.Mobile_Forgot_Password);
			mobileLayout.setVisibility(View.VISIBLE);
			emailLayout.setVisibility(View.GONE);
		} else {
			describeText = context.getString(R.string.Mailbox_to_retrieve_your_password);
			mobileLayout.setVisibility(View.GONE);
			emailLayout.setVisibility(View.VISIBLE);
		}

		describeView = (TextView) this.findViewById(R.id.DescribeTextView);

		describeView.setText(describeText);

		// 手机或者邮箱输入框
		mobileInput = (EditText) this.findViewById(R.id.MobileNumber);

		emailInput = (EditText) this.findViewById(R.id.email_editText);
		emailInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		// NextOpeRate is also the id clickListener switches on; with any other id, clicks would do
		// nothing.
		nextButton = (Button) findViewById(R.id.NextOpeRate);
		nextButton.setOnClickListener(clickListener);

	}

}
