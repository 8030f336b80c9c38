// Stand-in for the old Weibo SDK's multi-part share message.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

	public TextObject textObject;
	public Object mediaObject;
}
