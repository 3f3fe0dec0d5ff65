// Stand-in (small replacement) for ShareSDK 2.x (cn.sharesdk.framework.ShareSDK), which is not
// available here. Only what the app calls: a plain sign-in stand-in with no network. There is one
// Platform per name, kept for the whole process, so its signed-in state lasts.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
	private static HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
	}

	public static synchronized Platform getPlatform(Context context, String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			platforms.put(name, platform);
		}
		return platform;
	}
}
