/*
 * Records how the user is related to the child by posting /user/setrelation with a fixed label or
 * a typed name. processLogic fills the request object once with watchid, authcode and version
 * data, and each button only overwrites its relationship entry before sending that same object. On
 * code "1" the watch id is saved to the children preferences and the user role is reset.
 * RegisterCompleteActivity then opens with the face address received from the earlier step.
 */
package com.dalvatix.control.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.model.parser.RegistOneParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.ToastUtil;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 修改用户关系
 *
 */
public class RegisterRelActivity extends BaseActivity {

	private String localUrl;
	private String code;
	private String wid;
	/**
	 * Shared by every send, so a retry after a failed save reuses the same map with only
	 * relationship replaced.
	 */
	private RequestVo vo = new RequestVo();
	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void onClickEvent(View view) {
		
	}


	@Override
	protected void findViewById() {
		
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.register_relationship_layout);
		MychildrenApplication.getInstance().addActivity(this);
		localUrl = getIntent().getStringExtra("localUrl");
		code = getIntent().getStringExtra("code");
		wid = Util.getWid(this);
	}

	@Override
	protected void processLogic() {
		vo.context = context;
		vo.jsonParser = new RegistOneParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("watchid", wid);
		vo.requestDataMap.put("authcode", code);
		vo.requestDataMap.put("v", Util.getVersion(this));
		vo.requestDataMap.put("uuid", Util.getUuid(this));
		vo.requestDataMap.put("memo", "");
		vo.requestUrl = "/user/setrelation";
		
	}

	@Override
	protected void setListener() {
		
	}
	private DataCallback set_callback =new  DataCallback<HashMap<String, Object>>() {
		@Override
		public void processData(HashMap<String, Object> returnObj,
				boolean isSuccess) {
			// This local code is the server's answer and hides the authcode field of the same
			// name.
			String code = (String) returnObj.get("code");
			if(!TextUtils.isEmpty(code) && code.equals("1")){
				// wid is written to the children preferences only after the server accepts the
				// relation, and commit writes it synchronously before the next screen opens.
				SharedPreferences sp = context.getSharedPreferences("children", MODE_PRIVATE);
				SharedPreferences.Editor et = sp.edit();
				et.putString("wid", wid);
				et.commit();
				resetCurrentUserRole();
				Intent intent = new Intent(RegisterRelActivity.this, RegisterCompleteActivity.class);
				intent.putExtra("localUrl", localUrl);
				startActivity(intent);
				// Finishing removes this screen from the back stack once the relation is saved.
				finish();
			}else{
				ToastUtil.show(RegisterRelActivity.this, "保存失败");
			}
		}
	};
	
	public void fa(View view){
		vo.requestDataMap.put("relationship", "爸爸");
		super.getDataFromServer(vo,set_callback,true);
	}
	public void ma(View view){
		vo.requestDataMap.put("relationship", "妈妈");
		super.getDataFromServer(vo,set_callback,true);
	}
	
	public void other(View view){
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_input, null);
		TextView tv_title = v.findViewById(R.id.title_tv);
		TextView tv_ok = v.findViewById(R.id.tv_ok);
		final EditText etname = v.findViewById(R.id.ev_value);
		TextView tv_cancel = v.findViewById(R.id.tv_cancel);
		tv_title.setText("我是宝贝的：");
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setView(v);
		dialog.show();
		Window window = dialog.getWindow();
		// Sets the dialog width to 250 dp converted to pixels; this is done after show, once the
		// dialog window exists.
		window.setLayout(Util.dip2px(this,250), LayoutParams.WRAP_CONTENT);
		tv_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nickname = etname.getText().toString().trim();
				int length = 0;
				try {
					// Length is counted in GBK bytes, where ASCII letters take one byte and
					// Chinese characters two. So 16 letters or 8 Chinese characters pass, while 9
					// Chinese characters (18 bytes) fail. If GBK is unsupported, length stays 0
					// and the check passes.
					length = nickname.getBytes("GBK").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if(!TextUtils.isEmpty(nickname)){
					if (length > 16) {
						ToastUtil.show(RegisterRelActivity.this, "昵称长度不能多于16个字符");
					}else{
						vo.requestDataMap.put("relationship", nickname);
						// The dialog closes only on a valid name; an empty or too long name keeps
						// it open and shows a toast.
						dialog.dismiss();
						getDataFromServer(vo, set_callback,true);
					}
				}else{
					nickname = "";
					ToastUtil.show(RegisterRelActivity.this, "输入内容不能为空");
				}
			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	private String nickname;
	public void commit(View view){
		// The submit button sends a fixed default relationship label through the same request
		// object.
		vo.requestDataMap.put("relationship", "亲属");
		super.getDataFromServer(vo,set_callback,true);
	}
	public void back(View view) {
		back();
	}

	@Override
	protected void back() {
		super.back();
		finish();
	}

}
