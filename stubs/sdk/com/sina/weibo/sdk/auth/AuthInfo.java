// Stand-in for the old Weibo SDK's app sign-in settings (app key, redirect URL, scope); the stand-in needs none of them.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	/**
	 * All four arguments are dropped; the Weibo SDK's AuthInfo keeps them for sign-in.
	 */
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
