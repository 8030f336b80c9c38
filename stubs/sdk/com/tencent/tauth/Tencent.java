// Stand-in for the QQ open SDK's Tencent class: no QQ app; sign-ins are answered and shares kept here (test hooks: Tencent.setIdentity, Tencent.lastQqShare, Tencent.lastQzoneShare).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Test hooks: {@link #setIdentity} gives the QQ user later sign-ins return; the listener's
 * onComplete then gets a JSONObject with "openid", "access_token", "expires_in" and, since the
 * stand-in has no user-info service, "nickname" and "figureurl_qq_2" (the avatar URL); the session
 * is then valid. With no identity set a sign-in ends in onCancel(). {@link #lastQqShare} and
 * {@link #lastQzoneShare} hold the Bundle of the last share to QQ and to Qzone; a share is
 * answered with onComplete({"ret":0}).
 */
public final class Tencent {

	public static volatile Bundle lastQqShare;
	public static volatile Bundle lastQzoneShare;
	private static String openId;
	private static String nickname;
	private static String avatarUrl;
	private static Tencent instance;
	private boolean sessionValid;

	private Tencent() {
	}

	/** Ends the current session; a null open id makes sign-ins end as cancelled again. */
	public static synchronized void setIdentity(String userOpenId, String userNickname, String userAvatarUrl) {
		if (instance != null) {
			instance.sessionValid = false;
		}
		openId = userOpenId;
		nickname = userNickname;
		avatarUrl = userAvatarUrl;
	}

	/** One instance per process. */
	public static synchronized Tencent createInstance(String appId, Context context) {
		if (instance == null) {
			instance = new Tencent();
		}
		return instance;
	}

	public boolean isSessionValid() {
		return sessionValid;
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		// Answers at once on the caller's thread; the QQ SDK's login hands off to the QQ app or a
		// web page and answers later.
		if (openId == null) {
			listener.onCancel();
			return;
		}
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("openid", openId);
		values.put("nickname", nickname);
		values.put("figureurl_qq_2", avatarUrl);
		values.put("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.put("expires_in", 7776000);
		sessionValid = true;
		listener.onComplete(new JSONObject(values));
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		lastQqShare = params;
		answerShare(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		lastQzoneShare = params;
		answerShare(listener);
	}

	private static void answerShare(IUiListener listener) {
		Map<String, Object> values = new HashMap<String, Object>();
		// Every share succeeds here; the QQ SDK answers only after the QQ app reports back.
		values.put("ret", 0);
		listener.onComplete(new JSONObject(values));
	}
}
