package com.dalvatix.control.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.poisearch.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dalvatix.control.adapter.SafeSquareSearchAdapter;
import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.model.bean.SafeSquareSearchBean;
import com.dratavan.R;

import java.util.ArrayList;

/**
 * Searches a place by name as it is typed; the chosen place's latitude/longitude go back to the
 * caller as String extras.
 */
public class SafeSquareSearchActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {
	private EditText et_inputlocation;
	private ListView lv_locations;
	private SafeSquareSearchAdapter adapter;
	private ArrayList<PoiItem> pois = new ArrayList<PoiItem>();

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onClickEvent(View v) {

	}

	@Override
	protected void findViewById() {
		((TextView) findViewById(R.id.comment_title_tv)).setText("搜索地点");
		et_inputlocation = findViewById(R.id.et_inputlocation);
		lv_locations = findViewById(R.id.lv_locations);
		adapter = new SafeSquareSearchAdapter(this);
		lv_locations.setAdapter(adapter);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.safe_square_search_layout);
		MychildrenApplication.getInstance().addActivity(this);
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {
		et_inputlocation.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String keyword = s.toString().trim();
				if (TextUtils.isEmpty(keyword)) {
					adapter.clearDataList();
				} else {
					PoiSearch search = new PoiSearch(SafeSquareSearchActivity.this, new PoiSearch.Query(keyword, "", ""));
					search.setOnPoiSearchListener(SafeSquareSearchActivity.this);
					search.searchPOIAsyn();
				}
			}
		});
		lv_locations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PoiItem item = pois.get(position);
				Intent data = new Intent();
				data.putExtra("latitude", String.valueOf(item.getLatLonPoint().getLatitude()));
				data.putExtra("longitude", String.valueOf(item.getLatLonPoint().getLongitude()));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		if (rCode == 0) {
			pois = result.getPois();
			ArrayList<SafeSquareSearchBean> beans = new ArrayList<SafeSquareSearchBean>();
			for (PoiItem item : pois) {
				SafeSquareSearchBean bean = new SafeSquareSearchBean();
				bean.setName(item.getTitle());
				bean.setMemo(item.getSnippet());
				beans.add(bean);
			}
			adapter.setDataList(beans);
		}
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
