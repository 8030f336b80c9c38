// Stand-in for the old Weibo SDK's share API interface.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public interface IWeiboShareAPI {

	boolean registerApp();

	boolean isWeiboAppInstalled();

	/** Share through the Weibo app. */
	boolean sendRequest(Activity activity, BaseRequest request);

	/** Share on the web, signing in first when there is no token. */
	boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener);

	/** Hands the share reply an intent carries to the handler; false if it carries none. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
