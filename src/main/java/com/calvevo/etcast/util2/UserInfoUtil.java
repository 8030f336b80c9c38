/*
 * Reads the signed-in user back from the app's preferences, one field at a time from the stored
 * JSON. The JSON is written by the login flow, including the third-party logins through
 * QqLoginHandler.logInWithOpenId. The file also holds small helpers for the device id, the current
 * time and a progress dialog.
 */
package com.calvevo.etcast.util2;

import android.app.ProgressDialog;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.calvevo.etcast.EtcastApplication;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The signed-in user: the "user" object of the login reply that LoginActivity keeps in the
 * "UserInfo" preference, and the typed password in "myPwd". Every getter gives "" when nothing is
 * stored.
 */
public final class UserInfoUtil {

	public static String getUserInfoJson() {
		return EtcastApplication.prefs.getString("UserInfo", "");
	}

	/**
	 * The whole JSON is parsed again on every call. An empty or unparsable value gives "" for
	 * every field.
	 */
	private static String getUserField(String key) {
		try {
			// A field that is missing gives "", so callers cannot tell it apart from a stored
			// empty value.
			return new JSONObject(getUserInfoJson()).optString(key, "");
		} catch (Exception e) {
			return "";
		}
	}

	public static String getUserId() {
		return getUserField("id");
	}

	public static String getUserName() {
		return getUserField("userName");
	}

	public static String getNickName() {
		return getUserField("nickName");
	}

	public static String getLogoImgUrl() {
		return getUserField("logoImgUrl");
	}

	public static String getOpenId() {
		return getUserField("openId");
	}

	/**
	 * "1" and "2" are the two VIP levels; anything else is a normal user.
	 */
	public static String getUserType() {
		return getUserField("userType");
	}

	public static String getTemplatePath() {
		return getUserField("templatePath");
	}

	public static String getEqLiveUrl() {
		return getUserField("eqLiveUrl");
	}

	public static String getTitlePrefix() {
		return getUserField("titlePrefix");
	}

	/**
	 * The password is kept under its own key, outside the user JSON.
	 */
	public static String getPassword() {
		return EtcastApplication.prefs.getString("myPwd", "");
	}

	/**
	 * The IMEI, or ANDROID_ID where the phone id cannot be read.
	 */
	public static String getDeviceId(Context context) {
		String id = null;
		// getDeviceId can throw when the app lacks the phone-state permission. That is caught and
		// treated like no id.
		try {
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
					.getDeviceId();
		} catch (Exception e) {
		}
		// Both null and "" fall back to ANDROID_ID. If that is null as well, "" is returned.
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return id != null ? id : "";
	}

	public static String getCurrentDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static ProgressDialog showProgressDialog(Context context, int messageId) {
		// The dialog is shown at once with no title; the caller keeps it in order to dismiss it.
		return ProgressDialog.show(context, null, context.getString(messageId));
	}
}
