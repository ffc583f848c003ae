/*
 * Shows the alarm list for the current watch and toggles an edit mode. onStart calls getclock
 * every time the screen becomes visible, so returning from ClockEditorActivity reloads the list.
 * The callback stores the beans in list and hands them to Clockadapter. In edit mode, tapping a
 * row opens ClockEditorActivity with that alarm's fields; outside edit mode taps do nothing, and
 * add_clock opens the editor with no extras.
 */
package com.dalvatix.control.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvatix.control.adapter.Clockadapter;
import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.model.bean.ClockBean;
import com.dalvatix.model.parser.Clockparser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 闹钟界面
 * 
 */
public class ClockActivity extends BaseActivity {

	private TextView comment_title_clock;
	private ListView lv_list;
	private Clockadapter clockadapter;
	private ArrayList<ClockBean> list;
	private TextView tv_right_button;
	/**
	 * editor() flips this flag. The row click listener reads it, and it is mirrored into the
	 * adapter.
	 */
	private boolean isEditor = false;
	
	private DataCallback<HashMap<String, Object>> callback = new DataCallback<HashMap<String, Object>>() {
		@Override
		public void processData(HashMap<String, Object> returnObj,
				boolean isSuccess) {

			String code = (String) returnObj.get("code");
			// Only code "1" replaces the list; on any other code the previous rows stay.
			if (code.equals("1")) {
				list = (ArrayList<ClockBean>) returnObj.get("beans");
				clockadapter.setDataList(list);
			}
		}
	};
	@Override
	protected void onClickEvent(View v) {

	}

	@Override
	protected void findViewById() {
		comment_title_clock = findViewById(R.id.comment_title_clock);
		comment_title_clock.setText("闹钟");
		tv_right_button = findViewById(R.id.tv_right_button);
		tv_right_button.setText("编辑");
		tv_right_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editor();
			}
		});
		lv_list = findViewById(R.id.lv_list);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isEditor) {
					Intent intent = new Intent(ClockActivity.this,ClockEditorActivity.class);
					// The extras come from the adapter item at the tapped position. If list is
					// still null, the editor opens with no extras, the same as add_clock.
					if(list!=null&&list.get(position)!=null){
						ClockBean clockBean = (ClockBean) clockadapter.getItem(position);
						intent.putExtra("name", clockBean.getName());
						intent.putExtra("time", clockBean.getDate());
						intent.putExtra("type", clockBean.getType());
						intent.putExtra("id", clockBean.getId());
						// The "1" passed as isedit lets the editor treat this as an edit of an
						// existing alarm with this id.
						intent.putExtra("isedit", "1");
					}
					startActivity(intent);
				}
			}
		});
		clockadapter = new Clockadapter(this);
		lv_list.setAdapter(clockadapter);
	}
	@Override
	protected void onStart() {
		// The request is sent before super.onStart, on every start and not just the first.
		getclock();
		super.onStart();
	}
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.clock);
		MychildrenApplication.getInstance().addActivity(this);
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	protected void setListener() {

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
		finish();
	}
	
	public void add_clock(View v) {
		Intent intent = new Intent(this,ClockEditorActivity.class);
		startActivity(intent);
	}
	
	public void editor(View v){
		editor();
	}

	/**
	 * Each call swaps the button between its edit and done labels and pushes the new state to the
	 * adapter.
	 */
	private void editor(){
		if (!isEditor) {
			isEditor = true;
			tv_right_button.setText("完成");
			clockadapter.setIsEdit(isEditor);
		}else{
			isEditor = false;
			tv_right_button.setText("编辑");
			clockadapter.setIsEdit(isEditor);
		}
		
	}
	private void getclock() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "/watch/getbell";
		vo.context = context;
		vo.jsonParser = new Clockparser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("v", Util.getVersion(this));
		vo.requestDataMap.put("uuid", Util.getUuid(this));
		// The watch id comes from Util.getWid rather than from an intent extra.
		vo.requestDataMap.put("watchid", Util.getWid(this));
		super.getDataFromServer(vo, callback, true);
	}
}
