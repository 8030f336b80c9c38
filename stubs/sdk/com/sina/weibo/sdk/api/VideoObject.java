// Stand-in for the old Weibo SDK's shared video.
package com.sina.weibo.sdk.api;

public class VideoObject {

	public String title;
	public String actionUrl;
	public byte[] thumbData;
	public String dataUrl;
	public String defaultText;
}
