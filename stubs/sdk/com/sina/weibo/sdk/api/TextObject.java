// Stand-in for the old Weibo SDK's shared text.
package com.sina.weibo.sdk.api;

public class TextObject {

	public String text;
}
