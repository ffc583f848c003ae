/*
 * Shows a screen titled for family-number setup, registers itself with MychildrenApplication and
 * closes when the back view is tapped; no data is loaded or sent.
 */
package com.dalvatix.control.activity;

import android.view.View;
import android.widget.TextView;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dratavan.R;

public class PhoneNumSetActivity extends BaseActivity {
	private TextView comment_title_tv;

	

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onClickEvent(View v) {

	}

	@Override
	protected void findViewById() {
		comment_title_tv = findViewById(R.id.comment_title_tv);
		comment_title_tv.setText("亲情号设置");
		
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.phone_num_set_layout);
		MychildrenApplication.getInstance().addActivity(this);

	}

	@Override
	protected void processLogic() {
		
	}
	


	@Override
	protected void setListener() {
		
	}


	/**
	 * Click handler for the back view; it delegates to back(), which runs the base class back step
	 * and then finishes this screen.
	 */
	public void back(View view){
		back();
	}

	@Override
	protected void back() {
		super.back();
		finish();
	}
}
