/*
 * Loads the child's interest list from "/child/interests" into an InterestsAdapter and builds a
 * short summary of the checked names. The send button collects the positions the adapter marks as
 * checked, joins their ids, and posts them to "/child/setinfo" with the other profile fields left
 * empty. On a reply code of "1", the summary is returned in the result intent under "interests";
 * the back path returns it the same way. Both paths set RESULT_CANCELED.
 */
package com.dalvatix.control.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvatix.control.adapter.InterestsAdapter;
import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.model.bean.InterestsBean;
import com.dalvatix.model.parser.CommonParser;
import com.dalvatix.model.parser.InterestsParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.ToastUtil;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 兴趣爱好
 * 
 */
public class InterestsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView lv_interests;
	private TextView tv_send;
	private TextView comment_title_tv;
	private ArrayList<InterestsBean> array;
	private InterestsAdapter interestsAdapter;
	/**
	 * Summary of checked names: the first three joined by commas, then "..." if there are more,
	 * e.g. A, B, C, D, E gives "A,B,C...".
	 */
	private String interestsStr = "";

	@Override
	protected void onClickEvent(View v) {
	}

	@Override
	protected void findViewById() {
		comment_title_tv = this.findViewById(R.id.comment_title_tv);
		comment_title_tv.setText("兴趣爱好");
		tv_send = this.findViewById(R.id.tv_send);
		lv_interests = this.findViewById(R.id.lv_interests);
		interestsAdapter = new InterestsAdapter(this);
		lv_interests.setAdapter(interestsAdapter);
		lv_interests.setOnItemClickListener(this);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.interests_layout);
		MychildrenApplication.getInstance().addActivity(this);
	}

	@Override
	protected void processLogic() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "/child/interests";
		vo.context = context;
		vo.jsonParser = new InterestsParser();
		vo.requestDataMap = new HashMap<>();
		vo.requestDataMap.put("v", Util.getVersion(this));
		vo.requestDataMap.put("uuid", Util.getUuid(this));
		vo.requestDataMap.put("watchid", Util.getWid(this));
		super.getDataFromServer(vo, processCallback, true);
	}

	private DataCallback<HashMap<String, Object>> processCallback = new DataCallback<HashMap<String, Object>>() {
		@Override
		public void processData(HashMap<String, Object> returnObj,
				boolean isSuccess) {
			// isSuccess is not checked; a missing "interests" entry leaves the list and the
			// summary untouched.
			array = (ArrayList<InterestsBean>) returnObj.get("interests");
			if (array != null) {
				interestsAdapter.setDataList(array);
				int i = 0;
				for (InterestsBean interestsBean : array) {
					if ("1".equals(interestsBean.getChecked())) {
						// Counter trace: i=0 sets the first name, i=1 and i=2 append, i=3 adds
						// "...", and later names are skipped.
						if ("".equals(interestsStr)) {
							interestsStr = interestsBean.getName();
						} else if (i < 3) {
							interestsStr = interestsStr + "," + interestsBean.getName();
						} else if (i == 3) {
							interestsStr = interestsStr + "...";
						}
						i++;
					}
				}
			}
		}
	};

	@Override
	protected void setListener() {
		tv_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_send:
			if (array != null) {
				String idStr = "";
				// The summary is rebuilt from the adapter's current checks, so a back press after
				// a failed save still returns this new, unsaved summary.
				interestsStr = "";
				int i = 0;
				// Keys are list positions into array, visited in the map's iteration order; only
				// entries whose value is true count.
				Iterator<Integer> it = interestsAdapter.mChecked.keySet().iterator();
				while (it.hasNext()) {
					Integer key = it.next();
					if (interestsAdapter.mChecked.get(key)) {
						if ("".equals(idStr)) {
							// Ids are comma-joined, e.g. ids 3 and 7 give "3,7"; with nothing
							// checked, an empty string is posted.
							idStr = idStr + array.get(key).getId();
						} else {
							idStr = idStr + "," + array.get(key).getId();
						}
						if (i == 0) {
							interestsStr = array.get(key).getName();
						} else if (i < 3) {
							interestsStr = interestsStr + "," + array.get(key).getName();
						} else if (i == 3) {
							interestsStr = interestsStr + "...";
						}
						i++;
					}
				}
				postUpdateInfo(idStr);
			}
			break;
		default:
			break;
		}
	}

	private void postUpdateInfo(String idStr) {
		RequestVo info_vo = new RequestVo();
		info_vo.requestUrl = "/child/setinfo";
		info_vo.context = context;
		info_vo.jsonParser = new CommonParser();
		info_vo.requestDataMap = new HashMap<>();
		info_vo.requestDataMap.put("watchid", Util.getWid(this));
		info_vo.requestDataMap.put("v", Util.getVersion(this));
		info_vo.requestDataMap.put("uuid", Util.getUuid(this));
		// Profile fields are sent empty; only "interests" carries a value.
		info_vo.requestDataMap.put("name", "");
		info_vo.requestDataMap.put("birthday", "");
		info_vo.requestDataMap.put("sex", "");
		info_vo.requestDataMap.put("height", "");
		info_vo.requestDataMap.put("weight", "");
		info_vo.requestDataMap.put("grade", "");
		info_vo.requestDataMap.put("faceurl", "");
		info_vo.requestDataMap.put("interests", idStr);
		super.getDataFromServer(info_vo, info_callback, true);
	}

	private DataCallback<HashMap<String, Object>> info_callback = new DataCallback<HashMap<String, Object>>() {
		@Override
		public void processData(HashMap<String, Object> returnObj,
				boolean isSuccess) {
			String code = (String) returnObj.get("code");
			// Only code "1" counts as success; on failure the screen stays open.
			if (!TextUtils.isEmpty(code) && code.equals("1")) {
				ToastUtil.show(InterestsActivity.this, "修改成功");
				Intent intent = new Intent();
				intent.putExtra("interests", interestsStr);
				setResult(RESULT_CANCELED, intent);
				finish();
			} else {
				ToastUtil.show(InterestsActivity.this, "修改失败");
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	public void back(View view) {
		back();
	}

	@Override
	protected void back() {
		super.back();
		Intent intent = new Intent();
		intent.putExtra("interests", interestsStr);
		setResult(RESULT_CANCELED, intent);
		finish();
	}
}
