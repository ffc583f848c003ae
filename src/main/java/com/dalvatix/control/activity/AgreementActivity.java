package com.dalvatix.control.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dratavan.R;

/**
 * Shows the registration agreement page in a WebView with JavaScript enabled.
 */
public class AgreementActivity extends BaseActivity {
	private TextView comment_title_tv;
	private WebView webview;
	private String url="http://www.vendor.example/zhucexieyi.html";
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void onClickEvent(View v) {
		
	}

	@Override
	protected void findViewById() {
		comment_title_tv = findViewById(R.id.comment_title_tv);
		comment_title_tv.setText("注册协议");
		webview = findViewById(R.id.web);
		// Returning true after loadUrl keeps links followed inside this WebView instead of handing
		// them to a browser.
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
		MychildrenApplication.getInstance().addActivity(AgreementActivity.this);
	}

	@Override
	protected void processLogic() {
		// processLogic runs after findViewById here, since webview must already be bound.
		webview.loadUrl(url);
	}

	@Override
	protected void setListener() {
		
	}

	/**
	 * The WebView is cleared and destroyed when the activity goes away, so its native resources
	 * are released with the screen.
	 */
	@Override
    protected void onDestroy() {  
        super.onDestroy();  
          
        webview.setFocusable(true);
        webview.removeAllViews();  
        webview.clearHistory();  
        webview.destroy();
    }
	
	public void back(View view) {
		back();
    }
	
	@Override
	protected void back() {
		super.back();
		this.finish();
	}
}
