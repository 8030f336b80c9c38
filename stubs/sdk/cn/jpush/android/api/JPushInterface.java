// Stand-in for the JPush push SDK: there is no push service; alias and tag settings are answered as done.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public final class JPushInterface {

	private JPushInterface() {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** Answers the callback, if any, with 0 (success) and the alias and tags it was given. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}
}
