// Stand-in for ShareSDK (e-mail target): its name for ShareSDK.getPlatform.
package cn.sharesdk.system.email;

public class Email {

	public static final String NAME = "Email";
}
