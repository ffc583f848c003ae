package com.dalvatix.control.share;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.dalvatix.utils.Log;

import java.util.HashMap;

/**
 * 提供简单的分享功能
 * 
 */
public class Share {
	// 腾讯微博
	public static final String SHARE_TENCENT_WEIBO = TencentWeibo.NAME;
	// E-mail  短信		
	public static final String SHARE_MAIL = Email.NAME;
	public static final String SHARE_SMS = ShortMessage.NAME;
	
	
	/**
	 * 分享功能
	 * 
	 * @param platformName          分享平台名称
	 * @param title                 标题
	 * @param titleUrl              标题link
	 * @param text                  文本内容
	 * @param imageUrl              分享图片的url地址
	 * @param site                  分享来自的平台
	 * @param siteUrl               分享来自的平台链接
	 */
	public static void share(String platformName, String title,
			String titleUrl, String text, String imageUrl, String site,
			String siteUrl) {
		// Empty or null arguments are skipped, so the platform gets only the fields that were
		// given; a blank string never clears a default.
		final Platform.ShareParams sp = new Platform.ShareParams();
		if (!TextUtils.isEmpty(title)) {
			sp.setTitle(title);
		}

		if (!TextUtils.isEmpty(titleUrl)) {
			sp.setTitleUrl(titleUrl);
		}
		if (!TextUtils.isEmpty(text)) {
			sp.setText(text);
		}

		if (!TextUtils.isEmpty(imageUrl)) {
			sp.setImageUrl(imageUrl);
		}
		if (!TextUtils.isEmpty(site)) {
			sp.setSite(site);
		}
		if (!TextUtils.isEmpty(siteUrl)) {
			sp.setSiteUrl(siteUrl);
		}
		// Only text is shared, so imageUrl is set on the params but the share type stays
		// SHARE_TEXT.
		sp.setShareType(Platform.SHARE_TEXT);
		// platformName should be one of the SHARE_ constants; the returned platform is used
		// without a null check.
		Platform platform = ShareSDK.getPlatform(platformName);
		// 设置分享事件回调
		platform.setPlatformActionListener(new PlatformActionListener() {

			// throwable is dereferenced for its message, so a null throwable here would throw
			// inside the callback.
			public void onError(Platform arg0, int arg1, Throwable throwable) {
				// 分享失败的回调
				Log.e("Share", "onError：" + throwable.getMessage());
			}

			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				// 分享成功的回调
				Log.e("Share", "onComplete");
			}

			public void onCancel(Platform arg0, int arg1) {
				// 取消分享的回调
				Log.e("Share", "onCancel");
			}
		});
		// 执行分享
		platform.share(sp);
	}

}
