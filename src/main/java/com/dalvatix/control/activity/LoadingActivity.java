/*
 * Shows a splash screen whose content is a web page, then moves on to FirstActivity, or to
 * OperateActivity with an Operate when the page's script calls interceptUrl. Each onResume asks
 * the server's welcome endpoint for a hold time, and two timer threads post to handler. handler
 * navigates only while isFinish is false, so whichever path fires first wins and later messages do
 * nothing. A welcome reply carrying a url also goes to loadingCallback, which records the url and
 * md5 and starts LoadService when LoadingCache reports them as not cached.
 */
package com.dalvatix.control.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.model.bean.Operate;
import com.dalvatix.model.parser.LoadingParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.LoadingCache;
import com.dalvatix.utils.NetUtil;
import com.dalvatix.utils.PreferencesUtils;
import com.dalvatix.utils.ToastUtil;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import java.util.HashMap;

/**
 * 启动页
 * 
 */
@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class LoadingActivity extends BaseActivity {
	WebView wv_loading;
	ImageView iv_jump;
	ImageView iv_loading;

	// Created on the main thread, so messages sent from the JavaScript bridge thread are handled
	// on the UI thread; what 0 opens OperateActivity with "from" set to "load" and the Operate
	// taken from msg.obj.
	private Handler jsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Intent i = new Intent(LoadingActivity.this,
						OperateActivity.class);
				Bundle bd = new Bundle();
				bd.putString("from", "load");
				bd.putParcelable("operate", (Operate) msg.obj);
				i.putExtras(bd);
				startActivity(i);
				// Set before finish so a pending timer message in handler does not also open
				// FirstActivity.
				isFinish = true;
				finish();
				break;
			}
		}
	};
	
	DataCallback<HashMap<String, Object>> loadingCallback = new DataCallback<HashMap<String, Object>>() {
		@Override
		public void processData(HashMap<String, Object> returnObj, boolean errorCode) {
			if (returnObj != null) {
				// Only a url/md5 pair that LoadingCache does not already hold is written to
				// preferences and handed to LoadService; a cached pair is only logged.
				if (!LoadingCache.isCache(LoadingActivity.this, (String) returnObj.get("url"), (String) returnObj.get("md5"))) {
					PreferencesUtils.putString(LoadingActivity.this, "load_url", (String) returnObj.get("url"));
					PreferencesUtils.putString(LoadingActivity.this, "load_md5", (String) returnObj.get("md5"));
					Intent intent = new Intent(LoadingActivity.this, LoadService.class);
					startService(intent);
				} else {
					Log.e("緩存", "已緩存");
				}
			}
		}
	};

	@Override
	protected void findViewById() {
		wv_loading = findViewById(R.id.wv_loading);
		iv_jump = findViewById(R.id.iv_jump);
		// The skip button sets isFinish first, so a later timer message reaching handler does
		// nothing.
		iv_jump.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isFinish = true;
				startActivity(new Intent(LoadingActivity.this, FirstActivity.class));
				finish();
			}
		});
		wv_loading.setVerticalScrollBarEnabled(false);
		wv_loading.setHorizontalScrollBarEnabled(false);
		wv_loading.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); // 滚动条在WebView的外边
		// Without network the page is not loaded and only a toast is shown; the timers still move
		// on to FirstActivity.
		if (NetUtil.hasNetwork(context)) {
			wv_loading.loadUrl("https://www.startpage.example/appStartPage.html");
			wv_loading.setScrollContainer(false);
		}else{
			ToastUtil.show(context, "网络不给力");
		}
		WebSettings webSettings = wv_loading.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Exposes DemoJavaScriptInterface to the page under the name TBJY, so page script can call
		// interceptUrl.
		wv_loading.addJavascriptInterface(new DemoJavaScriptInterface(),
				"TBJY");
		wv_loading.setWebChromeClient(new WebChromeClient());
		webSettings.setSupportZoom(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setLoadWithOverviewMode(true);
	}

	@Override
	protected void onClickEvent(View v) {
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void loadViewLayout() {
		MychildrenApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_loading);
	}

	@Override
	protected void processLogic() {
	}

	final class DemoJavaScriptInterface {
		@Override
		public String toString() {
			return "TBJY";
		}

		@JavascriptInterface
		public void interceptUrl(String url, String title, String details,
				String iconurl) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = new Operate(url, title, details, iconurl);
			jsHandler.sendMessage(msg);
		}
	}

	// Splash duration in milliseconds; stays 3000 unless a welcome reply replaces it.
	int holdTime = 3000;
	boolean isFinish = false;

	@Override
	protected void onResume() {
		super.onResume();
		getSleepTime();
	}

	private void getSleepTime() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "/sys/welcome";
		vo.context = context;
		vo.jsonParser = new LoadingParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("v", Util.getVersion(this));
		vo.requestDataMap.put("uuid",Util.getUuid(this));
		vo.requestTimeout = 1000;
		super.getDataFromServer(vo, welcomeCallback, false);
		// Fallback path: after 1 s this thread schedules navigation using holdTime as it stands
		// then, so with no reply the splash ends at about 1 s + 3 s = 4 s.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				startActivity(holdTime);
			}
		}).start();
	}

	DataCallback<HashMap<String, Object>> welcomeCallback = new DataCallback<HashMap<String, Object>>() {
		@Override
		public void processData(HashMap<String, Object> returnObj,
				boolean errorCode) {
			if (returnObj != null) {
				// The server gives holdTime in seconds; for example 2 becomes 2000 ms, and the
				// reply path then posts to handler 2000 ms after the reply.
				holdTime = (Integer) returnObj.get("holdTime") * 1000;
				if (returnObj.get("url") != null) {
					loadingCallback.processData(returnObj, errorCode);
				}
			}
			startActivity(holdTime);
		}
	};

	// Sleeps on a new background thread, then posts to handler so the navigation itself runs on
	// the main thread.
	private void startActivity(final int sleepTime) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
				}
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isFinish) {
				isFinish = true;
				startActivity(new Intent(LoadingActivity.this, FirstActivity.class));
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		wv_loading.setFocusable(true);
		wv_loading.removeAllViews();
		wv_loading.clearHistory();
		wv_loading.destroy();
	}

	@Override
	public void onClick(View v) {

	}

}
