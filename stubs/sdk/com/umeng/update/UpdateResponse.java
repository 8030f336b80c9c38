// Stand-in for Umeng's update description.
package com.umeng.update;

public class UpdateResponse {

	/** Where the new version can be had. */
	public String path;
}
