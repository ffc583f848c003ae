/*
 * Shows a watch's location history and its step and calorie totals for one day, with a calendar to
 * pick the day. processLogic loads the current date. Tapping the title toggles the calendar and
 * month label, and picking a date reloads through getHistoryLocation and retitles the screen.
 * before and after move shownMonth and the CalendarView together. The callback fills the list
 * adapter and both counters, then selectRadio copies the active counter into the large display.
 */
package com.dalvatix.control.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvatix.control.adapter.HistoryLocationAdapter;
import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.control.view.CalendarView;
import com.dalvatix.model.bean.HistoryLocationBean;
import com.dalvatix.model.parser.HistoryLocationParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class HistoryLocationActivity extends BaseActivity {
	/*
	 * UI variables declare
	 */
	private TextView tv_num;
	private TextView tv_num_unit;
	private TextView tv_desc;
	private TextView tv_walk_count;
	private TextView tv_amount_count;
	private ListView lv_history_location;
	private LinearLayout ll_walk;
	private LinearLayout ll_amount;
	private CalendarView cv_date;
	private ImageView iv_mid_button;
	private ImageView iv_rightbutton;
	private LinearLayout ll_date;
	private LinearLayout ll_month;
	private TextView tv_showmonth;
	private TextView comment_title_tv;
	private LinearLayout comment_title_ll;
	/*
	 * value declare
	 */
	private HistoryLocationAdapter historyLocationAdapter;
	/**
	 * Replaced by each response's "locs" list.
	 */
	private ArrayList<HistoryLocationBean> historyLocationList;
	/**
	 * Day being shown. It starts as the current date, the calendar sets it, and path passes it on.
	 */
	private Date selectDate = new Date();
	/**
	 * Month behind the month label, independent of selectDate.
	 */
	private Calendar shownMonth = Calendar.getInstance();
	/*
	 * request callback
	 */
	private DataCallback<HashMap<String, Object>> callback = new DataCallback<HashMap<String, Object>>() {

		@Override
		public void processData(HashMap<String, Object> returnObj, boolean flag) {
			// Ignores a null response. A response with no "locs" list keeps the previous rows in
			// the adapter.
			if (returnObj != null) {
				historyLocationList = (ArrayList<HistoryLocationBean>) returnObj
						.get("locs");
				if (historyLocationList != null) {
					historyLocationAdapter.setDataList(historyLocationList);
				}
				// The step value goes into tv_num for display and into tv_walk_count, which
				// selectRadio copies back later.
				tv_num.setText(returnObj.get("step").toString());
				tv_walk_count.setText(returnObj.get("step").toString());
				tv_num_unit.setText("步");
				tv_desc.setText(returnObj.get("comparefood").toString());
				tv_amount_count.setText(returnObj.get("calorie").toString());
				// Each load switches back to the step view, even if calories were selected.
				selectRadio(ll_walk);
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.comment_title_ll:
			if (ll_date.getVisibility() == View.GONE) {
				ll_date.setVisibility(View.VISIBLE);
				// shownMonth follows before/after only, so the label names the month the grid shows.
				int month = shownMonth.get(Calendar.MONTH); // 获得月份
				// Calendar.MONTH is zero-based, hence the +1: January is 0 and shows "1月".
				tv_showmonth.setText(String.valueOf(month + 1) + "月");
				ll_month.setVisibility(View.VISIBLE);
				iv_mid_button.setImageResource(R.drawable.titlebar_arrow_up);
			} else {
				ll_date.setVisibility(View.GONE);
				ll_month.setVisibility(View.GONE);
				iv_mid_button.setImageResource(R.drawable.titlebar_arrow_down);
			}
			break;
		case R.id.ll_walk:
			selectRadio(ll_walk);
			break;
		case R.id.ll_amount:
			selectRadio(ll_amount);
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
		comment_title_tv.setText("今天");
		comment_title_ll = findViewById(R.id.comment_title_ll);
		iv_mid_button = findViewById(R.id.iv_mid_button);
		iv_rightbutton = findViewById(R.id.iv_rightbutton);
		iv_rightbutton.setImageResource(R.drawable.track);
		tv_num = findViewById(R.id.tv_num);
		tv_num_unit = findViewById(R.id.tv_num_unit);
		tv_desc = findViewById(R.id.tv_desc);
		tv_walk_count = findViewById(R.id.tv_walk_count);
		tv_amount_count = findViewById(R.id.tv_amount_count);
		ll_walk = findViewById(R.id.ll_walk);
		ll_amount = findViewById(R.id.ll_amount);
		lv_history_location = findViewById(R.id.lv_history_location);
		historyLocationAdapter = new HistoryLocationAdapter(this);
		lv_history_location.setAdapter(historyLocationAdapter);
		ll_date = findViewById(R.id.ll_date);
		cv_date = findViewById(R.id.cv_date);
		cv_date.setOnItemClickListener(new calendarItemClickListener());
		ll_month = findViewById(R.id.ll_month);
		tv_showmonth = findViewById(R.id.tv_showmonth);
	}

	@Override
	protected void loadViewLayout() {

		setContentView(R.layout.history_location_layout);
		MychildrenApplication.getInstance().addActivity(this);
	}

	@Override
	protected void processLogic() {

		// Formats as eight digits, year then month then day, for the "date" parameter.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		getHistoryLocation(dateFormat.format(selectDate));
	}

	private void getHistoryLocation(String date) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "/loc/history";
		vo.context = context;
		vo.jsonParser = new HistoryLocationParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("v", Util.getVersion(this));
		vo.requestDataMap.put("uuid", Util.getUuid(this));
		vo.requestDataMap.put("watchid", Util.getWid(this));
		vo.requestDataMap.put("date", date);
		super.getDataFromServer(vo, callback, true);
	}

	/**
	 * Clears both backgrounds, highlights the given view and copies its counter into tv_num.
	 * tv_desc is visible only in the calorie view.
	 */
	private void selectRadio(LinearLayout view) {
		ll_walk.setBackgroundColor(getResources().getColor(R.color.transparent));
		ll_amount.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		view.setBackgroundColor(getResources().getColor(R.color.darkgreen_));
		if (view.getId() == R.id.ll_walk) {
			tv_num.setText(tv_walk_count.getText());
			tv_num_unit.setText("步");
			tv_desc.setVisibility(View.GONE);
		}
		if (view.getId() == R.id.ll_amount) {
			tv_num.setText(tv_amount_count.getText());
			tv_num_unit.setText("千卡路里");
			tv_desc.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setListener() {
		ll_walk.setOnClickListener(this);
		ll_amount.setOnClickListener(this);
		comment_title_ll.setOnClickListener(this);
	}

	public void back(View view) {
		back();
	}

	@Override
	protected void back() {
		super.back();
		finish();
	}

	/**
	 * Passes selectDate in yyyyMMdd form as the "selectDate" extra.
	 */
	public void path(View view) {
		Intent intent = new Intent(this, HistoryPathActivity.class);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		intent.putExtra("selectDate", dateFormat.format(selectDate));
		startActivity(intent);
	}

	/**
	 * Sets selectDate, reloads that day, closes the calendar and month label, and titles the
	 * screen with the picked month and day.
	 */
	class calendarItemClickListener implements CalendarView.OnItemClickListener {

		@Override
		public void OnItemClick(Date date) {
			selectDate = date;
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			getHistoryLocation(dateFormat.format(selectDate));
			ll_date.setVisibility(View.GONE);
			iv_mid_button.setImageResource(R.drawable.titlebar_arrow_down);
			// 标题显示所选日期
			SimpleDateFormat titleFormat = new SimpleDateFormat("MM月dd日");
			comment_title_tv.setText(titleFormat.format(selectDate));
			ll_month.setVisibility(View.GONE);
		}
	}

	// 上一月
	public void before(View view) {
		// shownMonth and cv_date are moved separately, so they stay in step only while every month change
		// goes through before and after.
		shownMonth.add(Calendar.MONTH, -1);
		// 获得月份
		tv_showmonth.setText(String.valueOf(shownMonth.get(Calendar.MONTH) + 1) + "月");
		cv_date.clickLeftMonth();
	}

	// 下一月
	public void after(View view) {
		// Calendar.add rolls the year, so December plus one month gives January and shows "1月".
		shownMonth.add(Calendar.MONTH, +1); // 当前日期的后一个月
		// 获得月份
		tv_showmonth.setText(String.valueOf(shownMonth.get(Calendar.MONTH) + 1) + "月");
		cv_date.clickRightMonth();
	}
}
