/*
 * Runs the Weibo single sign-on and turns its answer into the same stored third-party user that
 * the QQ path makes. The constructor builds the static SsoHandler that callers start the
 * authorization with. onComplete then stores the token through TokenStore and hands the uid and
 * profile fields to QqLoginHandler.logInWithOpenId.
 */
package com.calvevo.etcast.login;

import android.content.Context;
import android.os.Bundle;

import com.calvevo.etcast.utils.TokenStore;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Weibo login: the token is stored for web shares, and the Weibo user is kept as the third-party
 * user that LoginActivity logs in with.
 */
public class WeiboAuthHelper implements WeiboAuthListener {

	/**
	 * Static, and replaced on each construction, like QqLoginHandler.tencent.
	 */
	public static SsoHandler weiboApi;
	private Context context;

	public WeiboAuthHelper(Context context) {
		this.context = context;
		AuthInfo authInfo = new AuthInfo(context, "YOUR_SINA_APP_KEY", "http://www.sina.com",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		weiboApi = new SsoHandler(context, authInfo);
	}

	@Override
	public void onComplete(Bundle values) {
		Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
		// An invalid session stores nothing and starts no login, so the form stays as it was.
		if (accessToken.isSessionValid()) {
			// The token is written before the login starts, so it is already stored once the login
			// moves on.
			TokenStore.writeAccessToken(context.getApplicationContext(), accessToken);
			// The Weibo uid serves as the open id. When screen_name or avatar_large is absent,
			// getString gives null, which JSONObject.put drops, so the matching UserInfoUtil
			// getter reads "".
			QqLoginHandler.logInWithOpenId(accessToken.getUid(), values.getString("screen_name"),
					values.getString("avatar_large"));
		}
	}

	@Override
	public void onWeiboException(WeiboException e) {
	}

	@Override
	public void onCancel() {
	}
}
