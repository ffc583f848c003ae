// Stand-in for the Sina Weibo SDK (share link factory): the link it makes finds Weibo ready,
// records each request in SENT and reports it sent.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WeiboShareSDK {

	/** Every share request sent, oldest first (for tests). */
	public static final List<SendMessageToWeiboRequest> SENT = new ArrayList<SendMessageToWeiboRequest>();

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			// True even without Weibo installed, unlike the SDK.
			@Override
			public boolean checkEnvironment(boolean showDownloadDialog) {
				return true;
			}

			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean sendRequest(SendMessageToWeiboRequest request) {
				SENT.add(request);
				return true;
			}
		};
	}
}
