package com.dalvatix.control.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.model.bean.MapBean;
import com.dratavan.R;

/**
 * One message's place on the map, with its type's name, time and text.
 */
public class MessageMapActivity extends BaseActivity {
	private MapView mapView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapView.onCreate(savedInstanceState);
		AMap aMap = mapView.getMap();
		LatLng latLng = new LatLng(Double.valueOf(getIntent().getStringExtra("latitude")),
				Double.valueOf(getIntent().getStringExtra("longitude")));
		aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.9f)
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)))
				.setPosition(latLng);
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onClickEvent(View v) {

	}

	@Override
	protected void findViewById() {
		mapView = findViewById(R.id.map);
		((TextView) findViewById(R.id.comment_title_tv)).setText("消息位置");
		((TextView) findViewById(R.id.tv_type)).setText(MapBean.msgMap.get(getIntent().getStringExtra("type")));
		((TextView) findViewById(R.id.tv_time)).setText(getIntent().getStringExtra("time"));
		((TextView) findViewById(R.id.tv_location)).setText(getIntent().getStringExtra("location"));
		((TextView) findViewById(R.id.tv_desc)).setText(getIntent().getStringExtra("desc"));
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.message_map_layout);
		MychildrenApplication.getInstance().addActivity(this);
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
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
