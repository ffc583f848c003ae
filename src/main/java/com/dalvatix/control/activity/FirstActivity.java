/*
 * Entry screen that runs its startup work in loadViewLayout. It registers the IWXAPI instance and
 * PushManager, then counts launches in the "children" preferences and opens the guide screen on
 * the first launch. When a watch id is stored, it reports the push client id to /user/resetcid and
 * opens MainActivity with isLogin set to true. Otherwise the screen stays up, and newuser and
 * olduser, which take a View and are not bound in setListener, lead to registration or login.
 */
package com.dalvatix.control.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.model.parser.CommonParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.Util;
import com.igexin.sdk.PushManager;
import com.dratavan.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class FirstActivity extends BaseActivity{
    private TextView tv_newpeople;
    private TextView tv_denglu;
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	@Override
	protected void onClickEvent(View v) {
		
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void findViewById() {
		
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.register_first);
		MychildrenApplication.getInstance().addActivity(this);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
				//注册个推服务
		PushManager.getInstance().initialize(this.getApplicationContext());
		
		SharedPreferences sp = getSharedPreferences("children", MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		// The launch count defaults to 0, so the guide branch runs on the first launch only.
		int count = sp.getInt("count", 0);
		et.commit();
		if(count == 0){
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					LaunchGuideView1Activity.class);
			startActivity(intent);
			// finish() does not leave this method, so the count is still incremented and saved,
			// and the watch id check below still runs.
			finish();
		}
		count++;
		et.putInt("count", count);
		et.commit();
  
        Util.getUuid(this);
        String wid = Util.getWid(this);
        // A non-empty stored watch id skips this screen. The first launch can therefore start both
        // the guide and MainActivity.
        if(!TextUtils.isEmpty(wid)){
        	String client_id = PushManager.getInstance().getClientid(getApplicationContext());
        	commit(client_id);
        	Intent intent = new Intent(FirstActivity.this,MainActivity.class);
        	intent.putExtra("isLogin", true);
        	startActivity(intent);
        	finish();
        	
        	
        }
		
	}
	 public void commit(String clientId) {
			RequestVo vo = new RequestVo();
			vo.requestUrl = "/user/resetcid";
			vo.context = context;
			vo.jsonParser = new CommonParser();
			vo.requestDataMap = new HashMap<String, String>();
			vo.requestDataMap.put("clientid",clientId);
			vo.requestDataMap.put("v", Util.getVersion(this));
			vo.requestDataMap.put("uuid", Util.getUuid(this));
			// The response is ignored, because commit_callback does nothing with it.
			getDataFromServer(vo, commit_callback,false);
				
		}
     private DataCallback<HashMap<String, Object>> commit_callback = new DataCallback<HashMap<String, Object>>() {
			@Override
			public void processData(HashMap<String, Object> returnObj,
					boolean isSuccess) {
				
			}
			
		};
	@Override
	protected void processLogic() {
		
	}

	@Override
	protected void setListener() {
		
	}
	
	public void newuser(View v){
		Intent intent = new Intent(FirstActivity.this,RegisterTwoActivity.class);
		// Passes the push client id on to the registration screen as "client_id".
		String client_id = PushManager.getInstance().getClientid(getApplicationContext());
		intent.putExtra("client_id", client_id);
		startActivity(intent);
		finish();
	}
	public void olduser(View v){
		Intent intent = new Intent(FirstActivity.this,LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Back leaves the whole application through MychildrenApplication.exit, not just this screen.
	 */
	protected void back() {
		super.back();
		MychildrenApplication.getInstance().exit();
		
	}

}
