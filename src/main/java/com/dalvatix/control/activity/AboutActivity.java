package com.dalvatix.control.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dratavan.R;

/**
 * Screen that shows the app's version name under a fixed title.
 */
public class AboutActivity extends BaseActivity {
	private TextView comment_title_tv;
	private TextView tv_version;
	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void onClickEvent(View v) {
		
	}

	@Override
	protected void findViewById() {
		comment_title_tv=findViewById(R.id.comment_title_tv);
		comment_title_tv.setText("关于");
		tv_version=findViewById(R.id.tv_version);
		tv_version.setText(getVersionName());
		
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.about_layout);
		MychildrenApplication.getInstance().addActivity(AboutActivity.this);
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
	 * Closes this screen after the base-class back handling has run.
	 */
	@Override
	protected void back() {
		super.back();
		this.finish();
	}
	
	 /**
     * 从manifest中获取version名
     */
    private String getVersionName() {
        PackageManager manager = this.getPackageManager();  
        PackageInfo packInfo = null;  
		try {
			packInfo = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
        // If the package lookup throws, packInfo stays null and this line throws a
        // NullPointerException.
        return packInfo.versionName;
    }

}
