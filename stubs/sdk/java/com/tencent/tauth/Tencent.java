// Stand-in for the QQ open SDK (QQ and QZone sharing): records each share's parameters in SHARED
// (with "target" "qq" or "qzone") and calls the listener's onComplete on the main looper.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.open.utils.ThreadManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Tencent {

	/** Every share made, oldest first (for tests). */
	public static final List<Bundle> SHARED = new ArrayList<Bundle>();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share("qq", params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share("qzone", params, listener);
	}

	/** The stand-in answers shares through the listener at once, so no result arrives here. */
	public static boolean handleResultData(Intent data, IUiListener listener) {
		return false;
	}

	/**
	 * Every share completes here without QQ; the SDK opens QQ and reports later.
	 */
	private void share(String target, Bundle params, final IUiListener listener) {
		Bundle shared = new Bundle(params);
		shared.putString("target", target);
		SHARED.add(shared);
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(new JSONObject());
			}
		});
	}
}
