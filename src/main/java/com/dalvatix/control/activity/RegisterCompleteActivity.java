package com.dalvatix.control.activity;

import android.content.Intent;
import android.view.View;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.control.view.CircleImageView;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册完成页，显示头像后自动进入主页
 *
 */
public class RegisterCompleteActivity extends BaseActivity {

	private String localUrl;
	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void onClickEvent(View view) {
		
	}


	@Override
	protected void findViewById() {
		CircleImageView civ_face = findViewById(R.id.civ_face);
		// localUrl is null when the user skipped choosing an avatar; the default image then stays.
		if(localUrl != null){
			Util.getImgFromService(civ_face, localUrl);
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.register_complete_layout);
		MychildrenApplication.getInstance().addActivity(this);
		localUrl = getIntent().getStringExtra("localUrl");
	}

	@Override
	protected void processLogic() {
		getTime();
	}

	@Override
	protected void setListener() {
		
	}
	
	public void back(View view) {
		back();
	}

	@Override
	protected void back() {
		super.back();
		finish();
	}


	/**
     * 计时装置
     */
	int ticks=0;
    private Timer timer ;
    private TimerTask task ;
    /**
     * The first tick runs at once (delay 0), moving ticks to 1; the second tick 3 s later opens
     * MainActivity. The timer thread starts the activity directly.
     */
    private void getTime() {
        if(timer == null || task == null){
            timer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    ticks ++;
                    if(ticks >= 2){
                    	Intent intent = new Intent(RegisterCompleteActivity.this, MainActivity.class);
						startActivity(intent);
						RegisterCompleteActivity.this.finish();
					}
                }
            };
            timer.schedule(task, 0, 3 * 1000);
        }
    }

    /**
     * Cancelling in onPause stops the jump to the main screen after the user leaves. On return the
     * counter ticks keeps its value.
     */
    @Override
    protected void onPause() {
        if(task != null){
            task.cancel();
            task = null ;
        }
        if(timer != null){
            timer.cancel();
            timer = null ;
        }
        super.onPause();
    }

}
