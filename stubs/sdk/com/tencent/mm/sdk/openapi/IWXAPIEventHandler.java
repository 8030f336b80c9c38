// Stand-in for the old WeChat SDK's reply handler, implemented by the app's wxapi.WXEntryActivity.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

	/**
	 * Only onResp here; WeChat's handler interface also declares onReq, for requests WeChat sends
	 * to the app.
	 */
	void onResp(BaseResp resp);
}
