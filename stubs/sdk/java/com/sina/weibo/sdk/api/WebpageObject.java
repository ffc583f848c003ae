// Stand-in for the Sina Weibo SDK (web page to share): title, text and address.
package com.sina.weibo.sdk.api;

public class WebpageObject {

	public String defaultText;
	public String title;
	public String actionUrl;
}
