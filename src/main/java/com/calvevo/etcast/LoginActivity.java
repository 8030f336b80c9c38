/*
 * Logs the user in either by account and password or through a stored third-party identity, and
 * its buttons start QQ, WeChat or Weibo authorization. On create it logs in automatically when
 * user info is stored, and otherwise sends the user on to OpenHome. Log_In works on the shared
 * executor: it picks either the server or the cached reply, and on success it stores the user JSON
 * and the password in the shared preferences and opens SelectCompany. Dialogs and toasts are
 * posted back to the UI thread. The static activity and wxLoginPending fields are public for other
 * classes.
 */
package com.calvevo.etcast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.calvevo.etcast.activity.OpenHome;
import com.calvevo.etcast.activity.RegisterActivity;
import com.calvevo.etcast.activity.SelectCompany;
import com.calvevo.etcast.activity.SelectFindPasswordType;
import com.calvevo.etcast.api.AccreditLoginApi;
import com.calvevo.etcast.api.LoginApi;
import com.calvevo.etcast.config.CacheKeys;
import com.calvevo.etcast.login.QqLoginHandler;
import com.calvevo.etcast.login.WeiboAuthHelper;
import com.calvevo.etcast.util2.FileCacheUtil;
import com.calvevo.etcast.util2.NetworkUtil;
import com.calvevo.etcast.util2.UserInfoUtil;
import com.calvevo.etcast.utils.ToastUtil;
import com.calvevo.etcast.utils.WeChatShare;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.umeng.update.UmengUpdateAgent;

import io.vov.vitamio.LibsChecker;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends SubActivity {
	private LinearLayout qqLoginButton;
	private LinearLayout wxLoginButton;
	private LinearLayout wbLoginButton;
	private QqLoginHandler qqAuthHelper;
	private WeiboAuthHelper weiboAuthHelper;
	private EditText accountInput;
	private EditText passwordInput;
	private Context context;

	public static Activity activity;
	public static boolean wxLoginPending = false;

	ProgressDialog loadingDialog;

	String account, password, loginResponse = "";

	public void Forgot_Password(View view) {
		startActivity(new Intent(LoginActivity.this, SelectFindPasswordType.class));
	}

	/**
	 * Both fields are read on the UI thread before the hand-off, so the worker never touches
	 * views.
	 */
	public void Log_In(View view) {
		loadingDialog = UserInfoUtil.showProgressDialog(LoginActivity.this, R.string.Logging_in);
		account = accountInput.getText().toString();
		password = passwordInput.getText().toString();
		EtcastApplication.taskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The cached reply stands only for the stored user: the stored account and password,
					// or with no account a stored third-party user. Other credentials go to the server.
					boolean storedUser = account.length() > 0 ? account.equals(UserInfoUtil.getUserName())
							&& password.equals(UserInfoUtil.getPassword()) : UserInfoUtil.getPassword().length() == 0;
					// The server is asked only when the device is online and either the
					// credentials differ from the stored user or the cached reply has expired;
					// otherwise the cache is used. Example: stored user bob types his saved
					// password while online with a fresh cache, and the cached reply is replayed.
					// Offline with other credentials, loginResponse becomes null and the
					// Data_access_failed toast follows.
					if (NetworkUtil.isNetworkConnected(context)
							&& (!storedUser || FileCacheUtil.isCacheExpired(CacheKeys.loginCache, context))) {
						// A typed account means a password login with this device's id. With no
						// account, the stored openId, nickname and avatar URL are sent as a
						// third-party login.
						if (account.length() >0 && account.length() >0) {
							loginResponse=  LoginApi.appLogin(account, password, UserInfoUtil.getDeviceId(context));
						}else{
							loginResponse=  AccreditLoginApi.accreditLogin(UserInfoUtil.getOpenId(),
									UserInfoUtil.getNickName(), UserInfoUtil.getLogoImgUrl(), UserInfoUtil.getDeviceId(context));
						}
						// Whatever the server returned replaces the cached reply, so a later
						// offline login by the same user replays it.
						FileCacheUtil.writeSerializable(loginResponse, CacheKeys.loginCache, context);
					} else {
						loginResponse = storedUser ? (String) FileCacheUtil.readSerializable(CacheKeys.loginCache,
								context) : null;
					}

					if (loginResponse != null && loginResponse.length() > 0) {
						// A reply that contains "false" is treated as a refusal, and its "msg"
						// field is shown.
						if (loginResponse.indexOf("false") > 0) {
							loadingDialog.cancel();
							loadingDialog.dismiss();
							runOnUiThread(new Runnable() {
								public void run() {
									try {
										ToastUtil.showToast(new JSONObject(loginResponse).getString("msg"), context);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});

						} else {
							// The "user" object is kept as a JSON string with the typed password
							// beside it. commit writes both before SelectCompany is opened.
							EtcastApplication.editor.putString("UserInfo",
									new JSONObject(loginResponse).getString("user"));
							EtcastApplication.editor.putString("myPwd", password);
							EtcastApplication.editor.commit();

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									startActivity(new Intent(LoginActivity.this, SelectCompany.class));
									loadingDialog.cancel();
									loadingDialog.dismiss();
								}
							});
							// Runs on the worker at once, while the start of SelectCompany is
							// still waiting in the UI queue.
							finish();
						}
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadingDialog.dismiss();
								try {
								Toast.makeText(LoginActivity.this, R.string.Data_access_failed, Toast.LENGTH_SHORT).show();
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							Toast.makeText(LoginActivity.this, R.string.Login_failed, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});

	}

	public void Register_number(View view) {
		startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		context = this;
		activity = this;
		accountInput = (EditText) findViewById(R.id.accountnum);
		passwordInput = (EditText) findViewById(R.id.password);
		
		try {
			String userInfo = UserInfoUtil.getUserInfoJson();
			Log.e("LoginActviity", "---------------"+ userInfo);
			// Stored user info starts an automatic login. With a stored name and password they are
			// filled in, so Log_In sends them. Otherwise the fields stay empty and Log_In takes
			// the third-party path.
			if (userInfo != null && userInfo.length() > 0) {
				if (UserInfoUtil.getUserName().length()>0 && UserInfoUtil.getPassword().length() >0) {
					accountInput.setText(UserInfoUtil.getUserName() );
					passwordInput.setText(UserInfoUtil.getPassword());
					Log_In(accountInput);
				}else {
					Log_In(accountInput);
				}
			}else {
				// Only the extra "GoOpenHome" equal to "not" keeps an unknown user on this screen;
				// everyone else is sent to OpenHome.
				if (getIntent().getStringExtra("GoOpenHome") !=null && getIntent().getStringExtra("GoOpenHome").equals("not")) {
					
				}else {
					Intent intent = new Intent(context, OpenHome.class);
					intent.putExtra("type", "OpenHomeLay");
					startActivity(intent);
					// finish only queues the close, so the button setup below still runs.
					this.finish();
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		qqLoginButton = (LinearLayout) findViewById(R.id.qq_login);
		wxLoginButton = (LinearLayout) findViewById(R.id.wx_login);
		wbLoginButton = (LinearLayout) findViewById(R.id.wb_login);
		qqLoginButton.setOnClickListener(clickListener);
		wxLoginButton.setOnClickListener(clickListener);
		wbLoginButton.setOnClickListener(clickListener);
		qqAuthHelper = new QqLoginHandler(context);
		weiboAuthHelper = new WeiboAuthHelper(context);

		 // 检测Vitamio
				boolean init =LibsChecker.checkVitamioLibs(this);
				
				// The update check runs only when checkVitamioLibs reports that the libraries are
				// ready.
				if (init) {
					UmengUpdateAgent.setUpdateCheckConfig(false);
					UmengUpdateAgent.update(this);
					 
				}
				
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.qq_login: {
				// Authorization starts only when there is no valid QQ session, so a tap while
				// already logged in does nothing.
				if (!QqLoginHandler.tencent.isSessionValid()) {
					QqLoginHandler.tencent.login(LoginActivity.this, "all", qqAuthHelper);
				}
				break;
			}
			case R.id.wx_login: {
				// Set before the request is sent, so it is already true when any reply arrives.
				wxLoginPending = true;
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "wechat_sdk_demo";
				WeChatShare.getInstance(context).wxApi.sendReq(req);
				break;
			}
			case R.id.wb_login: {
				WeiboAuthHelper.weiboApi.authorizeWeb(weiboAuthHelper);
				break;
			}
			}
		}
	};

	@Override
	protected void onResume() {
		// JPush is told of every resume and pause, in step with the activity lifecycle.
		JPushInterface.onResume(context);
		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(context);
		super.onPause();
	}

	

}
