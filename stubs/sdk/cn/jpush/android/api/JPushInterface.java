package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for JPush's JPushInterface (no push service here). It records what the app gives it,
 * for tests to read: whether it was started, and the alias and tags last set. Push messages reach
 * the app as the broadcasts the push service would send, with these action and extra names; a
 * test sends them.
 */
public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	public static boolean initialized;
	public static String alias;
	public static Set<String> tags;

	public static void init(Context context) {
		initialized = true;
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags == null ? null : new HashSet<String>(tags);
	}
}
