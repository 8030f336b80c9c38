/*
 * Receives WeChat's callback after a login begun on the login form. When
 * LoginActivity.wxLoginPending is set, a successful auth answer goes through
 * QqLoginHandler.logInWithOpenId like the other providers. The activity always finishes once the
 * answer is handled.
 */
package com.calvevo.etcast.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.calvevo.etcast.LoginActivity;
import com.calvevo.etcast.login.QqLoginHandler;
import com.calvevo.etcast.utils.WeChatShare;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * WeChat's reply to the login started by LoginActivity: the WeChat user is kept as the
 * third-party user and LoginActivity logs in with it.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handleIntent calls onResp when it recognizes the intent; anything else finishes the
		// screen here.
		if (!WeChatShare.getInstance(this).wxApi.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Answers that come while no login is pending, such as those after a share, are ignored
		// apart from finishing.
		if (LoginActivity.wxLoginPending) {
			// The flag is cleared before the login starts, so a repeated answer cannot log in
			// twice.
			if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
				LoginActivity.wxLoginPending = false;
				SendAuth.Resp authResp = (SendAuth.Resp) resp;
				QqLoginHandler.logInWithOpenId(authResp.openId, authResp.nickname, authResp.headimgurl);
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				// Only success and a user cancel clear the flag. Any other error leaves it set for
				// a later answer.
				LoginActivity.wxLoginPending = false;
			}
		}
		// Runs for every answer, so this screen never stays on top of the app.
		finish();
	}
}
