/*
 * Lets a user reset a password by phone: they request an SMS code, type the code and a new
 * password, and submit. On success the returned session is stored and MainActivity opens. A
 * watcher on the phone field keeps phone and canClick in step with the typed number. get() sends
 * the SMS request and starts a 60-second countdown: a Timer thread posts to handler, which updates
 * the views. commit() sends the reset request, and the get(View) and back(View) handlers are not
 * registered in setListener.
 */
package com.dalvatix.control.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.model.parser.LoginParser;
import com.dalvatix.model.parser.SmsParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.ToastUtil;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ForgetPwdActivity extends BaseActivity {
	private EditText et_mobile;
	private EditText et_identifying;
	private EditText et_pwd;
	private TextView tv_commit;
	private TextView tv_phonenum;
	private TextView tv_reget;
	private LinearLayout ll_reget;
	private TextView tv_reget_time;
	private LinearLayout ll_reget_time;
	/**
	 * Number sent as "mobile" with the reset. The prefill, each edit, get() and a successful SMS
	 * response all overwrite it.
	 */
	private String phone;
	private TextView comment_title_tv;
	private String mobile;
	/**
	 * Gates get(). It is true only while the current number passes Util.isMobileNO.
	 */
	private boolean canClick = false;
	/**
	 * timer and task are non-null only while a countdown runs; getTime and handler use them as the
	 * running flag.
	 */
	private Timer timer;
	private TimerTask task;

	// 重置密码成功回调
	private DataCallback<HashMap<String, Object>> resetpwd_callback = new DataCallback<HashMap<String, Object>>() {
		@Override
		public void processData(HashMap<String, Object> returnObj, boolean isSuccess) {
			String uuid = (String) returnObj.get("uuid");
			String watchid = (String) returnObj.get("watchid");
			if (!TextUtils.isEmpty(uuid)) {
				SharedPreferences sp = ForgetPwdActivity.this
						.getSharedPreferences("children", MODE_PRIVATE);
				SharedPreferences.Editor et = sp.edit();
				et.putString("uuid", uuid);
				et.putString("account", phone);
				et.putString("wid", watchid);
				// commit writes synchronously, so the values are on disk before MainActivity
				// starts.
				et.commit();
				com.dalvatix.utils.Configs.setLoginAccount(context, phone, et_pwd.getText().toString().trim());
				resetCurrentUserRole();
				ToastUtil.show(ForgetPwdActivity.this, "重置成功");
				Intent intent = new Intent(ForgetPwdActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			}
		}

	};

	/**
	 * Only a code of "1" counts as sent. phone is then read from the field again at response time
	 * and shown in tv_phonenum.
	 */
	private DataCallback<HashMap<String, Object>> sms_callback = new DataCallback<HashMap<String, Object>>() {
		@Override
		public void processData(HashMap<String, Object> returnObj, boolean isSuccess) {
			if (returnObj != null) {
				String code = (String) returnObj.get("code");
				if (code != null && "1".equals(code)) {
					phone = et_mobile.getText().toString();
					tv_phonenum.setText(phone);
					ToastUtil.show(context, "发送成功");
				}
			}
		}
	};

	/**
	 * Only tv_commit is registered with this listener, in setListener.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_commit:
			commit();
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
		comment_title_tv = findViewById(R.id.comment_title_tv);
		et_mobile = findViewById(R.id.et_mobile);
		et_mobile.setInputType(InputType.TYPE_CLASS_PHONE);
		tv_phonenum = findViewById(R.id.tv_phonenum);
		tv_reget = findViewById(R.id.tv_reget);
		ll_reget = findViewById(R.id.ll_reget);
		tv_reget_time = findViewById(R.id.tv_reget_time);
		ll_reget_time = findViewById(R.id.ll_reget_time);
		et_identifying = findViewById(R.id.et_identifying);
		et_identifying.setInputType(InputType.TYPE_CLASS_PHONE);
		et_pwd = findViewById(R.id.et_pwd);
		tv_commit = findViewById(R.id.tv_commit);
		comment_title_tv.setText("重置密码");
		tv_phonenum.setText(phone);
		mobile = getIntent().getStringExtra("mobile");
		// A valid mobile passed in the intent enables the code button.
		if (!TextUtils.isEmpty(mobile) && Util.isMobileNO(mobile)) {
			canClick = true;
			tv_reget.setBackgroundResource(R.drawable.green_shape_corners1);
		}
		// setText fires before the watcher below is attached, so phone is taken from this
		// prefilled number here.
		et_mobile.setText(getIntent().getStringExtra("mobile"));
		phone = et_mobile.getText().toString().trim();
		et_mobile.setInputType(InputType.TYPE_CLASS_PHONE);
		et_mobile.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each edit recomputes phone and canClick and swaps the button background:
				// corners1 when the number is valid, corners2 otherwise.
				phone = et_mobile.getText().toString().trim();
				if (!TextUtils.isEmpty(phone) && Util.isMobileNO(phone)) {
					canClick = true;
					tv_reget.setBackgroundResource(R.drawable.green_shape_corners1);
				} else {
					canClick = false;
					tv_reget.setBackgroundResource(R.drawable.green_shape_corners2);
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
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.forget_pwd_layout);
		MychildrenApplication.getInstance().addActivity(this);
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void setListener() {
		tv_commit.setOnClickListener(this);
	}

	public void back(View view) {
		back();
	}

	/**
	 * Returns to LoginActivity explicitly and then finishes this screen.
	 */
	@Override
	protected void back() {
		super.back();
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	/**
	 * Checks run in order, and only the first failure shows a toast: empty code, empty password,
	 * then a password under 4 characters after trimming. For example " abc " trims to "abc",
	 * length 3, and is rejected.
	 */
	public void commit() {
		String code = et_identifying.getText().toString().trim();
		String pwd = et_pwd.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			ToastUtil.show(this, "验证码不能为空");
		} else if (TextUtils.isEmpty(pwd)) {
			ToastUtil.show(this, "密码不能为空");
		} else if (pwd.toCharArray().length < 4) {
			ToastUtil.show(this, "填写4位的字符作为密码");
		} else {
			RequestVo vo = new RequestVo();
			vo.requestUrl = "/reg/resetpwd";
			vo.context = context;
			vo.jsonParser = new LoginParser();
			vo.requestDataMap = new HashMap<String, String>();
			// phone comes from the prefilled number, the last edit or the last get tap, not from
			// the current field text read here.
			vo.requestDataMap.put("mobile", phone);
			vo.requestDataMap.put("authcode", code);
			vo.requestDataMap.put("newpwd", pwd);
			vo.requestDataMap.put("v", Util.getVersion(this));
			vo.requestDataMap.put("uuid", Util.getUuid(this));
			super.getDataFromServer(vo, resetpwd_callback, true);
		}
	}

	/**
	 * Does nothing while canClick is false. It checks the trimmed number again, swaps the get
	 * panel for the countdown panel, starts the timer and sends the SMS request.
	 */
	public void get(View view) {
		if (canClick) {
			phone = et_mobile.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.show(this, "手机号码不能为空");
			} else if (!Util.isMobileNO(phone)) {
				ToastUtil.show(this, "手机号码格式有误");
			} else {
				ll_reget.setVisibility(View.GONE);
				ll_reget_time.setVisibility(View.VISIBLE);
				// The first tick fires at once (delay 0) and replaces this with "59秒". The label
				// then reaches "0秒" about 60 seconds after the tap, and the next tick restores the
				// get panel.
				tv_reget_time.setText("60秒");
				getTime();
				RequestVo vo = new RequestVo();
				vo.requestUrl = "/reg/sms";
				vo.context = context;
				vo.jsonParser = new SmsParser();
				vo.requestDataMap = new HashMap<String, String>();
				// The raw field text is sent here, while phone holds the trimmed value.
				vo.requestDataMap.put("mobile", et_mobile.getText().toString());
				vo.requestDataMap.put("type", "2");
				vo.requestDataMap.put("v", Util.getVersion(this));
				vo.requestDataMap.put("uuid", Util.getUuid(this));
				super.getDataFromServer(vo, sms_callback, false);
			}
		}
	}

	private int secondsLeft = 60;

	/**
	 * A Handler built with no Looper argument binds to the thread that creates it, which is the UI
	 * thread during construction. So the Timer thread's messages update views on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The countdown state is secondsLeft, which starts at 60. It runs down to 0, and only when
			// it drops below zero is it reset to 60. At that point the timer and task are cancelled
			// and nulled so that getTime can start a fresh timer next time.
			secondsLeft--;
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
				ll_reget_time.setVisibility(View.GONE);
				tv_reget.setText("重新获取");
			} else {
				tv_reget_time.setText(secondsLeft + "秒");
			}
		};
	};

	/**
	 * Ticks every 1000 ms starting immediately; each tick only posts an empty message to handler.
	 */
	private void getTime() {
		// This guard stops a second tap from starting a second timer while one is running, because
		// two timers would count secondsLeft down twice as fast.
		if (timer == null || task == null) {
			timer = new Timer();
			task = new TimerTask() {

				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			};
			timer.schedule(task, 0, 1000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks once the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
	}

}
