// Stand-in for ShareSDK (Tencent Weibo target): its name for ShareSDK.getPlatform.
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {

	public static final String NAME = "TencentWeibo";
}
