package com.dalvatix.control.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.model.parser.CommonParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.Constants;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import java.util.HashMap;

/**
 * Remote listening: shows the child's face and asks the watch to call the parent's number back.
 */
public class Monitor2Activity extends BaseActivity {
	private ImageView iv_face;
	private TextView tv_bad;
	private String mobile;

	private DataCallback<HashMap<String, Object>> monitor_callback = new DataCallback<HashMap<String, Object>>() {
		@Override
		public void processData(HashMap<String, Object> returnObj, boolean isSuccess) {
			tv_bad.setText("手表将回拨到" + mobile + "，请注意接听");
		}
	};

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onClickEvent(View v) {

	}

	@Override
	protected void findViewById() {
		iv_face = findViewById(R.id.iv_face);
		Util.getImgFromService(iv_face, getIntent().getStringExtra("faceurl"));
		tv_bad = findViewById(R.id.tv_bad);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.monitor2);
		MychildrenApplication.getInstance().addActivity(this);
		mobile = Util.getAccount(this);
	}

	@Override
	protected void processLogic() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = Constants.Voice;
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("watchid", Util.getWid(this));
		vo.requestDataMap.put("mobile", mobile);
		vo.requestDataMap.put("v", Util.getVersion(this));
		vo.requestDataMap.put("uuid", Util.getUuid(this));
		super.getDataFromServer(vo, monitor_callback, true);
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
}
