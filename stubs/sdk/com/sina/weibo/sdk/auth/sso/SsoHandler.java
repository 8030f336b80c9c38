// Stand-in for the old Weibo SDK's sign-in handler: no Weibo service; sign-ins are answered here (test hook: SsoHandler.setIdentity).
package com.sina.weibo.sdk.auth.sso;

import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

/**
 * Test hook: {@link #setIdentity} gives the Weibo user later sign-ins return; the listener's
 * onComplete then gets a Bundle with "uid", "access_token", "expires_in" (what
 * Oauth2AccessToken.parseAccessToken reads) and, since the stand-in has no user service,
 * "screen_name" and "avatar_large" (the avatar URL). With no identity set the listener's
 * onCancel() is called.
 */
public class SsoHandler {

	/** Token lifetime given out, in seconds (one day). */
	private static final String EXPIRES_IN = "86400";
	private static String uid;
	private static String screenName;
	private static String avatarUrl;

	public SsoHandler(Context context, AuthInfo authInfo) {
	}

	/** A null uid makes sign-ins end as cancelled again. */
	public static void setIdentity(String userId, String userScreenName, String userAvatarUrl) {
		uid = userId;
		screenName = userScreenName;
		avatarUrl = userAvatarUrl;
	}

	public void authorizeWeb(WeiboAuthListener listener) {
		// Answers at once, on the caller's thread, with no web page; the Weibo SDK's authorizeWeb
		// first shows Weibo's sign-in page.
		if (uid == null) {
			listener.onCancel();
			return;
		}
		Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", EXPIRES_IN);
		values.putString("screen_name", screenName);
		values.putString("avatar_large", avatarUrl);
		listener.onComplete(values);
	}
}
