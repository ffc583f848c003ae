package com.dalvatix.control.activity;

import android.content.Intent;
import android.view.View;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dratavan.R;

/**
 * Shown while the account has no watch: it leads on to adding one.
 */
public class OpenWatchActivity extends BaseActivity {

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onClickEvent(View v) {

	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.open_watch_layout);
		MychildrenApplication.getInstance().addActivity(this);
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {

	}

	public void open(View view) {
		startActivity(new Intent(this, AddWatchActivity.class));
		finish();
	}

	public void back(View view) {
		back();
	}

	/**
	 * As on FirstActivity, leaving this screen closes the app.
	 */
	@Override
	protected void back() {
		super.back();
		MychildrenApplication.getInstance().exit();
	}
}
