/*
 * Turns the answer of a QQ login into a stored third-party user, then restarts LoginActivity's own
 * login with it. logInWithOpenId is the shared end point: the WeChat and Weibo handlers call it
 * too, so all three providers leave the same JSON shape in "UserInfo". Control moves from the SDK
 * callback onto LoginActivity's UI thread.
 */
package com.calvevo.etcast.login;

import android.content.Context;
import android.widget.EditText;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.LoginActivity;
import com.calvevo.etcast.R;
import com.calvevo.etcast.utils.QqConfig;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ login: the answer to tencent's login is kept as the third-party user and LoginActivity logs
 * in with it.
 */
public class QqLoginHandler implements IUiListener {

	/**
	 * Static, and replaced each time a handler is constructed, so the most recent context's
	 * instance is the one used.
	 */
	public static Tencent tencent;

	public QqLoginHandler(Context context) {
		tencent = Tencent.createInstance(QqConfig.qqAppId, context.getApplicationContext());
	}

	/**
	 * Keeps openId, nickName and logoImgUrl as the "UserInfo" that UserInfoUtil reads, then runs
	 * LoginActivity's Log_In with its account and password fields emptied, so that its empty-account path logs in by
	 * open id.
	 */
	public static void logInWithOpenId(String openId, String nickName, String logoImgUrl) {
		// Only these three keys are written, so getUserId and the other UserInfoUtil getters read
		// "" until the login reply replaces this JSON.
		JSONObject user = new JSONObject();
		try {
			user.put("openId", openId);
			user.put("nickName", nickName);
			user.put("logoImgUrl", logoImgUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// commit writes synchronously before the runnable is posted, so Log_In already sees the
		// stored user.
		EtcastApplication.editor.putString("UserInfo", user.toString());
		EtcastApplication.editor.commit();
		// Needs a live LoginActivity in LoginActivity.activity. The work runs on its UI thread
		// because it touches the activity's views. Both fields are cleared so the empty-account
		// branch is taken even when text is left in the account field.
		LoginActivity.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((EditText) LoginActivity.activity.findViewById(R.id.accountnum)).setText("");
				((EditText) LoginActivity.activity.findViewById(R.id.password)).setText("");
				((LoginActivity) LoginActivity.activity).Log_In(null);
			}
		});
	}

	@Override
	public void onComplete(Object response) {
		// optString gives "" for a missing key, so an answer without a nickname stores an empty
		// nickName rather than failing.
		JSONObject values = (JSONObject) response;
		logInWithOpenId(values.optString("openid"), values.optString("nickname"),
				values.optString("figureurl_qq_2"));
	}

	/**
	 * Errors and cancels do nothing: no user is stored and the login form stays open.
	 */
	@Override
	public void onError(UiError error) {
	}

	@Override
	public void onCancel() {
	}
}
