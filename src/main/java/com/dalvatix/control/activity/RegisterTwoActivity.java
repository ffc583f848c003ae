/*
 * Runs a phone-number sign-up screen: the user enters a mobile number, asks for an SMS code, types
 * the code and a four-character password, ticks the agreement and submits. Asking for a code first
 * sends /reg/isreg. Only a reply whose result is not "1" leads isreg_callback to call getCode,
 * which requests the SMS. Meanwhile a shared Timer and TimerTask post ticks to handler to run a
 * 60-second resend countdown. commit posts /reg/register, and regist_callback stores the returned
 * uuid, account and optional watch id in the "children" preferences, then opens the main screen or
 * the watch-binding screen. loadViewLayout first runs first-launch and already-bound checks that
 * can send the user elsewhere.
 */
package com.dalvatix.control.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.control.view.ResizeLayout;
import com.dalvatix.model.parser.RegistOneParser;
import com.dalvatix.model.parser.RegistParser;
import com.dalvatix.model.parser.SmsParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.ToastUtil;
import com.dalvatix.utils.Util;
import com.igexin.sdk.PushManager;
import com.dratavan.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterTwoActivity extends BaseActivity {

	private EditText et_phone;
	private String phone;
	private TextView tv_reget_time;
	private LinearLayout ll_reget;
	private TextView tv_reget;
	private ResizeLayout rl_root;
	private LinearLayout ll_dec;
	private LinearLayout ll_bottom;
	private EditText et_pwd;
	private EditText et_identifying;
	private TextView tv_agreement;
	private ImageView iv_agree;
	private LinearLayout ll_agree;
	private String client_id;
	/**
	 * True only while the trimmed phone field passes Util.isMobileNO; getCode sends nothing while
	 * it is false, and the resend button background is switched between the two green shapes in
	 * step with it.
	 */
	private boolean canClick = false;
	private InputHandler mHandler = new InputHandler();

	@Override
	protected void onClickEvent(View v) {

	}

	@Override
	protected void findViewById() {

		this.tv_reget = findViewById(R.id.tv_reget);
		this.ll_reget = findViewById(R.id.ll_reget);
		this.ll_dec = findViewById(R.id.ll_dec);
		this.rl_root = findViewById(R.id.rl_root);
		this.tv_reget_time = findViewById(R.id.tv_reget_time);
		et_phone = findViewById(R.id.et_phone);
		et_phone.requestFocus();
		// A "phone" extra in the launching intent wins over the number that getCode saved through
		// Util.setLastRegisterPhone, so the field is pre-filled either way.
		String lastPhone = getIntent().hasExtra("phone") ? getIntent().getStringExtra("phone") : Util.getLastRegisterPhone(context);
		et_phone.setText(lastPhone);
		phone = et_phone.getText().toString().trim();

		// The watcher is added only after setText, so it never sees this first value; this block
		// sets canClick and the button colour for the pre-filled number instead.
		if (!TextUtils.isEmpty(phone) && Util.isMobileNO(phone)) {
			canClick = true;
			tv_reget.setBackgroundResource(R.drawable.green_shape_corners1);
		}

		et_phone.setInputType(InputType.TYPE_CLASS_PHONE);
		et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads and trims the field rather than using s, and keeps phone current because
				// requestIsReg sends this field as the mobile number.
				phone = et_phone.getText().toString().trim();
				if (!TextUtils.isEmpty(phone) && Util.isMobileNO(phone)) {
					canClick = true;
					tv_reget
							.setBackgroundResource(R.drawable.green_shape_corners1);
				} else {
					canClick = false;
					tv_reget
							.setBackgroundResource(R.drawable.green_shape_corners2);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		et_pwd = findViewById(R.id.et_pwd);
		et_identifying = findViewById(R.id.et_identifying);
		tv_agreement = findViewById(R.id.tv_agreement);
		tv_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_agreement.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						RegisterTwoActivity.this, AgreementActivity.class);
				startActivity(intent);
			}
		});
		ll_agree = findViewById(R.id.ll_agree);
		// The row and the icon below carry the same toggle, so a tap on either flips isAgree,
		// which starts true, and swaps the tick image.
		ll_agree.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isAgree){
					isAgree = false;
					iv_agree.setImageResource(R.drawable.disagree);
				}else{
					isAgree = true;
					iv_agree.setImageResource(R.drawable.agree);
				}
			}
		});
		iv_agree = findViewById(R.id.iv_agree);
		iv_agree.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isAgree){
					isAgree = false;
					iv_agree.setImageResource(R.drawable.disagree);
				}else{
					isAgree = true;
					iv_agree.setImageResource(R.drawable.agree);
				}
			}
		});
		tv_commit = findViewById(R.id.tv_commit);
		tv_commit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commit();
			}
		});
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void processLogic() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.register_layout2);
		MychildrenApplication.getInstance().addActivity(this);
		// A client_id passed in the intent is used as is; only when it is absent is the push SDK
		// initialised here to read its own client id.
		client_id = getIntent().getStringExtra("client_id");
		if (client_id == null) {

			PushManager.getInstance().initialize(getApplicationContext());
			client_id = PushManager.getInstance().getClientid(
					getApplicationContext());

		}
		SharedPreferences sp = this.getSharedPreferences("children",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// count records how often this screen has been opened; 0 means the first open, which
		// starts the launch guide and finishes this activity. The rest of the method still runs,
		// so the count is raised to 1 and saved and the guide appears only once.
		int count = sp.getInt("count", 0);
		editor.commit();
		if (count == 0) {
			Intent intent = new Intent();
			intent.setClass(this.getApplicationContext(),
					LaunchGuideView1Activity.class);
			this.startActivity(intent);
			this.finish();
		}
		count++;
		editor.putInt("count", count);
		editor.commit();
		Util.getUuid(this);
		String wid = Util.getWid(this);

		// A stored non-empty wid means the account is already bound to a watch, so the user skips
		// registration and lands on MainActivity.
		if (!TextUtils.isEmpty(wid)) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}

	}

	public void back(View view) {
		back();
	}

	@Override
	protected void back() {
		// After the base behaviour, FirstActivity is started explicitly and this screen is
		// finished.
		super.back();
		startActivity(new Intent(RegisterTwoActivity.this,
				FirstActivity.class));
		finish();
	}
	
	public void commit() {

		String mobile = et_phone.getText().toString().trim();
		String authCode = et_identifying.getText().toString().trim();
		String pwd = et_pwd.getText().toString().trim();
		// The checks run in order and stop at the first failure: empty phone, empty code, password
		// length other than 4, agreement unticked. For example "12345" has five characters and
		// fails the length test; only the length is checked, not whether the characters are
		// digits.
		if (TextUtils.isEmpty(mobile)) {
			ToastUtil.show(this, "手机号不能为空");
		}
		else if (TextUtils.isEmpty(authCode)) {
			ToastUtil.show(this, "验证码不能为空");
		} else if (pwd.toCharArray().length > 4 || pwd.toCharArray().length < 4) {
			ToastUtil.show(this, "填写4位的数字作为密码");
		} else if(!isAgree) {
			ToastUtil.show(this, "请在注册协议前面打勾");
		}else {
			// phone is refreshed from the field because regist_callback stores it as the account
			// and login name.
			phone = et_phone.getText().toString().trim();
			RequestVo vo = new RequestVo();
			vo.requestUrl = "/reg/register";
			vo.context = context;
			vo.jsonParser = new RegistParser();
			vo.requestDataMap = new HashMap<String, String>();
			vo.requestDataMap.put("mobile", mobile);
			vo.requestDataMap.put("client_id", client_id);
			vo.requestDataMap.put("authcode", authCode);
			vo.requestDataMap.put("pwd", pwd);
			vo.requestDataMap.put("v", Util.getVersion(this));
			vo.requestDataMap.put("uuid", Util.getUuid(this));
			super.getDataFromServer(vo, regist_callback, true);
		}
	}

	// 注册
	private DataCallback<HashMap<String, Object>> regist_callback = new DataCallback<HashMap<String, Object>>() {
		
		
		@Override
		public void processData(HashMap<String, Object> returnObj,
				boolean isSuccess) {
			// Only a non-empty uuid in the reply is acted on; with no uuid the user stays on this
			// screen and no message is shown.
			String uuid = (String) returnObj.get("uuid");
			if (!TextUtils.isEmpty(uuid)) {
				SharedPreferences userinfo=getSharedPreferences("children", Context.MODE_PRIVATE);
				Editor editor = userinfo.edit();
				editor.putString("uuid", uuid);
				editor.putString("account", phone);
				// Stores the phone and the password currently in the field as the login account,
				// so editing the field before the reply arrives changes what is saved.
				com.dalvatix.utils.Configs.setLoginAccount(context, phone.trim(), et_pwd.getText().toString().trim());
				String wid = (String) returnObj.get("watchid");
				// The watchid in the reply picks the next screen. Both branches commit the editor
				// before starting the activity, so uuid, account and any wid are saved before the
				// next screen is opened.
				if (!TextUtils.isEmpty(wid)) {
					editor.putString("wid", wid);
					editor.commit();
					Intent intent = new Intent(RegisterTwoActivity.this,
							MainActivity.class);
					startActivity(intent);
				} else {
					editor.commit();
					Intent intent = new Intent(RegisterTwoActivity.this,
							OpenWatchActivity.class);
					startActivity(intent);
				}
			}
		}
	};
	// 是否已经注册
	private DataCallback<HashMap<String, Object>> isreg_callback = new DataCallback<HashMap<String, Object>>() {

		@Override
		public void processData(HashMap<String, Object> returnObj,
				boolean isSuccess) {

			// A null reply or empty result does nothing, so the countdown started by requestIsReg
			// keeps running until it ends by itself.
			if (returnObj != null) {
				String result = (String) returnObj.get("result");
				if (!TextUtils.isEmpty(result)) {
					// "1" stops the countdown at once; any other non-empty value goes on to
					// getCode, which sends the SMS.
					if (result.equals("1")) {
						ToastUtil.show(RegisterTwoActivity.this,
								"该手机号已注册");
						if (task != null) {
							task.cancel();
							task = null;
						}
						if (timer != null) {
							timer.purge();
							timer.cancel();
							timer = null;
						}
						ll_reget.setVisibility(View.VISIBLE);
						tv_reget_time.setVisibility(View.GONE);
						tv_reget.setText("重新获取");
						// An already registered number stops the countdown right away and resets
						// secondsLeft to 60, so the user can enter another number without waiting.
						secondsLeft = 60;
					} else {
						getCode();
					}
				}
			}
		}

	};
	// 获取短信验证码
	public void get(View view) {
		// The phone is checked for emptiness first and then for format; only a number that passes
		// both reaches the registration check.
		if (!et_phone.getText().toString().trim().equals("")) {
			if (Util.isMobileNO(et_phone.getText().toString().trim())) {
				requestIsReg();
			} else {
				ToastUtil.show(context, "手机号码格式有误");
			}
		} else {
			ToastUtil.show(context, "手机号不能为空！");
		}

	}
	private void requestIsReg() {
		// The countdown starts before the server answers, hiding the resend button during the
		// check. When getCode later calls getTime, nothing new is scheduled because timer and task
		// already exist.
		ll_reget.setVisibility(View.GONE);
		tv_reget_time.setVisibility(View.VISIBLE);
		tv_reget_time.setText("60秒");
		getTime();
		RequestVo vo = new RequestVo();
		vo.requestUrl = "/reg/isreg";
		vo.context = context;
		vo.jsonParser = new RegistOneParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("mobile", phone);
		vo.requestDataMap.put("v", Util.getVersion(this));
		vo.requestDataMap.put("uuid", Util.getUuid(this));
		super.getDataFromServer(vo, isreg_callback, false);
	}
	/**
	 * getCode repeats the canClick and format checks because the field may have changed while
	 * /reg/isreg was pending.
	 */
	private void getCode() {
		if(canClick){
		
		phone = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.show(this, "手机号码不能为空");
		} else if (!Util.isMobileNO(phone)) {
			ToastUtil.show(this, "手机号码格式有误");
		} else {
			// Saving the number here lets findViewById pre-fill it next time this screen opens
			// without a "phone" extra.
			Util.setLastRegisterPhone(context, phone);
			ll_reget.setVisibility(View.GONE);
			tv_reget_time.setVisibility(View.VISIBLE);
			tv_reget_time.setText("60秒");
			getTime();


			RequestVo vo = new RequestVo();
			vo.requestUrl = "/reg/sms";
			vo.context = context;
			vo.jsonParser = new SmsParser();
			vo.requestDataMap = new HashMap<String, String>();
			vo.requestDataMap.put("mobile", phone);
			vo.requestDataMap.put("type", "1");
			vo.requestDataMap.put("v", Util.getVersion(this));
			vo.requestDataMap.put("uuid", Util.getUuid(this));
			super.getDataFromServer(vo, sms_callback, false);
		
		}
		}
	}

	// 获取验证码
	private DataCallback<HashMap<String, Object>> sms_callback = new DataCallback<HashMap<String, Object>>() {

		@Override
		public void processData(HashMap<String, Object> returnObj,
				boolean isSuccess) {
			// Success needs the code value to be the String "1"; a null code or any other value,
			// including a non-String, falls into the failure message.
			if (returnObj.get("code") != null
					&& "1".equals(returnObj.get("code"))) {
				ToastUtil.show(context, "短信已发送");

			} else {
				ToastUtil.show(context, "短信发送失败");
			}
		}
	};
	private Timer timer;
	private TimerTask task;

	/**
	 * A new pair is made only when timer or task is null. Both are reset to null at the end of the
	 * countdown and when the number is already registered, so repeated taps during a countdown do
	 * not stack timers.
	 */
	private void getTime() {
		if (timer == null || task == null) {
			timer = new Timer();
			task = new TimerTask() {

				@Override
				public void run() {
					// run executes on the Timer's own thread, so it only posts a message; handler
					// changes the views on the thread that created it.
					handler.sendEmptyMessage(0x0000);
				}
			};
			timer.schedule(task, 0, 1000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer here stops further ticks from reaching handler after the activity
		// is destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Shared between handler, which counts it down, and isreg_callback, which resets it to 60 when
	 * it stops the countdown early.
	 */
	private int secondsLeft = 60;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The first tick fires at once (delay 0), so the label reads 59 almost immediately
			// after showing 60. With secondsLeft starting at 60, it goes 59, 58 … 0 and the reset
			// happens on the 61st tick, about 60 seconds later.
			secondsLeft--;

			// When the count passes zero, secondsLeft is put back to 60 and both timer and task are
			// cleared, so the next request starts a fresh countdown through getTime.
			if (secondsLeft < 0) {
				secondsLeft = 60;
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
	TextView tv_commit;
	private boolean isAgree = true;

	class InputHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				params.setMargins(0, 0, 0, 200);

				break;
			}
			super.handleMessage(msg);
		}

	}
}
