// Stand-in for the Sina Weibo SDK (the app's link to Weibo): made by WeiboShareSDK.createWeiboAPI.
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {

	boolean checkEnvironment(boolean showDownloadDialog);

	boolean registerApp();

	boolean sendRequest(SendMessageToWeiboRequest request);
}
