/*
 * Shows the approval step for binding a watch. Labels name the manager passed in the launching
 * intent and show that manager's phone number. The screen asks the server to send a code for the
 * watch, then collects the four-character code the manager gives. Intent extras are read in
 * loadViewLayout, labels are filled in findViewById, and processLogic requests the first code. A
 * one-second Timer posts to the main-thread handler, which counts secondsLeft down and swaps the
 * countdown text for the re-request row when it runs out. A valid code is forwarded with the watch
 * id to ComfirmChildActivity, and this screen closes.
 */
package com.dalvatix.control.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.model.parser.SmsParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.ToastUtil;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class BindWatchActivity extends BaseActivity{

    private TextView tv_bind_title,tv_mobile;
    private EditText et_yz;
    private LinearLayout ll_pwd,ll_reget;
    private TextView tv_reget_time,tv_reget,tv_name,tv_name_dec;
    /**
     * manager appears in three labels; if the "manager" extra is absent, string concatenation
     * writes the text "null" into them.
     */
    String from,manager;
	String watchid;//手表号码
	String  phone;//手机号码
	
	@Override
	public void onClick(View v) {
		// Only the phone number view is handled, and a null or empty phone skips the dialer.
		// ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
		switch (v.getId()) {
		case R.id.tv_mobile:
			if(!TextUtils.isEmpty(phone)){
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
				startActivity(intent);
			}
			
			break;
			

		default:
			break;
		}
	}

	@Override
	protected void onClickEvent(View view) {
		
	}

	@Override
	protected void findViewById() {
		et_yz=findViewById(R.id.et_yz);
		tv_mobile=findViewById(R.id.tv_mobile);
		tv_reget=findViewById(R.id.tv_reget);
		tv_reget_time=findViewById(R.id.tv_reget_time);
		ll_reget=findViewById(R.id.ll_reget);
		tv_name_dec=findViewById(R.id.tv_name_dec);
		tv_name=findViewById(R.id.tv_name);
		tv_name.setText(manager+"的号码：");
		tv_name_dec.setText("请向"+manager+"索取验证码：");
		tv_bind_title=findViewById(R.id.tv_bind_title);
		tv_bind_title.setText(manager+"批准");
		tv_mobile.setText(phone);
		// A view keeps one click listener, so whichever is assigned last decides what a tap does:
		// this ACTION_CALL listener or the one set in setListener.
		tv_mobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+tv_mobile.getText().toString()));  
				startActivity(myIntent);  
			}
		});
		ll_pwd=findViewById(R.id.ll_pwd);
		
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.bind_child_layout);
		MychildrenApplication.getInstance().addActivity(this);
		// findViewById reads manager and phone, so these extras must be loaded before it runs.
		phone=getIntent().getStringExtra("mobile");
		watchid=getIntent().getStringExtra("watchid");
		from=getIntent().getStringExtra("from");
		manager=getIntent().getStringExtra("manager");
		
	}
	
	@Override
	protected void processLogic() {
		// The first code is requested as soon as the screen starts, which also starts the
		// 60-second countdown.
		getCode();
	}

	@Override
	protected void setListener() {
		tv_mobile.setOnClickListener(this);
	}
	
	 public void openinput(View view) {            
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);              
            inputMethodManager.showSoftInput(ll_pwd, InputMethodManager.SHOW_FORCED);            
           
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
          
      }  
	 @Override  
	 public boolean onKeyDown(int keyCode, KeyEvent event) {  
	     return super.onKeyDown(keyCode, event); 
	 }
	
		 private void resetPwd(View view) {
		 }    

	
	public void back(View v){
		finish();
	}
	
	/**
	 * 绑定手表
	 * @param v
	 */
	public void  bind(View v){
		String authcode=et_yz.getText().toString().trim();
		// Exactly four characters are needed after trimming. Any other length, empty included,
		// shows the toast and leaves the screen open.
		if(!TextUtils.isEmpty(authcode)&&authcode.length()==4){
			Intent intent = new Intent(this, ComfirmChildActivity.class);
			intent.putExtra("watchid", watchid);
			// from is sent as the fixed value "cap", not the from extra this screen received.
			intent.putExtra("from", "cap");
			intent.putExtra("authcode", authcode);
			startActivity(intent);
			finish();
		}else{
			ToastUtil.show(this, "验证码不能为空");
		}
		
	}
	
	public void get(View view) {
		// The re-request row is only visible after the countdown ends, when timer and task are
		// null again, so getTime starts a fresh timer here.
		getCode();
	}

	private Timer timer;
	private TimerTask task;

	/**
	 * The row is hidden and the label reset to 60 before the request is sent, so the countdown
	 * runs whether or not the server call succeeds.
	 */
	private void getCode() {
		ll_reget.setVisibility(View.GONE);
		tv_reget_time.setVisibility(View.VISIBLE);
		tv_reget_time.setText("60秒");
		getTime();
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "/watch/authcode";
		requestVo.context = context;
		requestVo.jsonParser = new SmsParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("watchid", watchid);
		requestVo.requestDataMap.put("v", Util.getVersion(this));
	    requestVo.requestDataMap.put("uuid",Util.getUuid(this));
		super.getDataFromServer(requestVo, sms_callback, false);
	}
	/**
	 * The response is not read; the screen reacts only to the countdown.
	 */
	private DataCallback sms_callback = new DataCallback<HashMap<String, Object>>() {
		@Override
		public void processData(HashMap<String, Object> returnObj, boolean isSuccess) {

		}
	};
	
	/**
	 * Decremented once per tick on the main thread. The first tick comes at 0 ms, so the label
	 * goes 59, 58, ... 0; the 61st tick takes it to -1, which resets it to 60 for the next
	 * request.
	 */
	private int secondsLeft = 60;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			secondsLeft--;
			if (secondsLeft < 0) {
				secondsLeft = 60;
				// Both timer and task are cleared so getTime builds new ones on the next request.
				if (task != null) {
					task.cancel();
					task = null;
				}
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				ll_reget.setVisibility(View.VISIBLE);
				tv_reget_time.setVisibility(View.GONE);
				tv_reget.setText("重新获取");
			} else {
				tv_reget_time.setText(secondsLeft + "秒");
			}
		}
	};
	private void getTime() {
		// A running countdown is left alone; a new Timer is made only after the previous one was
		// cleared.
		if (timer == null || task == null) {
			timer = new Timer();
			task = new TimerTask() {
				public void run() {
					handler.sendEmptyMessage(0);
				}
			};
			// A TimerTask runs on the Timer's own thread, so it only posts a message, and the
			// handler changes the views on the main thread.
			timer.schedule(task, 0, 1000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown ends with the screen, so no tick reaches its views afterwards.
		if (timer != null) {
			timer.cancel();
		}
		// cancel stops future runs but not messages already queued, so pending ticks are removed
		// as well.
		handler.removeMessages(0);
	}
	
	
}
