package com.dalvatix.control.activity;

import android.view.View;
import android.webkit.WebView;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dratavan.R;

/**
 * The help page, shipped as assets/help.html; the optional extra "id" opens its section.
 */
public class HelpActivity extends BaseActivity {
	private WebView help_contents;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			back();
			break;
		case R.id.done_button:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onClickEvent(View v) {

	}

	@Override
	protected void findViewById() {
		help_contents = findViewById(R.id.help_contents);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.help);
		MychildrenApplication.getInstance().addActivity(this);
	}

	@Override
	protected void processLogic() {
		String id = getIntent().getStringExtra("id");
		help_contents.loadUrl("file:///android_asset/help.html" + (id == null ? "" : "#" + id));
	}

	@Override
	protected void setListener() {
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.done_button).setOnClickListener(this);
	}

	/**
	 * Back goes back within the page first, then closes it.
	 */
	@Override
	protected void back() {
		super.back();
		if (help_contents.canGoBack()) {
			help_contents.goBack();
		} else {
			finish();
		}
	}
}
