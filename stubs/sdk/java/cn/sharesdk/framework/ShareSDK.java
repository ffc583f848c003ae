// Stand-in for ShareSDK (share targets by name): what is shared is recorded in SHARED.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareSDK {

	/** Every share made, oldest first, as its parameters plus "platform" (for tests). */
	public static final List<HashMap<String, Object>> SHARED = new ArrayList<HashMap<String, Object>>();

	/** The stand-in needs no set-up. */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
