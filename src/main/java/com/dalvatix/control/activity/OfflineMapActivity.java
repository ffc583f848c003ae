package com.dalvatix.control.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.utils.ToastUtil;
import com.dratavan.R;

import java.util.ArrayList;

/**
 * The cities whose offline map can be downloaded, by province, with download and delete per city.
 */
public class OfflineMapActivity extends BaseActivity implements OfflineMapManager.OfflineMapDownloadListener {
	private ExpandableListView list;
	private OfflineMapManager manager;
	private ArrayList<OfflineMapProvince> provinces;
	private CityAdapter adapter = new CityAdapter();

	@Override
	public void onClick(View v) {
		OfflineMapCity city = (OfflineMapCity) v.getTag();
		if (v.getId() == R.id.city_down) {
			manager.downloadByCityName(city.getCity());
		} else {
			manager.remove(city.getCity());
		}
	}

	@Override
	protected void onClickEvent(View v) {

	}

	@Override
	protected void findViewById() {
		((TextView) findViewById(R.id.comment_title_tv)).setText("离线地图");
		list = findViewById(R.id.list);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.offlinemap_activity);
		MychildrenApplication.getInstance().addActivity(this);
	}

	@Override
	protected void processLogic() {
		manager = new OfflineMapManager(this, this);
		provinces = manager.getOfflineMapProvinceList();
		list.setAdapter(adapter);
	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onDownload(int status, int completeCode, String downName) {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRemove(boolean success, String name, String describe) {
		ToastUtil.show(this, success ? name + "离线地图已删除" : describe);
		adapter.notifyDataSetChanged();
	}

	public void back(View view) {
		back();
	}

	@Override
	protected void back() {
		super.back();
		finish();
	}

	private class CityAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return provinces.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return provinces.get(groupPosition).getCityList().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return provinces.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return provinces.get(groupPosition).getCityList().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(OfflineMapActivity.this).inflate(R.layout.offlinemap_group, null);
			}
			((TextView) convertView.findViewById(R.id.group_text)).setText(provinces.get(groupPosition).getProvinceName());
			((ImageView) convertView.findViewById(R.id.group_image))
					.setImageResource(isExpanded ? R.drawable.arrow_down : R.drawable.arrow_right);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(OfflineMapActivity.this).inflate(R.layout.offlinemap_child, null);
			}
			OfflineMapCity city = (OfflineMapCity) getChild(groupPosition, childPosition);
			((TextView) convertView.findViewById(R.id.city_name)).setText(city.getCity());
			((TextView) convertView.findViewById(R.id.city_size))
					.setText(String.format("%.1fM", city.getSize() / 1024f / 1024f));
			TextView status = convertView.findViewById(R.id.city_status);
			View down = convertView.findViewById(R.id.city_down);
			View del = convertView.findViewById(R.id.city_del);
			if (city.getState() == OfflineMapStatus.SUCCESS) {
				status.setText("已下载");
			} else if (city.getState() == OfflineMapStatus.LOADING) {
				status.setText("下载中 " + city.getcompleteCode() + "%");
			} else {
				status.setText("未下载");
			}
			down.setVisibility(city.getState() == OfflineMapStatus.SUCCESS || city.getState() == OfflineMapStatus.LOADING
					? View.GONE : View.VISIBLE);
			del.setVisibility(city.getState() == OfflineMapStatus.SUCCESS ? View.VISIBLE : View.GONE);
			down.setTag(city);
			del.setTag(city);
			down.setOnClickListener(OfflineMapActivity.this);
			del.setOnClickListener(OfflineMapActivity.this);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}
}
