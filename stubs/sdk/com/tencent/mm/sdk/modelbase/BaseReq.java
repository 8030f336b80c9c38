// Stand-in for the old WeChat SDK's request base class.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/** Lets the caller match the reply to its request. */
	public String transaction;
}
