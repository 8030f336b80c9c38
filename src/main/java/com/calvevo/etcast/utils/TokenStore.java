/*
 * Saves and restores the fields of a Weibo Oauth2AccessToken in their own private preferences
 * file, apart from the app's main preferences.
 */
package com.calvevo.etcast.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * The Weibo access token (uid, access_token, expires_in) kept in a private preferences file, for
 * web shares and Weibo login.
 */
public final class TokenStore {

	/**
	 * A file of its own, so the token is kept apart from the app's main preferences.
	 */
	private static final String PREFS_NAME = "WeiboToken";

	/**
	 * An empty token when none is stored.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Missing keys give an empty uid, an empty token and an expiry of 0.
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(prefs.getString("uid", ""));
		token.setToken(prefs.getString("access_token", ""));
		// "expires_in" holds whatever getExpiresTime gave when written, and setExpiresTime
		// restores it, so the value round-trips unchanged.
		token.setExpiresTime(prefs.getLong("expires_in", 0));
		return token;
	}

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("uid", token.getUid());
		editor.putString("access_token", token.getToken());
		editor.putLong("expires_in", token.getExpiresTime());
		// commit writes synchronously, so a read straight after sees the new token.
		editor.commit();
	}
}
