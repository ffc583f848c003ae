package com.dalvatix.control.activity;

import android.content.Intent;
import android.view.View;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dratavan.R;

/**
 * Entry screen for adding a watch; it leads on to scanning or back to OpenWatchActivity.
 */
public class AddWatchActivity extends BaseActivity {
	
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
		setContentView(R.layout.add_watch_layout);
		MychildrenApplication.getInstance().addActivity(AddWatchActivity.this);
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	protected void setListener() {
		
	}

	public void back(View view) {
		back();
    }
	
	/**
	 * Back does not return to the previous screen: it starts OpenWatchActivity and then finishes
	 * this one.
	 */
	@Override
	protected void back() {
		super.back();
		Intent intent = new Intent(this, OpenWatchActivity.class);  
        startActivity(intent);  
		this.finish();
	}
	
	/**
	 * Opens the scan screen and finishes this one, so pressing back from the scanner does not land
	 * here.
	 */
	public void open(View view) {
		Intent intent = new Intent(this, CaptureActivity.class);  
        startActivity(intent);  
        this.finish();
    }
	
	
}
