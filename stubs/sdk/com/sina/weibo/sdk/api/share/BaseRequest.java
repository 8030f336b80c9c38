// Stand-in for the old Weibo SDK's share request base class.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

	/** Lets the caller match the reply to its request. */
	public String transaction;
}
