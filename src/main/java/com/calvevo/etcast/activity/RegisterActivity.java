/*
 * Runs a two-step sign-up screen. The first panel takes an area code and a phone number, requests
 * an SMS code in the background, and blocks a new request for 60 seconds. The second panel takes
 * passwords and email and hands them to RegisterTask. The click listener, timer handler and
 * countdown runnable share the countdown field, and the code returned by the request is kept in
 * application preferences for the Next check.
 */
package com.calvevo.etcast.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.SubActivity;
import com.calvevo.etcast.api.ActivateCodeApi;
import com.calvevo.etcast.util2.UserInfoUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述：注册页面
 * 
 */
public class RegisterActivity extends SubActivity {
	/**
	 * 取得短信验证码按钮
	 */
	private TextView verCodeButton;
	/**
	 * 输入手机号画面
	 */
	private LinearLayout verCodeLayout;
	/**
	 * 新账户信息输入画面
	 */
	private LinearLayout passwordLayout;
	/**
	 * 下一步
	 */
	private Button nextButton;
	/**
	 * 注册按钮
	 */
	Button registerButton;
	/**
	 * 手机号
	 */
	private EditText phoneEdit;
	/**
	 * 输入的验证码
	 */
	private EditText verCodeEdit;
	/**
	 * 密码
	 */
	private EditText passwordOneEdit;
	/**
	 * 再次输入密码
	 */
	private EditText passwordTwoEdit;
	/**
	 * 显示密码是否一致
	 */
	private TextView passwordVerifiedText;
	/**
	 * 手机号
	 */
	String phoneNumber;
	/**
	 * 用户名
	 */
	String userName;
	/**
	 * 密码
	 */
	String password;
	/**
	 * 再次输入密码
	 */
	String passwordConfirm;
	/**
	 * 邮箱
	 */
	private EditText emailEdit;
	/**
	 * 邮箱
	 */
	String email;
	/**
	 * 注册结果
	 */
	String registrationResult;
	/**
	 * 验证码返回结果
	 */
	String verificationResponse;
	/**
	 * 上下文
	 */
	Context context;
	/**
	 * 进度条
	 */
	ProgressDialog progressDialog;
	/**
	 * 区号选择器
	 */
	private Spinner areaCodeSpinner;
	/**
	 * 区号显示
	 */
	TextView areaCodeText;
	/**
	 * 电话区号
	 */
	String areaCode;
	/**
	 * 区号列表
	 */
	ArrayList<HashMap<String, String>> areaCodeList = new ArrayList<HashMap<String, String>>();
	/**
	 * 计时器
	 */
	private int countdown;
	/**
	 * 点击事件监听器
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		/**
		 * 点击事件监听器
		 */
		@Override
		public void onClick(final View v) {
			// All three buttons registered in onCreate share this listener, so the view id picks
			// the action.
			switch (v.getId()) {
			// 取得短信验证码发送事件
			case R.id.VerCode_Button:
				phoneNumber = phoneEdit.getText().toString();
				// A blank or whitespace-only number only shows a hint; otherwise the dialog, the
				// countdown thread and the request all start together.
				if (phoneNumber.trim().length() > 0) {
					progressDialog = UserInfoUtil.showProgressDialog(context,
							R.string.get_verification_code);
					// Set before the timer thread starts, because that thread loops while
					// countdown is at least zero; with 60 the button reads 59, 58 and so on once
					// per second.
					countdown = 60;
					// 开始线程
					new Thread(countdownRunnable).start();
					EtcastApplication.taskExecutor.execute(new Runnable() {
						@Override
						public void run() {
							// 验证码取得请求
							verificationResponse = ActivateCodeApi
									.getActivateCode(phoneNumber, areaCode);
							// A null or empty body, or any body containing false, counts as
							// failure; anything else counts as success.
							if (verificationResponse == null
									|| verificationResponse.length() <= 0
									|| verificationResponse.indexOf("false") != -1) {
								runOnUiThread(new Runnable() {
									public void run() {
										progressDialog.cancel();
										try {
											// Zeroing countdown ends the timer: the next tick
											// takes it below zero, restores the button, and the
											// runnable's loop exits. If the body is not JSON with
											// a msg field, the exception skips the toast below.
											countdown = 0;
											Toast.makeText(
													context,
													new JSONObject(
															verificationResponse)
															.getString("msg"),
													Toast.LENGTH_LONG).show();
											verCodeButton
													.setText(R.string.Get_SMS_verification_code);
											verCodeButton.setClickable(true);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							} else {
								// 验证码取得成功
								try {
									// The response's code field is saved and committed so the Next
									// check can read it back; a parse failure is only logged and
									// the dialog still closes.
									EtcastApplication.editor
											.putString(
													"",
													new JSONObject(
															verificationResponse)
															.getString("code"));
									EtcastApplication.editor.commit();
								} catch (Exception e) {
									e.printStackTrace();
								}
								runOnUiThread(new Runnable() {
									public void run() {
										progressDialog.cancel();
									}
								});
							}

						}
					});

				} else {
					Toast.makeText(context, R.string.Please_enter_the_phone_number,
							Toast.LENGTH_SHORT).show();
				}
				break;
			// 验证码确认，切换到新账户信息输入画面
			case R.id.Next:
				// Checks run in order: empty input, no saved code yet, then mismatch with the
				// saved code; only a match swaps the phone panel for the password panel.
				String verCode = verCodeEdit.getText().toString();
				if (verCode.equals("")) {
					Toast.makeText(context, R.string.please_enter_verification_code, Toast.LENGTH_SHORT).show();
				} else if (EtcastApplication.prefs.getString("", "").length() <= 0) {
					Toast.makeText(context, R.string.Please_first_to_get_a_verification_code, Toast.LENGTH_SHORT).show();
				} else if (!verCode.equals(EtcastApplication.prefs.getString("", ""))) {
					Toast.makeText(context, R.string.incorrect_verification_code, Toast.LENGTH_SHORT).show();
				} else {
					verCodeLayout.setVisibility(View.GONE);
					passwordLayout.setVisibility(View.VISIBLE);
				}
				break;
			// 注册
			case R.id.register_button:
				// The dialog is shown before validation so RegisterTask can cancel it when done; a
				// password mismatch cancels it here instead.
				progressDialog = UserInfoUtil
						.showProgressDialog(context,
								R.string.Register_an_account);
				// The phone number typed on the first panel is sent as the user name.
				userName = phoneEdit.getText().toString();
				password = passwordOneEdit.getText().toString();
				passwordConfirm = passwordTwoEdit.getText().toString();
				email = emailEdit.getText().toString();

				// 两次的密码是否一致
				if (password.equals(passwordConfirm)) {
					// RegisterTask reads userName, password and email from this activity, so they
					// must be assigned above before it is queued.
					EtcastApplication.taskExecutor
							.execute(new RegisterTask(RegisterActivity.this));
				} else {
					// 两次密码不一致排错
					passwordVerifiedText
							.setText(R.string.Passwords_do_not_match);
					progressDialog.cancel();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * onCreate
	 * 
	 * @param savedInstanceState
	 * @return None
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		context = RegisterActivity.this;
		// "区号选择"下拉列表
		areaCodeSpinner = (Spinner) findViewById(R.id.AreaCode);
		// "区号选择"区号文字
		areaCodeText = (TextView) findViewById(R.id.areaCodeTextView);
		areaCode = "";
		// 区号json列表读取
		try {
			InputStream is;
			// A non-empty Language string selects the English area-code list, otherwise the
			// Chinese one.
			if(!context.getString(R.string.Language).equals("")){
				is = getAssets().open("area_code_en.txt");
			}else {
				//中文版
				is = getAssets().open("area_code_cn.txt");
			}
			// The whole asset is read in one call into a buffer sized by available(), then decoded
			// as UTF-8.
			int length = is.available();
			byte[] buffer = new byte[length];
			is.read(buffer);
			is.close();
			String result = new String(buffer, "UTF-8");
			Log.e("RegisterActivity----", "--" + result);
			JSONArray array = new JSONArray(result);
			for (int i = 0; i < array.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Each outer element is itself a two-item array, name first and code second; for
				// example ["A","1"] becomes a map with name A and value 1.
				JSONArray nameAndCode = new JSONArray(array.getString(i));
				map.put("name", nameAndCode.getString(0));
				map.put("value", nameAndCode.getString(1));
				areaCodeList.add(map);
			}

			Log.e("RegisterActivity", "" + areaCodeList.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 新建adapter，并绑定
		SimpleAdapter adapter = new SimpleAdapter(context,
				areaCodeList, R.layout.spinner_item, new String[] { "name" },
				new int[] { R.id.spinner_name });
		// The spinner shows each map's name, and AreaCodeSelectListener reads value from
		// areaCodeList at the chosen position, so both rely on the same list order.
		areaCodeSpinner.setAdapter(adapter);
		areaCodeSpinner.setOnItemSelectedListener(new AreaCodeSelectListener(this));

		// "输入手机号"画面
		verCodeLayout = (LinearLayout) findViewById(R.id.VerCode_lay);
		// "输入密码"画面
		passwordLayout = (LinearLayout) findViewById(R.id.PassWord_lay);
		phoneEdit = (EditText) findViewById(R.id.user_phoneNum);
		verCodeEdit = (EditText) findViewById(R.id.VerCode_Edit);
		verCodeButton = (TextView) findViewById(R.id.VerCode_Button);
		nextButton = (Button) findViewById(R.id.Next);
		passwordOneEdit = (EditText) findViewById(R.id.Password_one);
		passwordTwoEdit = (EditText) findViewById(R.id.Password_two);
		emailEdit = (EditText) findViewById(R.id.EmailAddressEdit);
		passwordVerifiedText = (TextView) findViewById(R.id.Password_verified);
		registerButton = (Button) findViewById(R.id.register_button);

		verCodeButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		registerButton.setOnClickListener(clickListener);
	}

	/**
	 * 返回事件
	 * 
	 * @param v
	 * @return None
	 */
	public void register_back(View v) {
		RegisterActivity.this.finish();
		System.gc();
	}

	/**
	 * 获取验证码，倒计时，为handler处理message
	 */
	Handler timerHandler = new Handler() {
		/**
		 * 倒计时处理
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Each message from countdownRunnable lowers countdown by one on the main thread;
				// positive values are shown before the retry text, and zero or below restores the
				// button label and makes it clickable.
				countdown--;
				if (countdown > 0) {
					// 当countdown大于0时，设置按钮显示的内容
					verCodeButton
							.setText(countdown
									+ context
											.getString(R.string.after_late_Reacquire_verification_code));
				} else {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					verCodeButton.setText(R.string.Get_SMS_verification_code);
					verCodeButton.setClickable(true);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 计时器runnable
	 */
	Runnable countdownRunnable = new Runnable() {
		/**
		 * 计时器runnable
		 */
		@Override
		public void run() {
			// Disables the button during the countdown so a second request cannot start; one
			// message is posted per second until the handler has taken countdown below zero.
			verCodeButton.setClickable(false);
			while (countdown >= 0) {
				try {
					Message message = new Message();
					message.what = 1;
					timerHandler.sendMessage(message);
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			}
		}
	};
}
