/*
 * Shows one day's location history for a watch on an AMap map and reports where and when each
 * point was recorded. onCreate sets up the map view, init gets the map and registers the
 * marker-click and reverse-geocode listeners, and initData requests "/loc/list" for selectDate.
 * init_callback hands the points to setUpMap, which draws one red marker per point, records marker
 * id to point in mapBean, draws a green polyline and reverse-geocodes the first point. A marker
 * click swaps the marker's icon for an image fetched from url, draws a 400 m circle, geocodes the
 * marker's position and shows its time and locating type. latLonPoint and status are shared with
 * onRegeocodeSearched, which centres on latLonPoint and only writes the address once status has
 * left "1".
 */
package com.dalvatix.control.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.model.bean.PathBean;
import com.dalvatix.model.engine.MainEngine;
import com.dalvatix.model.parser.ListParser;
import com.dalvatix.model.parser.PathParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.AMapUtil;
import com.dalvatix.utils.ToastUtil;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryPathActivity extends Activity implements
		AMap.OnMarkerClickListener, GeocodeSearch.OnGeocodeSearchListener {
	/**
	 * Fetched once from mapView in init; every later map call relies on init having run first.
	 */
	private AMap aMap;
	private MapView mapView;
	private List<PathBean> list;
	private GeocodeSearch geocoderSearch;
	/**
	 * Only ever true in the shown code, so setUpMap always draws the polyline.
	 */
	boolean line_status = true;
	/**
	 * Last point sent to getAddress; onRegeocodeSearched centres the camera on this field rather
	 * than on the result, so it must be set before each geocode request, as setUpMap and
	 * onMarkerClick do.
	 */
	LatLonPoint latLonPoint = new LatLonPoint(39.90865, 116.39751);
	private TextView path_tv;
	/**
	 * Image address from the "/loc/list" response; when null or empty, clicked markers keep the
	 * default red icon.
	 */
	String url;
	private TextView comment_title_tv;
	private TextView tv_time;
	private TextView path_tv1;
	/**
	 * Filled in setUpMap and read in onMarkerClick to find the point behind a clicked marker.
	 */
	private Map<String, PathBean> mapBean = new HashMap<String, PathBean>();
	private String selectDate;

	protected void findViewById() {
		comment_title_tv = this.findViewById(R.id.comment_title_tv);
		path_tv = this.findViewById(R.id.path_tv);
		comment_title_tv.setText("宝贝足迹");
		tv_time = this.findViewById(R.id.tv_time);
		path_tv1 = this.findViewById(R.id.path_tv1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.historypath);
		MychildrenApplication.getInstance().addActivity(this);
		// Sent unchanged as the "date" parameter of the history request; null if the intent
		// carries no such extra.
		selectDate = this.getIntent().getStringExtra("selectDate");
		getSharedPreferences("children", Context.MODE_PRIVATE);
		mapView = findViewById(R.id.map);
		// The MapView lifecycle has to be forwarded, starting here and continuing in onResume,
		// onPause, onSaveInstanceState and onDestroy, before init calls getMap.
		mapView.onCreate(savedInstanceState);
		findViewById();
		init();
	}

	/**
	 * 初始化事件
	 */
	private void initData() {
		RequestVo info_vo = new RequestVo();
		info_vo.requestUrl = "/loc/list";
		info_vo.context = this;
		info_vo.jsonParser = new PathParser();
		info_vo.requestDataMap = new HashMap<>();
		info_vo.requestDataMap.put("v", Util.getVersion(this));
		info_vo.requestDataMap.put("uuid", Util.getUuid(this));
		info_vo.requestDataMap.put("watchid", Util.getWid(this));
		info_vo.requestDataMap.put("date", selectDate);
		MainEngine.getInstance().getDatas(info_vo, init_callback, false);
	}

	MainEngine.MyICallBack<HashMap<String, Object>> init_callback = new MainEngine.MyICallBack<HashMap<String, Object>>() {

		@Override
		public void onTaskFinish(HashMap<String, Object> returnObj) {
			// If the list is null or empty nothing is drawn and no geocode runs, so the map keeps
			// its initial view.
			list = (List<PathBean>) returnObj.get("array");
			url = (String) returnObj.get("url");
			if (list != null && list.size() != 0) {
				setUpMap(list);
			}
		}
	};
	MainEngine.MyICallBack<HashMap<String, Object>> bitmap_callback = new MainEngine.MyICallBack<HashMap<String, Object>>() {

		@Override
		public void onTaskFinish(HashMap<String, Object> returnObj) {
			// The marker travels with the request, so the icon lands on the marker that was
			// clicked even if another has been clicked since; a null bitmap leaves the icon
			// unchanged.
			Marker marker = (Marker) returnObj.get("marker");
			Bitmap bitmap = (Bitmap) returnObj.get("bitmap");
			if (bitmap != null)
				runOnUiThread(() -> marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap)));
		}
	};

	public void back(View view) {
		finish();
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setOnMarkerClickListener(this);
		}
		aMap.getUiSettings().setScaleControlsEnabled(true);
		// Created before initData so that the geocode started from setUpMap already has its
		// listener.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		initData();
	}

	/**
	 * 设置一些amap的属性
	 * 
	 */
	private void setUpMap(List<PathBean> list) {
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		aMap.setMapTextZIndex(15);
		PolylineOptions polylineOptions = new PolylineOptions();
		for (int i = 0; i < list.size(); i++) {
			PathBean bean = list.get(i);
			// Latitude and longitude strings are parsed with Float.valueOf; a non-numeric string
			// throws NumberFormatException and stops the drawing.
			polylineOptions.add(new LatLng(Float.valueOf(bean.getLatitude()),
					Float.valueOf(bean.getLongitude())));
			LatLonPoint latLonPoint = new LatLonPoint(Float.valueOf(bean
					.getLatitude()), Float.valueOf(bean.getLongitude()));
			// Anchor 0.5, 0.9 puts the coordinate at the horizontal centre, 90% of the way down
			// the icon.
			MarkerOptions markerOptions = new MarkerOptions().anchor(0.5f, 0.9f).icon(
					BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
			Marker marker = aMap.addMarker(markerOptions);
			marker.setPosition(AMapUtil.convertToLatLng(latLonPoint));
			// Keyed by marker id because onMarkerClick receives only the Marker.
			mapBean.put(marker.getId(), bean);
		}

		if (line_status) {
			polylineOptions.geodesic(true).width(5)
					.color(getResources().getColor(R.color.green));
			aMap.addPolyline(polylineOptions);
		}
		// First point in list order; status is still "1" here, so its reply only moves the camera
		// and leaves path_tv untouched.
		latLonPoint = new LatLonPoint(Float.valueOf(list.get(0).getLatitude()),
				Float.valueOf(list.get(0).getLongitude()));
		getAddress(latLonPoint);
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

	Marker clickedMarker;
	Circle highlightCircle;
	/**
	 * "1" until the first marker click, then "2" for the rest of the activity's life.
	 */
	String status = "1";

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Only the previously clicked marker gets its icon reset; clickedMarker holds one marker at a
		// time.
		if (clickedMarker != null) {
			// Only one clicked marker is tracked, so only the previous one is reset to red.
			clickedMarker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
		}
		if (!TextUtils.isEmpty(url))
			initBitmap(url, marker);
		clickedMarker = marker;
		status = "2";
		latLonPoint = new LatLonPoint(marker.getPosition().latitude,
				marker.getPosition().longitude);
		getAddress(latLonPoint);
		addCircle(marker);

		// Time and type are shown only when the point has a time; a type other than "1" or "2"
		// leaves path_tv1 showing its previous text.
		PathBean pathBean = mapBean.get(marker.getId());
		if (pathBean != null && pathBean.getTime() != null) {
			tv_time.setText(pathBean.getTime());
			if ("1".equals(pathBean.getType())) {
				path_tv1.setText("采用GPS定位");
			}
			if ("2".equals(pathBean.getType())) {
				path_tv1.setText("采用网络定位");
			}
		}
		// Returning false leaves the click unconsumed, so AMap's default marker-click handling
		// still runs.
		return false;
	}

	/**
	 * The image is loaded by MainEngine.getBitmap, which passes the marker back to
	 * bitmap_callback.
	 */
	private void initBitmap(String url, Marker marker) {
		RequestVo info_vo = new RequestVo();
		info_vo.requestUrl = "/watch/list";
		info_vo.context = this;
		info_vo.jsonParser = new ListParser();
		info_vo.requestDataMap = new HashMap<>();
		info_vo.requestDataMap.put("v", Util.getVersion(this));
		info_vo.requestDataMap.put("uuid", Util.getUuid(this));
		MainEngine.getInstance().getBitmap(this, url, bitmap_callback, marker);
	}

	private void addCircle(Marker marker) {
		// Keeps at most one highlight circle on the map.
		if (highlightCircle != null) {
			highlightCircle.remove();
		}
		highlightCircle = aMap.addCircle(new CircleOptions()
				.center(new LatLng(marker.getPosition().latitude, marker
						.getPosition().longitude))
				.radius(400).strokeColor(Color.GREEN)
				.fillColor(getResources().getColor(R.color.transgreen))
				.strokeWidth(3));
	}

	/**
	 * 响应逆地理编码
	 */
	public void getAddress(LatLonPoint latLonPoint) {
		// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是gps原生坐标系
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);
		// Asynchronous; the reply arrives in onRegeocodeSearched.
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	/**
	 * 地理编码查询回调
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	private String addressName;

	/**
	 * 逆地理编码回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// 0 is success and 27 and 32 get their own messages; any other code is appended to the
		// generic message, e.g. 30 shows error_other followed by "30".
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				// E.g. a formatted address A becomes "A附近".
				addressName = result.getRegeocodeAddress().getFormatAddress()
						+ "附近";
				aMap.animateCamera(CameraUpdateFactory
						.newLatLngZoom(
								AMapUtil.convertToLatLng(latLonPoint), 15));
				if (!status.equals("1")) {
					path_tv.setText(addressName);
				}
			} else {
				ToastUtil.show(HistoryPathActivity.this, R.string.no_result);
			}
		} else if (rCode == 27) {
			ToastUtil.show(HistoryPathActivity.this, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.show(HistoryPathActivity.this, R.string.error_key);
		} else {
			ToastUtil.show(HistoryPathActivity.this,
					getString(R.string.error_other) + rCode);
		}
	}
}
