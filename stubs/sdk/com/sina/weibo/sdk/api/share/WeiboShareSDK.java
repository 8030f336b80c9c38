// Stand-in for the old Weibo SDK's share entry point: no Weibo app; share requests are kept here (test hook: WeiboShareSDK.lastRequest).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * Test hooks: {@link #lastRequest} is the last share request sent. A Weibo app's reply is an
 * intent to the sharing activity with the extras {@link #EXTRA_ERR_CODE} (int) and
 * {@link #EXTRA_ERR_MSG}; handleWeiboResponse hands it to the handler's onResponse. A web share
 * without a token signs in through {@link SsoHandler} first.
 */
public final class WeiboShareSDK {

	public static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
	public static final String EXTRA_ERR_MSG = "_weibo_resp_errstr";
	public static volatile BaseRequest lastRequest;

	private WeiboShareSDK() {
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new Api();
	}

	private static final class Api implements IWeiboShareAPI {

		@Override
		public boolean registerApp() {
			return true;
		}

		@Override
		public boolean isWeiboAppInstalled() {
			// Always true here, whatever is on the device; the Weibo SDK's isWeiboAppInstalled
			// checks for the Weibo app.
			return true;
		}

		@Override
		public boolean sendRequest(Activity activity, BaseRequest request) {
			lastRequest = request;
			return true;
		}

		@Override
		public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
				WeiboAuthListener listener) {
			lastRequest = request;
			if (TextUtils.isEmpty(token)) {
				new SsoHandler(activity, authInfo).authorizeWeb(listener);
			}
			return true;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (!intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResponse response = new BaseResponse();
			response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
			response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
			handler.onResponse(response);
			return true;
		}
	}
}
