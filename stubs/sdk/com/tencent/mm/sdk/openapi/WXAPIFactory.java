// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): no WeChat app; requests are kept, sign-ins answered here (test hooks: WXAPIFactory.lastRequest, WXAPIFactory.setIdentity).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Test hooks: {@link #lastRequest} is the last request sent (share or sign-in).
 * {@link #setIdentity} gives the WeChat user later sign-ins return; with none set they are
 * cancelled. sendReq of a SendAuth.Req starts the app's &lt;package&gt;.wxapi.WXEntryActivity
 * with the reply in its intent; IWXAPI.handleIntent then calls the handler's onResp with a
 * SendAuth.Resp: errCode ERR_OK, code and openId = the open id, nickname, headimgurl, and the
 * request's state; or errCode ERR_USER_CANCEL.
 */
public final class WXAPIFactory {

	public static volatile BaseReq lastRequest;
	private static String openId;
	private static String nickname;
	private static String avatarUrl;

	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_OPEN_ID = "_wxapi_baseresp_openId";
	private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";
	private static final String EXTRA_NICKNAME = "_wxapi_sendauth_resp_nickname";
	private static final String EXTRA_AVATAR = "_wxapi_sendauth_resp_headimgurl";

	private WXAPIFactory() {
	}

	/** A null open id makes sign-ins end as cancelled again. */
	public static void setIdentity(String userOpenId, String userNickname, String userAvatarUrl) {
		openId = userOpenId;
		nickname = userNickname;
		avatarUrl = userAvatarUrl;
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		// The app id and checkSignature are ignored; WeChat's factory uses them to register the
		// app and to check WeChat's signature.
		return new Api(context.getApplicationContext());
	}

	private static final class Api implements IWXAPI {

		private final Context context;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			// Always true here; WeChat's isWXAppInstalled reports whether the WeChat app is on the
			// device.
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			lastRequest = req;
			if (req instanceof SendAuth.Req) {
				Intent reply = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
				reply.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (openId == null) {
					reply.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
				} else {
					reply.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
					reply.putExtra(EXTRA_OPEN_ID, openId);
					reply.putExtra(EXTRA_NICKNAME, nickname);
					reply.putExtra(EXTRA_AVATAR, avatarUrl);
				}
				reply.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
				context.startActivity(reply);
			}
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (!intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
			resp.openId = intent.getStringExtra(EXTRA_OPEN_ID);
			// The code is the open id itself; a real WeChat code is a one-time value that WeChat's
			// web service exchanges for the open id.
			resp.code = resp.openId;
			resp.state = intent.getStringExtra(EXTRA_STATE);
			resp.nickname = intent.getStringExtra(EXTRA_NICKNAME);
			resp.headimgurl = intent.getStringExtra(EXTRA_AVATAR);
			handler.onResp(resp);
			return true;
		}
	}
}
