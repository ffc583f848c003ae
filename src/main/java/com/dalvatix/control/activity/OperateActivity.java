/*
 * Shows a promotional web page described by an Operate passed in the intent and lets the user
 * share it through QQ, Qzone, WeChat, mail, SMS or Weibo. loadViewLayout reads the Operate and
 * copies its URL, details, title and icon URL into the share fields, replacing their defaults.
 * findViewById then sets up the title, a share button and the WebView. Tapping the share button
 * opens a SharePopupWindow whose chosen index comes back to onSelected, which dispatches to one
 * share routine, and every routine reads the same share fields.
 */
package com.dalvatix.control.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.control.share.Share;
import com.dalvatix.control.share.SharePopupWindow;
import com.dalvatix.control.view.ProgressWebView;
import com.dalvatix.model.bean.Operate;
import com.dalvatix.utils.ToastUtil;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.dratavan.R;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import m.framework.utils.Utils;

public class OperateActivity extends BaseActivity implements
		SharePopupWindow.OnSelectedListener {

	private TextView comment_title_tv;
	private TextView comment_right_btn;
	private ProgressWebView webview;
	private Operate operate;
	private String from;
	Tencent tencent;
	WeiboAuth.AuthInfo sinaWeibo = null;
	/**
	 * Static, so the URL written by loadViewLayout is shared by every instance of this activity
	 * and outlives the one that wrote it.
	 */
	private static String mTargetUrl = "http://store.example/665.html";
	private String mShareTitle = "星空儿童卫士智能手表星空蓝、仙女红两色可选";

	String title = "";
	/**
	 * Default share text, used only until loadViewLayout replaces it with the Operate's details.
	 */
	String mShareContent = "星空儿童卫士智能手表星空蓝、仙女红两色可选。全球首款内置SIM卡的儿童定位全智能可穿戴设备，购买即赠送78元的半年通话套餐http://vendor.example/shop.html";
	String mShareImageUrl = "http://www.vendor.example/images/index-bg.jpg";
	/**
	 * site and siteUrl are never reassigned here and are passed only to the mail and SMS shares.
	 */
	String site = "星空儿童卫士智能手表";
	String siteUrl = "http://store.example/665.html";

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onClickEvent(View v) {

	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void findViewById() {

		comment_title_tv = findViewById(R.id.comment_title_tv);
		comment_title_tv.setEllipsize(TextUtils.TruncateAt.END);
		// Width is capped at 200 dp converted to pixels for the current density, and with END
		// ellipsizing long Operate titles are cut off at the end.
		comment_title_tv.setWidth(Utils.dipToPx(context, 200));
		comment_right_btn = findViewById(R.id.comment_right_btn);
		comment_right_btn.setVisibility(View.VISIBLE);
		comment_right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				SharePopupWindow popupWindow = new SharePopupWindow(context);
				popupWindow.setSelectedListener(OperateActivity.this);
				popupWindow.setAnimationStyle(R.style.popupAnimation);
				// The popup is anchored at the bottom of the WebView, and since this activity is
				// its listener the chosen row index arrives in onSelected.
				popupWindow.showAtLocation(webview, Gravity.BOTTOM, 0, 0);
			}
		});

		webview = findViewById(R.id.web);

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL in the same view and returning true keeps link navigation inside
				// this WebView instead of passing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		// 使用软件层渲染
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Applies only on API 19 and later; older devices keep the default layer type.
			webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// operate is read from the intent in loadViewLayout; when it is null the page and title
		// stay empty.
		if (operate != null) {
			webview.loadUrl(operate.getUrl());
			comment_title_tv.setText(operate.getTitle());
		}

	}

	@Override
	protected void loadViewLayout() {
		ShareSDK.initSDK(context);
		setContentView(R.layout.shop);
		MychildrenApplication.getInstance().addActivity(this);
		// The share fields below replace the class defaults, so every share path sends this
		// Operate's URL, details, title and icon URL.
		operate = getIntent().getParcelableExtra("operate");
		from = getIntent().getStringExtra("from");
		mTargetUrl = operate.getUrl();
		mShareContent = operate.getDetails();
		mShareTitle = operate.getTitle();
		mShareImageUrl = operate.getIconurl();

		// The QQ and Qzone shares use this instance and skip sharing when it is null.
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webview.setFocusable(true);
		// Child views and history are cleared before destroy() releases the WebView, which must
		// not be touched afterwards.
		webview.removeAllViews();
		webview.clearHistory();
		webview.destroy();
	}

	public void back(View v) {
		this.back();
	}

	@Override
	protected void back() {
		super.back();
		// Only when the activity was opened with from equal to "load" is FirstActivity started
		// before this one finishes; isEmpty also covers a null extra.
		if (!TextUtils.isEmpty(from) && from.equals("load")) {
			startActivity(new Intent(this, FirstActivity.class));
		}
		this.finish();
	}

	@Override
	public void onSelected(int position) {
		// Positions follow the popup's row order: 0 QQ, 1 Qzone, 2 WeChat timeline (flag 1), 3
		// WeChat chat (flag 0), 4 mail, 5 SMS, 6 Weibo; any other index does nothing.
		switch (position) {
		case 0:
			doShareToQQ();
			break;
		case 1:
			doShareToQzone();
			break;
		case 2:
			doShareToWechat(1);
			break;
		case 3:
			doShareToWechat(0);
			break;
		case 4:
			Share.share(Share.SHARE_MAIL, mShareTitle, mTargetUrl,
					mShareContent, mShareImageUrl, site, siteUrl);
			break;
		case 5:
			Share.share(Share.SHARE_SMS, mShareTitle, mTargetUrl,
					mShareContent, mShareImageUrl, site, siteUrl);
			break;
		case 6:
			doShareToSinaWeibo();
			break;
		default:
			break;
		}
	}

	IWeiboShareAPI weiboShareAPI = null;

	private void doShareToSinaWeibo() {
		// A new API object is created on every Weibo share and kept in the field.
		weiboShareAPI = com.sina.weibo.sdk.api.share.WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
		// When checkEnvironment(true) returns false, nothing is registered or sent.
		if (weiboShareAPI.checkEnvironment(true)) {
			weiboShareAPI.registerApp();
			SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			WebpageObject mediaObject = new WebpageObject();
			mediaObject.defaultText = mShareContent;
			mediaObject.title = mShareTitle;
			mediaObject.actionUrl = mTargetUrl;
			WeiboMessage message = new WeiboMessage();
			message.mediaObject = mediaObject;
			// The current time in milliseconds serves as the transaction id, which tells requests
			// apart.
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.message = message;
			weiboShareAPI.sendRequest(request);
		}
	}

	/**
	 * 分享到微信
	 * 
	 * @param flag 0 分享给好友，其他值分享到朋友圈
	 */
	private void doShareToWechat(int flag) {
		final IWXAPI wxApi = WXAPIFactory.createWXAPI(context,
				"YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = mTargetUrl;

		WXMediaMessage msg = new WXMediaMessage(
				webpage);
		msg.title = mShareTitle;
		msg.description = mShareContent;

		// The thumbnail is always the bundled share_img drawable; the WeChat share never uses
		// mShareImageUrl.
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.share_img);
		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Example: position 3 passes 0, which selects WXSceneSession; position 2 passes 1, which
		// selects WXSceneTimeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}

	/**
	 * 分享到QQ好友
	 */
	IUiListener qqShareListener = new IUiListener() {
		// Each callback only shows a toast; nothing else reacts to the share result.
		@Override
		public void onCancel() {
			ToastUtil.show(OperateActivity.this, "onCancel");
		}

		@Override
		public void onComplete(Object response) {
			ToastUtil.show(OperateActivity.this,
					"onComplete: " + response.toString());
		}

		@Override
		public void onError(UiError e) {
			ToastUtil.show(OperateActivity.this, "onError: " + e.errorMessage);
		}
	};

	private void doShareToQQ() {
		// Declared final so the posted Runnable can capture it. It carries the default QQ share
		// type plus title, summary, target URL, a single image URL and the app name.
		final Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
				QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, mShareTitle);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, mShareContent);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, mTargetUrl);
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, mShareImageUrl);
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string.app_name));
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				// 在主线程中发起分享
				if (null != tencent) {
					// If tencent is null, the posted task still runs but shares nothing.
					tencent.shareToQQ(OperateActivity.this, params,
							qqShareListener);
				}
			}
		});
	}

	/**
	 * 分享到QQ空间
	 */
	IUiListener qZoneShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			ToastUtil.show(OperateActivity.this, "onCancel");
		}

		@Override
		public void onError(UiError e) {
			ToastUtil.show(OperateActivity.this, "onError: " + e.errorMessage);
		}

		@Override
		public void onComplete(Object response) {
			ToastUtil.show(OperateActivity.this,
					"onComplete: " + response.toString());
		}
	};

	private void doShareToQzone() {
		final Bundle params = new Bundle();
		// Image-text type. Unlike the QQ share, Qzone takes its image URLs as a list, which here
		// holds only the icon URL.
		params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE,
				QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
		params.putString(QzoneShare.SHARE_TO_QQ_TITLE, mShareTitle);
		params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, mShareContent);
		params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, mTargetUrl);

		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(mShareImageUrl);
		params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);

		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				// 在主线程中发起分享
				if (null != tencent) {
					tencent.shareToQzone(OperateActivity.this, params,
							qZoneShareListener);
				}
			}
		});
	}
}
