/*
 * Shows a child's profile for a watch and then binds that watch. loadViewLayout reads the watch id
 * and auth code from the intent. processLogic requests the child info for that watch, and
 * info_callback fills the text views and face image and keeps the face URL. commit sends the watch
 * id and auth code to the bind URL, and bind_callback saves the watch id in the "children"
 * preferences before passing the id, face URL and code on to RegisterRelActivity.
 */
package com.dalvatix.control.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.control.view.CircleImageView;
import com.dalvatix.model.bean.ConfirmBean;
import com.dalvatix.model.parser.ComfirmParser;
import com.dalvatix.model.parser.RegistOneParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.ImageCacheUtil;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import java.util.HashMap;

public class ComfirmChildActivity extends BaseActivity{
	
	private TextView tv_name,tv_birth,tv_sex,tv_height,tv_weight,tv_grade;
	private CircleImageView iv_face;
	/**
	 * wid and authcode come from the intent and feed both requests. faceurl is set only once the
	 * info reply arrives, so a bind before then passes null as localUrl.
	 */
	private String wid,authcode,faceurl;
	@Override
	public void onClick(View view) {
		
	}

	@Override
	protected void onClickEvent(View v) {
		
	}

	@Override
	protected void findViewById() {
		tv_name = findViewById(R.id.tv_name);
		tv_birth = findViewById(R.id.tv_birth);
		tv_sex = findViewById(R.id.tv_sex);
		tv_height = findViewById(R.id.tv_height);
		tv_weight = findViewById(R.id.tv_weight);
		tv_grade = findViewById(R.id.tv_grade);
		iv_face = findViewById(R.id.iv_face);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.confirm_child_layout);
		MychildrenApplication.getInstance().addActivity(this);
		wid = getIntent().getStringExtra("watchid");
		authcode = getIntent().getStringExtra("authcode");
	}

	@Override
	protected void processLogic() {
		RequestVo vo = new RequestVo();
		// Sends the app version, device uuid and watch id. The parsed result is read from the
		// reply under the key "bean".
		vo.requestUrl = "/child/info";
		vo.context = context;
		vo.jsonParser = new ComfirmParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("v",
				Util.getVersion(this));
		vo.requestDataMap.put("uuid", Util.getUuid(this));
		vo.requestDataMap.put("watchid", wid);
		super.getDataFromServer(vo, info_callback, true);
	}

	private DataCallback<HashMap<String,Object>> info_callback = new DataCallback<HashMap<String,Object>>() {

		public void processData(HashMap<String, Object> returnObj,
				boolean isSuccess) {
			// Nothing changes when no bean came back. Sex "1" shows the male label, any other
			// non-empty value the female label, and an empty value leaves that view as it was.
			ConfirmBean bean = (ConfirmBean) returnObj.get("bean");
			if(bean!=null){
				tv_name.setText(bean.getName());
				tv_birth.setText(bean.getBirthday());
				if(!TextUtils.isEmpty(bean.getSex())){
					if(bean.getSex().equals("1")){
						tv_sex.setText("男");
					}else{
						tv_sex.setText("女");
					}
				}
				tv_height.setText(bean.getHeight());
				tv_weight.setText(bean.getWeight());
				tv_grade.setText(bean.getGrade());
				// The image cache is initialised before the face image is fetched into iv_face.
				ImageCacheUtil.init(ComfirmChildActivity.this);
				faceurl = bean.getFaceurl();
				Util.getImgFromService(iv_face, bean.getFaceurl());
			}
		}
	};
	
	@Override
	protected void setListener() {
		
	}

	public void commit(View view) {
		// Sends the same watch id, version and uuid as the info request, plus the auth code from
		// the intent.
		RequestVo vo = new RequestVo();
		vo.context = context;
		vo.jsonParser = new RegistOneParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("watchid", wid);
		vo.requestDataMap.put("v",Util.getVersion(this));
		vo.requestDataMap.put("uuid", Util.getUuid(this));
		vo.requestDataMap.put("authcode", authcode);
		vo.requestUrl = "/watch/bind";
		super.getDataFromServer(vo, bind_callback, true);
	}
	
	private DataCallback<HashMap<String,Object>> bind_callback = new DataCallback<HashMap<String,Object>>() {
		
		@Override
		public void processData(HashMap<String, Object> returnObj,
				boolean isSuccess) {
			
			// BaseHandler runs this only when the server accepted the bind (code "1"); a refusal or
			// a network error shows a toast and stays here. The watch id is saved, the role is
			// reset, and the app moves on to RegisterRelActivity.
			SharedPreferences sp = context.getSharedPreferences("children",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor et = sp.edit();
			et.putString("wid", wid);
			// commit() writes synchronously, so the saved watch id is stored before the next
			// screen starts.
			et.commit();
			
			resetCurrentUserRole();
			Intent intent = new Intent(ComfirmChildActivity.this, RegisterRelActivity.class);
			intent.putExtra("wid", wid);
			intent.putExtra("localUrl", faceurl);
			intent.putExtra("code", authcode);
			startActivity(intent);
			finish();
		}
	};
	
	public void back(View view){
		back();
	}

	@Override
	protected void back() {
		super.back();
		finish();
	}
}
