// Stand-in for the old Weibo SDK's share reply.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	/** 0 done, 1 cancelled, 2 failed. */
	public int errCode;
	public String errMsg;
}
