// Stand-in for the old WeChat SDK's sign-in request and reply.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	/**
	 * The stand-in has no WeChat web service to turn the code into a user, so the reply also
	 * carries the user's nickname and avatar URL (named as in WeChat's user info).
	 */
	public static class Resp extends BaseResp {
		public String code;
		public String state;
		public String nickname;
		public String headimgurl;
	}
}
