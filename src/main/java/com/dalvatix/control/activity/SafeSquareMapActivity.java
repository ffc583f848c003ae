/*
 * Lets the user place a circular zone on an AMap map by tapping it or picking a search result,
 * size it with a seek bar, name it, and submit it to the server. The fields latitude, longitude,
 * radius, name and memo hold the zone being edited. Each change to center or radius goes through
 * resetRound, which moves the drawn circle and starts an asynchronous reverse geocode. When that
 * lookup returns, onRegeocodeSearched recenters the camera and stores the found address in memo.
 * The save button posts all fields, and a reply code of "1" closes the screen.
 */
package com.dalvatix.control.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.BaseActivity.DataCallback;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.model.parser.SafeSquareParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.AMapUtil;
import com.dalvatix.utils.ToastUtil;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import java.util.HashMap;

public class SafeSquareMapActivity extends BaseActivity implements 
OnMapClickListener, OnSeekBarChangeListener, OnGeocodeSearchListener{
	private AMap aMap;
    private MapView mapView;
	private Circle circle;
	private GeocodeSearch geocoderSearch;
    private LinearLayout ll_save;
    private LinearLayout ll_name;
    private LinearLayout ll_title_right_button;
    
    private TextView comment_title_tv;
    private ImageView iv_right_button;
    
    private TextView tv_location;
    private TextView tv_radius;
    private TextView tv_name;
    
    private SeekBar sb_radius;

    /**
     * Boxed coordinates of the zone center. They are set from intent extras, map taps or search
     * results, and read by resetRound and postInfo.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Address text for the zone: the intent's value at first, then the formatted address from each
     * successful reverse geocode. It is sent as the "memo" parameter.
     */
    private String memo;
    private String name;
    /**
     * Stays an empty string unless the intent carries an "id" extra, and is always sent as the
     * "id" request parameter.
     */
    private String id = "";
    /**
     * Zone radius in meters. The seek bar maps progress 0..700 to 300..1000, so progress 200 gives
     * 500 m.
     */
    private int radius = 300;
    
    /**
     * Request code for the search screen, matched in onActivityResult.
     */
    private int SHOW_SEARCH = 10;
    
    private static final int MAX_PROGRESS = 700;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.safe_square_map_layout);
		MychildrenApplication.getInstance().addActivity(this);
		
        mapView = findViewById(R.id.map);
        // The map view has to be created here before init calls getMap on it.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        init();
        aMap.setOnMapClickListener(this);
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        
    	Intent intent = getIntent();
    	// Extras are read only when "id" is present, and all numeric ones arrive as strings. A
    	// non-numeric latitude, longitude or radius throws NumberFormatException while parsing.
    	if(intent.getStringExtra("id") != null){
    		id = intent.getStringExtra("id");
    		latitude = new Double(intent.getStringExtra("latitude"));
    		longitude = new Double(intent.getStringExtra("longitude"));
    		name = intent.getStringExtra("name");
    		memo = intent.getStringExtra("memo");
    		radius = new Integer(intent.getStringExtra("radius")).intValue();
    	}
    	sb_radius = findViewById(R.id.sb_radius);
    	sb_radius.setMax(MAX_PROGRESS);
    	sb_radius.setOnSeekBarChangeListener(seekListener);
    	// The circle must exist before resetRound, which does nothing while circle is null.
    	circle = aMap.addCircle(new CircleOptions()
		.center(new LatLng(latitude.doubleValue(),longitude.doubleValue())).radius(radius)
		.strokeColor(getResources().getColor(R.color.green))
		.fillColor(getResources().getColor(R.color.transgreen)).strokeWidth(1));
    	
    	// Starts the first reverse geocode. Its result replaces the memo from the intent once it
    	// arrives.
    	resetRound();
    	
    	comment_title_tv = findViewById(R.id.comment_title_tv);
		comment_title_tv.setText("编辑安全区域");
		
		ll_title_right_button = findViewById(R.id.ll_title_right_button);
		ll_title_right_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(SafeSquareMapActivity.this, SafeSquareSearchActivity.class);
				startActivityForResult(intent, SHOW_SEARCH);
			}
		});
		
		iv_right_button = findViewById(R.id.iv_right_button);
		iv_right_button.setImageResource(R.drawable.ic_titlebar_search);
		
		tv_location = findViewById(R.id.tv_location);
		if(memo != null){
			tv_location.setText(memo);
		}
		
		tv_name = findViewById(R.id.tv_name);
		if(name != null){
			tv_name.setText(name);
		}
		tv_radius = findViewById(R.id.tv_radius);
		tv_radius.setText(String.valueOf(radius));
		
		ll_save = findViewById(R.id.ll_save);
		ll_name = findViewById(R.id.ll_name);
		
		ll_save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				postInfo();
			}
		});
		
		ll_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showNameDialog();
			}
		});
		
		// Turns the radius back into progress, e.g. 450 m becomes 150. If that differs from the
		// current progress, seekListener fires, updating the label and calling resetRound again.
		sb_radius.setProgress(radius-300);
    }
    
    /**
     * Applies the current radius and center to the circle, then queues a reverse geocode for the
     * new center. Every path that changes the zone calls this afterward.
     */
    private void resetRound(){
    	if(circle != null){
    		circle.setRadius(radius);
    		circle.setCenter(new LatLng(latitude.doubleValue(),longitude.doubleValue()));
    		toAddress(new LatLonPoint(latitude, longitude));
    	}
    }
	
   
    /**
	 * 提交信息
	 */
	protected void postInfo() {
		// Builds the save request from the current fields. The reply goes to callback, which
		// closes the screen only on success code "1".
		RequestVo vo = new RequestVo();
		vo.requestUrl = "/safe/setsquare";
		vo.context = this.context;
		vo.jsonParser = new SafeSquareParser();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("v", Util.getVersion(this));
		map.put("uuid", Util.getUuid(this));
		map.put("watchid",Util.getWid(this));
		map.put("id", id);
		map.put("name", name);
		map.put("longitude", longitude.toString());
		map.put("latitude", latitude.toString());
		map.put("radius", String.valueOf(radius));
		map.put("memo", memo);
		vo.requestDataMap = map;
		super.getDataFromServer(vo, callback, true);
	}
    
    /**
     * 初始化AMap对象
     */
    private void init() {
        // Fetches the map only once, so repeated calls keep the same AMap instance.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
    }


    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }


	@Override
	public void onClick(View v) {
		
	}


	@Override
	protected void onClickEvent(View view) {
		
	}


	@Override
	protected void findViewById() {
		
	}


	@Override
	protected void loadViewLayout() {
		
	}


	@Override
	protected void processLogic() {
		
	}


	@Override
	protected void setListener() {
		
	}
	
	/**
	 * Takes a View so it can serve as a click handler, and delegates to back().
	 */
	public void back(View v) {
	      back();
	}
	/*
	   * 回退事件监听
	   */
    @Override
    protected void back() {
    	super.back();
    	finish();
    }

	@Override
	public void onMapClick(LatLng point) {
		// A tap moves only the center; the radius is kept.
		this.latitude = point.latitude;
		this.longitude = point.longitude;
		resetRound();
		
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		radius = progress+300;
		resetRound();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		
	}
	
	/**
	 * 响应逆地理编码
	 */
	public void toAddress(LatLonPoint latLonPoint) {
		
		// The lookup result arrives later in onRegeocodeSearched on this activity, which is the
		// listener registered in onCreate.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500F,GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
	    geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
		
	}


	/**
	 * rCode 0 means success, and 27 and 32 show network and key error messages. Any other code is
	 * appended to a generic error text.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				// Centers on the latitude and longitude fields as they are when the reply arrives,
				// not on the point that was queried. A tap made while a lookup is pending moves
				// the camera to the newer point.
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						AMapUtil.convertToLatLng(new LatLonPoint(latitude, longitude)), 15));
				memo = result.getRegeocodeAddress().getFormatAddress();
				tv_location.setText(memo);
			} else {
				ToastUtil.show(SafeSquareMapActivity.this, R.string.no_result);
			}
		} else if (rCode == 27) {
			ToastUtil.show(SafeSquareMapActivity.this, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.show(SafeSquareMapActivity.this, R.string.error_key);
		} else {
			ToastUtil.show(SafeSquareMapActivity.this,
					getString(R.string.error_other) + rCode);
		}
		
	}
	
	/**
	 * The listener actually attached to the seek bar in onCreate. Each progress change updates the
	 * radius label and redraws the circle, e.g. progress 700 gives 1000 m.
	 */
	private OnSeekBarChangeListener seekListener = new OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			radius = progress+300;
			tv_radius.setText(String.valueOf(radius));
			resetRound();
		}
	};
	
	/**
	 * Offers preset names through six quick buttons that only fill the text field. The name
	 * changes only when OK is pressed; cancelling or tapping outside leaves it as it was.
	 */
	private void showNameDialog() {

		final View dialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_input_quick, null);

		TextView tv_title = dialogView.findViewById(R.id.title_tv);
		final EditText ev_value = dialogView.findViewById(R.id.ev_value);
		TextView tv_ok = dialogView.findViewById(R.id.tv_ok);
		TextView tv_cancel = dialogView.findViewById(R.id.tv_cancel);
		tv_title.setText("区域名称");
		
		LinearLayout ll_quick1 = dialogView.findViewById(R.id.ll_quick1);
		ll_quick1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ev_value.setText("家");
			}
		});
		
		LinearLayout ll_quick2 = dialogView.findViewById(R.id.ll_quick2);
		ll_quick2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ev_value.setText("奶奶家");
			}
		});
		
		LinearLayout ll_quick3 = dialogView.findViewById(R.id.ll_quick3);
		ll_quick3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ev_value.setText("姥姥家");
			}
		});
		
		LinearLayout ll_quick4 = dialogView.findViewById(R.id.ll_quick4);
		ll_quick4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ev_value.setText("学校");
			}
		});
		
		LinearLayout ll_quick5 = dialogView.findViewById(R.id.ll_quick5);
		ll_quick5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ev_value.setText("补习班");
			}
		});
		
		LinearLayout ll_quick6 = dialogView.findViewById(R.id.ll_quick6);
		ll_quick6.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ev_value.setText("老师家");
			}
		});

		// The dialog holds the inflated custom view instead of builder buttons, so OK and Cancel
		// are plain text views wired below.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		
		dialog.setCanceledOnTouchOutside(true);
		dialog.setView(dialogView);
		dialog.show();
		Window window = dialog.getWindow();
	    // Fixes the dialog width at 300 dp, converted to pixels for this device, while the height
	    // follows the content.
	    window.setLayout(Util.dip2px(this, 300), LayoutParams.WRAP_CONTENT);

		tv_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Accepts any text, including an empty string, as the new name.
				name = ev_value.getText().toString();
				tv_name.setText(name);
				dialog.dismiss();
			}
		});

		tv_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	private DataCallback<HashMap<String, Object>> callback = new DataCallback<HashMap<String, Object>>() {

		@Override
		public void processData(HashMap<String, Object> returnObj,
				boolean isSuccess) {
			// The server code is expected to be a String, so the cast fails if it is some other
			// type.
			String code = (String) returnObj.get("code");
			
			// On any other code the screen stays open and nothing more happens here.
			if (code != null && "1".equals(code)) {
				finish();
			}
		}
	};
	
	
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		// Latitude and longitude are replaced independently, each only when its extra is present.
		// resetRound runs even when data is null, which looks up the unchanged point again.
		if(reqCode==SHOW_SEARCH){
			if(data != null && data.getStringExtra("latitude") != null){
				latitude = new Double(data.getStringExtra("latitude"));
			}
			
			if(data != null && data.getStringExtra("longitude") != null){
				longitude = new Double(data.getStringExtra("longitude"));
			}
			resetRound();
			
		}
		
	}
}
