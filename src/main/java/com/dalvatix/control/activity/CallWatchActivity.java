/*
 * Shows a dialing screen with the child's face photo and sends a /watch/call request for the
 * current watch. About 2.5 seconds later it places a phone call to the number Util.getMobile
 * returns. processLogic starts a 500 ms Timer alongside the request. Each tick posts to the
 * main-thread handler to animate the dots, and the sixth tick posts the message that dials and
 * closes the screen. Closing the screen, by cancel or by any other path, stops the timer.
 */
package com.dalvatix.control.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.model.parser.CommonParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class CallWatchActivity extends BaseActivity{

	private ImageView iv_face;
	private TextView tv_bad;
	private Timer timer;
	private TimerTask task;
	/**
	 * Runs on the main thread: 0 dials and closes the screen, 1 advances the dot animation.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				executeCall();
				break;
			case 1:
				timerText();
				break;
			default:
				break;
			}
		};	
	};
	private String mobile;
	private String faceurl;
	
	
	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onClickEvent(View view) {
		
	}

	@Override
	protected void findViewById() {
		iv_face=findViewById(R.id.iv_face);
		faceurl=getIntent().getStringExtra("faceurl");
		// The photo loads only when the extra holds a non-empty URL; otherwise iv_face is left as
		// the layout set it.
		if(faceurl!=null&&!"".equals(faceurl)){
			Util.getImgFromService(iv_face,faceurl);
		}
		tv_bad=findViewById(R.id.tv_bad);
		
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.call_watch_layout);
		MychildrenApplication.getInstance().addActivity(this);
		mobile=Util.getMobile(this);
		
	}
	
	private void executeCall(){
		// ACTION_CALL places the call at once rather than opening the dialer.
		Intent myIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+mobile));  
		startActivity(myIntent);
		finish();
	}

	@Override
	protected void processLogic() {
		timer = new Timer();
		task = new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(1);
				// count reaches 6 on the tick at 2500 ms (ticks at 0, 500, ... 2500). Since the
				// check is for exactly 6, the call message is sent once.
				count++;
				if(count==6){
					handler.sendEmptyMessage(0);
				}
			}
		};
		timer.schedule(task, 0, 500);
		// The request runs alongside the countdown, and the call is placed whatever the server
		// answers.
		commit();
	}
	
	
	/**
	 * Written only on the Timer thread.
	 */
	private int count=0;
	private void timerText(){
		// Cycles "." to ".." to "..." and back to "."; any other text is left unchanged.
		if(tv_bad.getText().equals("正在拨号...")){
			tv_bad.setText("正在拨号.");
		}else if(tv_bad.getText().equals("正在拨号..")){
			tv_bad.setText("正在拨号...");
		}else if(tv_bad.getText().equals("正在拨号.")){
			tv_bad.setText("正在拨号..");
		}
	}
	
	
	public void commit() {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "/watch/call";
		requestVo.context = context;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("watchid", Util.getWid(this));
		requestVo.requestDataMap.put("v", Util.getVersion(this));
	    requestVo.requestDataMap.put("uuid",Util.getUuid(this));
		super.getDataFromServer(requestVo, call_callback, true);
	}

	private DataCallback<HashMap<String, Object>> call_callback = new DataCallback<HashMap<String, Object>>() {
		@Override
		public void processData(HashMap<String, Object> returnObj, boolean isSuccess) {
			// code is read, but nothing depends on it, so the server's answer never affects the
			// countdown.
			String code = (String) returnObj.get("code");
		}
	};
	
	@Override
	protected void setListener() {
		
	}	
	
	public void cancel(View v){
		finish();
		// Cancelling stops further ticks, so the sixth tick cannot dial after the user leaves.
		if(task!=null){
			task.cancel();
			task=null;
		}
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// However the screen closes (after the call, or by the system mid-countdown), the timer
		// ends with it, so no later tick places a call.
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
	}
}
