// Stand-in for the Sina Weibo SDK (message to share): the shared web page.
package com.sina.weibo.sdk.api;

public class WeiboMessage {

	public WebpageObject mediaObject;
}
