/*
 * Signs a user in with a mobile number and password, then routes them by the returned watch id.
 * login_commit checks the input and sends the request built in processLogic. callback saves uuid,
 * account and watch id in the "children" preferences and the login pair via Configs, then opens
 * OpenWatchActivity or MainActivity. Back presses are caught: the first shows a hint and a later
 * one exits the app.
 */
package com.dalvatix.control.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.model.parser.LoginParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.Configs;
import com.dalvatix.utils.ToastUtil;
import com.dalvatix.utils.Util;
import com.igexin.sdk.PushManager;
import com.dratavan.R;

import java.util.HashMap;

/**
 * 登陆
 * 
 */
public class LoginActivity extends BaseActivity {
	private EditText et_mobile, et_pwd;
	private RequestVo vo;
	String login_mobile, login_password, phone; // 获取输入框信息

	/**
	 * Nothing is saved and no screen opens unless the reply holds a non-empty uuid; login_mobile
	 * and login_password are the values captured by the latest login_commit.
	 */
	private DataCallback<HashMap<String, Object>> callback = new DataCallback<HashMap<String, Object>>() {
		@Override
		public void processData(HashMap<String, Object> returnObj,
				boolean errorCode) {
			String uuid = (String) returnObj.get("uuid");
			String watchid = (String) returnObj.get("watchid");
			if (!TextUtils.isEmpty(uuid)) {
				SharedPreferences sp = getSharedPreferences("children", MODE_PRIVATE);
				SharedPreferences.Editor et = sp.edit();
				et.putString("uuid", uuid);
				et.putString("account", login_mobile);
				et.putString("wid", watchid);
				et.commit();
				
				Configs.setLoginAccount(context, login_mobile, login_password);
				
				// With no watch id the user goes to OpenWatchActivity; otherwise the current user
				// role is reset before MainActivity opens.
				if (TextUtils.isEmpty(watchid)) {
					Intent intent = new Intent(LoginActivity.this,
							OpenWatchActivity.class);
					LoginActivity.this.startActivity(intent);
					LoginActivity.this.finish();
				} else {
					resetCurrentUserRole();
					Intent intent = new Intent(LoginActivity.this,
							MainActivity.class);
					LoginActivity.this.startActivity(intent);
					LoginActivity.this.finish();
				}
			}
		}
	};

	/********************************** 按两次返回键退出程序 **********************************/
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean dispatch;
		// 事件为返回键 判断是否按下
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// count is only ever incremented here, so after one press has shown the hint, every
			// later back press finishes this screen and exits the app.
			if (count == 0) {
				count++;
				ToastUtil.show(this, "再按一次退出");
			} else {
				finish();
				MychildrenApplication.getInstance().exit();
			}
			// Returning true consumes the back key, so the default back handling never runs.
			dispatch = true;
		} else {
			dispatch = super.dispatchKeyEvent(event);
		}
		return dispatch;
	}

	int count = 0;

	/********************************** 按两次返回键退出程序 **********************************/

	@Override
	protected void findViewById() {
		et_mobile = findViewById(R.id.et_mobile);
		et_mobile.setInputType(InputType.TYPE_CLASS_PHONE); // 设置用户名的输入类型为数字
		et_pwd = findViewById(R.id.et_pwd);

		// phone comes from the "phone" extra read in loadViewLayout; when it is null or empty, the
		// last registered number from Util is shown instead.
		if (!"".equals(phone) && phone != null) {
			et_mobile.setText(phone);
		} else {
			et_mobile.setText(Util.getLastRegisterPhone(context));
		}

	}

	@Override
	protected void onClickEvent(View v) {

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.login_layout);
		// 将当前activity放入栈
		MychildrenApplication.getInstance().addActivity(this);
		phone = getIntent().getStringExtra("phone");
	}

	@Override
	protected void processLogic() {
		vo = new RequestVo();
		vo.requestUrl = "/reg/login";
		vo.context = context;
		vo.jsonParser = new LoginParser();
		// vo and its map are reused for every submit, so each passing check overwrites mobile,
		// pwd, v and uuid in the same map.
		vo.requestDataMap = new HashMap<String, String>();
	}

	@Override
	public void onClick(View v) {

	}

	public void back(View v) {
		back();
	}

	@Override
	protected void back() {
		super.back();
		Intent intent = new Intent(this, FirstActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Passes the number as typed, untrimmed, to ForgetPwdActivity and closes this screen.
	 */
	public void login_forget(View v) { // forget
		Intent intent = new Intent(this, ForgetPwdActivity.class);
		intent.putExtra("mobile", et_mobile.getText().toString());
		startActivity(intent);
		finish();
	}

	public void login_commit(View v) { // commit
		login_mobile = et_mobile.getText().toString().trim();
		login_password = et_pwd.getText().toString().trim();
		// Inputs are trimmed first and checked in order, and only the first failure is shown; for
		// example, a password "abc" passes the empty check but fails the minimum length of 4.
		if (TextUtils.isEmpty(login_mobile)) {
			ToastUtil.show(this, "用户名不能为空");
		} else if (!Util.isMobileNO(login_mobile)) {
			ToastUtil.show(this, "用户名格式不正确");
		} else if (TextUtils.isEmpty(login_password)) {
			ToastUtil.show(this, "密码不能为空");
		} else if (login_password.length() < 4) {
			ToastUtil.show(this, "密码至少是4位");
		}
		else {
			vo.requestDataMap.put("mobile", login_mobile);
			vo.requestDataMap.put("pwd", login_password);
			vo.requestDataMap.put("v", Util.getVersion(this));
			vo.requestDataMap.put("uuid", Util.getUuid(this));
			
			// 获取个推的clientid
			String client_id = null;
			// clientid is added only when the push SDK returns one, and any exception from it is
			// caught, so login still proceeds without it.
			try {
				client_id = PushManager.getInstance().getClientid(
						getApplicationContext());
				if (client_id != null) {
					vo.requestDataMap.put("clientid", client_id);
				}
			} catch (Exception e) {

			}
			super.getDataFromServer(vo, callback, true);
		}
	}
}
