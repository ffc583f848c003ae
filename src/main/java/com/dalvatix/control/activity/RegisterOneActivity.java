/*
 * Handles the first registration step: it reads a phone number, checks it locally, and asks
 * /reg/isreg whether the number is already registered. loadViewLayout starts the push SDK and
 * stores its client id for the next step. When the result is "1" the callback opens LoginActivity
 * with the phone; any other non-empty result opens RegisterTwoActivity with the phone and the
 * client id.
 */
package com.dalvatix.control.activity;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.model.parser.RegistOneParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.ToastUtil;
import com.dalvatix.utils.Util;
import com.igexin.sdk.PushManager;
import com.dratavan.R;

import java.util.HashMap;

/**
 * 注册第一步~收集手机号
 * 
 */
public class RegisterOneActivity extends BaseActivity {

	private EditText et_mobile;
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void onClickEvent(View view) {
		
	}

	@Override
	protected void findViewById() {
		et_mobile = findViewById(R.id.et_mobile);
		// The phone input type brings up the phone keypad for this field.
		et_mobile.setInputType(InputType.TYPE_CLASS_PHONE);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.register_layout1);
		MychildrenApplication.getInstance().addActivity(this);
		// initialize runs before getClientid, so the client id is read from a started push SDK.
		PushManager.getInstance().initialize(getApplicationContext());
		client_id = PushManager.getInstance().getClientid(getApplicationContext());
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	protected void setListener() {
		
	}
	
	String phone;
	String client_id;
	private DataCallback callback = new DataCallback<HashMap<String, Object>>() {
		@Override
		public void processData(final HashMap<String, Object> returnObj,
				boolean isSuccess) {
			String result = (String) returnObj.get("result");
			// A missing or empty result leaves the user on this screen with no message.
			if(!TextUtils.isEmpty(result)){
				if(result.equals("1")){
					Intent intent = new Intent(RegisterOneActivity.this, LoginActivity.class);
					intent.putExtra("phone", phone);
					startActivity(intent);
				}else{
					Intent intent = new Intent(RegisterOneActivity.this, RegisterTwoActivity.class);
					intent.putExtra("phone", phone);
					intent.putExtra("client_id", client_id);
					startActivity(intent);
				}
			}
		}
	};
	public void back(View view) {
		back();
	}

	@Override
	protected void back() {
		super.back();
		finish();
	}

	public void regist_one(View view){
		// Trimmed so surrounding spaces do not fail isMobileNO; the field keeps the sent value for
		// the callback.
		phone = et_mobile.getText().toString().trim();
		if(TextUtils.isEmpty(phone)) {
			ToastUtil.show(this, "手机号码不能为空");
		}else if(!Util.isMobileNO(phone)){
			ToastUtil.show(this, "手机号码格式有误");
		}else{
			RequestVo vo = new RequestVo();
			vo.requestUrl = "/reg/isreg";
			vo.context = context;
			vo.jsonParser = new RegistOneParser();
			vo.requestDataMap = new HashMap<String, String>();
			vo.requestDataMap.put("mobile", phone);
			vo.requestDataMap.put("v", Util.getVersion(this));
			vo.requestDataMap.put("uuid", Util.getUuid(this));
			super.getDataFromServer(vo,callback,true);
		}
	}
}
