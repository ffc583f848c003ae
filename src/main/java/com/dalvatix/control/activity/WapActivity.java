/*
 * Loads a payment page in a WebView and covers it with a progress dialog for a fixed time.
 * onCreate reads the stored uuid and the time, type, money and id extras, then shows the dialog
 * and records the network type. It then builds the page address with each value URL-encoded. Every
 * finished page starts a one-second timer that closes the dialog once elapsedSeconds reaches
 * count: 12 on Wi-Fi, 42 otherwise. onDestroy dismisses the dialog and stops the timer.
 */
package com.dalvatix.control.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvatix.control.base.MychildrenApplication;
import com.dratavan.R;

import java.util.Timer;
import java.util.TimerTask;

public class WapActivity extends Activity {
	private WebView webview;
	String uuid, time, type, money, oname, oid;

	ProgressDialog mProgressDialog;

	Timer timer;
	int elapsedSeconds = 0;
	public int NETTYPE_WIFI = 0x01;
	public int NETTYPE_CMWAP = 0x02;
	public int NETTYPE_CMNET = 0x03;
	private int count = 42;// 默认
	private int netType = NETTYPE_CMNET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wap);
		MychildrenApplication.getInstance().addActivity(this);
		SharedPreferences sp = getSharedPreferences("children", Activity.MODE_PRIVATE);
		uuid = sp.getString("uuid", "0");
		time = getIntent().getStringExtra("time");
		type = getIntent().getStringExtra("type");
		money = getIntent().getStringExtra("money");
		oname = "续费";
		oid = getIntent().getStringExtra("id");
		showProgressDialog();
		// Called before findView, so netType is set before any page can finish and be read in
		// getTime. The return value is not needed because the field itself is updated.
		getNetworkType();
		findView();
	}

	private void findView() {
		webview = findViewById(R.id.web);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link, whatever its scheme, is loaded in this same WebView.
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				getTime();
				super.onPageFinished(view, url);
			}
		});
		webview.getSettings().setJavaScriptEnabled(true);
		String url = "http://app.vendor.example:4001/kidsbuddy_paywap/alipayapi.jsp?oid=" + Uri.encode(oid) + "&oname=" + Uri.encode(oname) + "&money=" + Uri.encode(money) + "&uuid=" + Uri.encode(uuid) + "&type=" + Uri.encode(type) + "&time=" + Uri.encode(time);
		webview.loadUrl(url);
	}

	protected void showProgressDialog() {
		if (!isFinishing()) {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
			}
		}

		mProgressDialog.setTitle("加载");
		mProgressDialog.setMessage("加载中");
		mProgressDialog.show();
	}

	protected void closeProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	private void getTime() {
		if (netType == NETTYPE_WIFI) {
			count = 12;
		} else {
			count = 42;
		}
		// 每秒计数一次，到达count秒后关闭进度框
		// A page that finishes again (a redirect) replaces the earlier timer, and elapsedSeconds
		// runs on from where it was, so the count may already have been reached.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				elapsedSeconds++;
				if (elapsedSeconds >= count) {
					closeProgressDialog();
					timer.cancel();
				}
			}
		};
		// The first run is immediate, so on Wi-Fi the 12th tick, about 11 seconds later, closes
		// the dialog.
		timer.scheduleAtFixedRate(tt, 0, 1000);
	}

	/**
	 * 获取当前的网络类型 1：wifi 2:cmwap 3:cmnet
	 */
	public int getNetworkType() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// With no active network the previous netType is kept, which is NETTYPE_CMNET at start.
		if (networkInfo == null) {
			return netType;
		}

		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			// On mobile, an APN name of cmnet in any letter case maps to NETTYPE_CMNET and any
			// other name to NETTYPE_CMWAP. An empty name leaves netType as it was, and connection
			// types other than mobile or Wi-Fi change nothing.
			if (!TextUtils.isEmpty(extraInfo)) {
				if (extraInfo.toLowerCase().equals("cmnet")) {
					netType = NETTYPE_CMNET;
				} else {
					netType = NETTYPE_CMWAP;
				}
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = NETTYPE_WIFI;
		}
		return netType;
	}

}
