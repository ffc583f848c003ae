package com.dalvatix.control.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dratavan.R;

/**
 * Shows the vendor's online service page in a WebView, as AgreementActivity shows its page.
 */
public class OnlineServiceActivity extends BaseActivity {
	private WebView webview;
	private String url = "http://www.vendor.example/kefu.html";

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onClickEvent(View v) {

	}

	@Override
	protected void findViewById() {
		((TextView) findViewById(R.id.comment_title_tv)).setText("在线客服");
		webview = findViewById(R.id.web);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webview.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.helpweb);
		MychildrenApplication.getInstance().addActivity(this);
	}

	@Override
	protected void processLogic() {
		webview.loadUrl(url);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webview.removeAllViews();
		webview.destroy();
	}

	public void back(View view) {
		back();
	}

	@Override
	protected void back() {
		super.back();
		finish();
	}
}
