// Stand-in for the JPush push SDK: there is no push service; alias and tag settings are answered as done (test hooks: aliases, nextCode).
package cn.jpush.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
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

	/** Test hooks: the aliases asked for, in order; a code the next call answers instead of 0 (then 0 again). */
	public static final List<String> aliases = new ArrayList<String>();
	public static int nextCode = 0;

	/** Answers the callback, if any, with 0 (success) and the alias and tags it was given. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		aliases.add(alias);
		int code = nextCode;
		nextCode = 0;
		if (callback != null) {
			callback.gotResult(code, alias, tags);
		}
	}
}
