// Stand-in for the Sina Weibo SDK (sign-in): the app only names AuthInfo as a field type.
package com.sina.weibo.sdk.auth;

public class WeiboAuth {

	public static class AuthInfo {
	}
}
