/*
 * Shows the shop page in a WebView and lets the user share it. processLogic asks /sys/config for a
 * page address, and callback loads it and makes it the shared link. The title-bar right button
 * opens a SharePopupWindow, and the choice returns through onSelected. onSelected sends a fixed
 * title, text and image either to QQ, Qzone, WeChat or Weibo through their SDKs, or to Share for
 * mail and SMS.
 */
package com.dalvatix.control.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import com.dalvatix.model.parser.ConfigParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.ToastUtil;
import com.dalvatix.utils.Util;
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

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ShopActivity extends BaseActivity implements SharePopupWindow.OnSelectedListener {

	private TextView comment_title_tv, comment_right_btn;
	/**
	 * Static, so an address the config callback writes here stays for later instances in the same
	 * process; every share target sends this link.
	 */
	private static String mTargetUrl = "http://shop.example/665.html";
	private WebView webview;
	private String url;

	WeiboAuth.AuthInfo sinaWeibo = null;
	private String mShareTitle = "星空儿童卫士智能手表星空蓝、仙女红两色可选";
	Tencent tencent;
	String title = "";
	String mShareContent = "星空儿童卫士智能手表星空蓝、仙女红两色可选。全球首款内置SIM卡的儿童定位全智能可穿戴设备，购买即赠送78元的半年通话套餐http://vendor.example/shop.html";
	String mShareImageUrl = "http://www.vendor.example/images/index-bg.jpg";
	String site = "星空儿童卫士智能手表";
	/**
	 * Replaced together with mTargetUrl by the config callback, and passed only to Share for mail
	 * and SMS.
	 */
	String siteUrl = "http://shop.example/665.html";
	//weibo上的参数
	IWeiboShareAPI weiboShareAPI = null;

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onClickEvent(View v) {
	}

	/**
	 * Needs the layout set in loadViewLayout, since every lookup here reads views from it.
	 */
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void findViewById() {
		comment_title_tv = findViewById(R.id.comment_title_tv);
		comment_title_tv.setText("星空旗舰店");
		comment_right_btn = findViewById(R.id.comment_right_btn);
		comment_right_btn.setVisibility(View.VISIBLE);
		comment_right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// A new popup is built on each tap and anchored to the window bottom through the
				// WebView; with the activity as its listener, the chosen item arrives in
				// onSelected.
				SharePopupWindow popupWindow = new SharePopupWindow(context);
				popupWindow.setSelectedListener(ShopActivity.this);
				popupWindow.setAnimationStyle(R.style.popupAnimation);
				popupWindow.showAtLocation(webview, Gravity.BOTTOM, 0, 0);
			}
		});
		webview = findViewById(R.id.web);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean handled = false;
				// Only http and https pages stay in the WebView, and returning false lets it load
				// them. Any other scheme, such as a mailto: link, goes through ACTION_VIEW to
				// whichever app handles it.
				if (!url.startsWith("http:") && !url.startsWith("https:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No app opens this scheme; the page stays as it is.
					}
					// Set even when no app was found, so a non-web scheme is never loaded by the
					// WebView itself.
					handled = true;
				}
				return handled;
			}
		});
		
		// KitKat 及以上使用软件渲染
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);  
        }  
        
		WebSettings webSettings = webview.getSettings();
		// With LOAD_NO_CACHE the cache is not used, so each load fetches the shop page from the
		// network.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); 
	}

	/**
	 * Sets the layout and creates the Tencent instance; the QQ and Qzone shares skip their call
	 * while tencent is still null.
	 */
	@Override
	protected void loadViewLayout() {
		ShareSDK.initSDK(context);
		setContentView(R.layout.shop);
		MychildrenApplication.getInstance().addActivity(this);
		
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
	}

	/**
	 * Sends the app version and device uuid; the reply reaches callback as a map that may carry
	 * the page address.
	 */
	@Override
	protected void processLogic() {
		RequestVo configVo = new RequestVo();
		configVo.requestUrl = "/sys/config";
		configVo.context = context;
		configVo.jsonParser = new ConfigParser();
		configVo.requestDataMap = new HashMap<String, String>();
		configVo.requestDataMap.put("v", Util.getVersion(this));
		configVo.requestDataMap.put("uuid", Util.getUuid(this));
		super.getDataFromServer(configVo, callback, true);
	}

	@Override
	protected void setListener() {
	}

	/**
	 * 网络模块回调方法。
	 */
	private DataCallback<HashMap<String, Object>> callback = new DataCallback<HashMap<String, Object>>() {

		@Override
		public void processData(HashMap<String, Object> returnObj, boolean isSuccess) {
			// Only the url entry matters. When it is missing nothing happens, and when it is empty
			// a toast says so. Otherwise it becomes mTargetUrl and siteUrl before the WebView
			// loads it.
			if (returnObj.get("url") != null) {
				url = (String) returnObj.get("url");
				if (!TextUtils.isEmpty(url)) {
					mTargetUrl = url;
					siteUrl = url;
					webview.loadUrl(url);
				} else {
					ToastUtil.show(ShopActivity.this, "访问地址为空");
				}
			}

		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		webview.setFocusable(true);
		webview.removeAllViews();
		webview.clearHistory();
		webview.destroy();
	}

	/**
	 * Public with one View parameter, the form a layout's android:onClick attribute needs; it
	 * forwards to back().
	 */
	public void back(View v) {
		back();
	}

	@Override
	protected void back() {
		super.back();
		finish();
	}
	
	/**
	 * Positions map 0 to QQ, 1 to Qzone, 2 to the WeChat timeline, 3 to a WeChat chat, 4 to mail,
	 * 5 to SMS and 6 to Weibo; any other position does nothing. For example, position 2 calls
	 * doShareToWechat(1), and since 1 is not 0 the request goes to the timeline.
	 */
	@Override
	public void onSelected(final int position) {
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
			Share.share(Share.SHARE_MAIL, mShareTitle, mTargetUrl, mShareContent, mShareImageUrl, site, siteUrl);
			break;
		case 5:
			Share.share(Share.SHARE_SMS, mShareTitle, mTargetUrl, mShareContent, mShareImageUrl, site, siteUrl);
			break;
		case 6:
			doShareToSinaWeibo();
			break;
		}
	}

	/**
	 * The API is created and registered on each call, and a request is sent only when
	 * checkEnvironment(true) passes. The transaction id is the current time in milliseconds.
	 */
	private void doShareToSinaWeibo() {
		weiboShareAPI = com.sina.weibo.sdk.api.share.WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
		if(weiboShareAPI.checkEnvironment(true)){
			weiboShareAPI.registerApp();
			SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			WebpageObject mediaObject = new WebpageObject();
			mediaObject.defaultText=mShareContent;
			mediaObject.title = mShareTitle;
			mediaObject.actionUrl = mTargetUrl; 
			
			
			WeiboMessage textMessage = new WeiboMessage();
			textMessage.mediaObject = mediaObject;
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.message = textMessage;
			weiboShareAPI.sendRequest(request);
		}
		
	}
	
	/**
	 * A flag of 0 selects WXSceneSession and any other value selects the timeline. The thumbnail
	 * is the bundled share_img drawable, not mShareImageUrl.
	 */
	private void doShareToWechat(int flag) {
		String appId = "YOUR_WECHAT_APP_ID";
		IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);
        
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = mTargetUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = mShareTitle;
        msg.description = mShareContent;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_img);
        //缩略图转成byte数组
        msg.thumbData = bmpToByteArray(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = (flag == 0)? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
	}
	
	/**
	 * PNG is lossless, so the quality of 100 has no effect. The bytes are taken before close, so a
	 * failing close is only logged and the result is still returned.
	 */
	private static byte[] bmpToByteArray(final Bitmap bmp) {

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Reports QQ share outcomes as toasts, both from shareToQQ and from results routed in
	 * onActivityResult.
	 */
	IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            ToastUtil.show(ShopActivity.this, "onCancel");
        }
        @Override
        public void onComplete(Object response) {
              ToastUtil.show(ShopActivity.this, "onComplete: " + response.toString());
        }
        @Override
        public void onError(UiError e) {
        	  ToastUtil.show(ShopActivity.this, "onError: " + e.errorMessage);
        }
    };
    
	/**
	 * The bundle is built on the calling thread, and the shareToQQ call is posted to the SDK's
	 * main-thread handler.
	 */
	private void doShareToQQ() {

		final Bundle params = new Bundle();
		params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString("title", mShareTitle);
		params.putString("summary", mShareContent);
		params.putString("targetUrl", mTargetUrl);
		params.putString("imageUrl", mShareImageUrl);
		params.putString("appName", getString(R.string.app_name));

		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (tencent != null) {
					tencent.shareToQQ(ShopActivity.this, params, qqShareListener);
				}
			}
		});
	}
	
	IUiListener qZoneShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			  ToastUtil.show(ShopActivity.this, "onCancel");
		}
		@Override
		public void onError(UiError e) {
			 ToastUtil.show(ShopActivity.this, "onError: " + e.errorMessage);
		}
		@Override
		public void onComplete(Object response) {
			ToastUtil.show(ShopActivity.this, "onComplete: " + response.toString());
		}
		
	};
	/**
	 * Qzone's image-and-text type takes a list of image addresses, here only mShareImageUrl; the
	 * call is posted like the QQ share.
	 */
	private void doShareToQzone() {
		final Bundle params = new Bundle();
		params.putInt("req_type", QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
		params.putString("title", mShareTitle);
		params.putString("summary", mShareContent);
		params.putString("targetUrl", mTargetUrl);
		ArrayList<String> imageUrl = new ArrayList<String>();
		imageUrl.add(mShareImageUrl);
		params.putStringArrayList("imageUrl", imageUrl);
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (tencent != null) {
					tencent.shareToQzone(ShopActivity.this, params, qZoneShareListener);
				}
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		// Only results with request code 10103 go to Tencent.handleResultData, which reports them
		// to qqShareListener.
		if (requestCode == 10103) {
			Tencent.handleResultData(intent, qqShareListener);
		}
	}
}
