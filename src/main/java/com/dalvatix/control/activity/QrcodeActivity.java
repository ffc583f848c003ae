/*
 * Shows an image fetched from a URL passed in the intent under a fixed title. loadViewLayout
 * stores the qrcodeurl extra, and processLogic later hands it to Util.getImgFromService with the
 * image view found in findViewById, so both of those must have run first. Back finishes the
 * screen.
 */
package com.dalvatix.control.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.utils.Util;
import com.dratavan.R;

public class QrcodeActivity extends BaseActivity {
	private ImageView iv;
	private TextView comment_title_tv;

	String qrcodeurl;


	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onClickEvent(View v) {

	}

	@Override
	protected void findViewById() {
		comment_title_tv = findViewById(R.id.comment_title_tv);
		iv = findViewById(R.id.iv);
		comment_title_tv.setText("我的宝贝");

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.qrcode_layout);
		MychildrenApplication.getInstance().addActivity(this);
		// A missing extra leaves qrcodeurl null, and that null is passed on unchanged to the image
		// loader.
		qrcodeurl = getIntent().getStringExtra("qrcodeurl");
	}

	@Override
	protected void processLogic() {
		Util.getImgFromService(iv, qrcodeurl);
	}


	@Override
	protected void setListener() {
	}


	public void back(View view){
		back();
	}

	@Override
	protected void back() {
		super.back();
		finish();
	}
}
