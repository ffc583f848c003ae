/*
 * Runs the home screen for the selected watch: a map with a marker and a pulsing circle at the
 * watch's last position, a gallery of bound watches, a slide-up panel of message cards and stats,
 * a left sliding menu, and a web view whose script can open OperateActivity. Each request is built
 * as a RequestVo and sent through MainEngine. Each MyICallBack reply becomes a Message for one of
 * several Handlers, and those Handlers do the view work on the main thread. The chosen watch is
 * written to the "children" preferences, and most requests take their watch id from Util.getWid,
 * so a gallery selection changes what later requests target. A location reply sets latLonPoint and
 * starts reverse geocoding, and the geocode reply then moves the camera, marker and circle.
 * Separate Timers run the five-minute location poll, the circle's breathing, the 30-second
 * relocate lock and the back-press countdown.
 */
package com.dalvatix.control.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dalvatix.control.adapter.WatchAdapter;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.control.db.Watch;
import com.dalvatix.control.db.WatchDAO;
import com.dalvatix.control.view.RenewMsgDialog;
import com.dalvatix.control.view.UpdateDialog;
import com.dalvatix.control.view.UpdateDialog.OnUpdateClickListener;
import com.dalvatix.model.bean.IndexBean;
import com.dalvatix.model.bean.LocationBean;
import com.dalvatix.model.bean.Operate;
import com.dalvatix.model.bean.UpdateBean;
import com.dalvatix.model.bean.WatchBean;
import com.dalvatix.model.engine.MainEngine;
import com.dalvatix.model.engine.MainEngine.MyICallBack;
import com.dalvatix.model.parser.CommonParser;
import com.dalvatix.model.parser.IndexParser;
import com.dalvatix.model.parser.ListParser;
import com.dalvatix.model.parser.LocationParser;
import com.dalvatix.model.parser.LoginParser;
import com.dalvatix.model.parser.QuietParser;
import com.dalvatix.model.parser.UpdateParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.AMapUtil;
import com.dalvatix.utils.Configs;
import com.dalvatix.utils.DownLoadDateManager;
import com.dalvatix.utils.Log;
import com.dalvatix.utils.NetUtil;
import com.dalvatix.utils.PreferencesUtils;
import com.dalvatix.utils.ToastUtil;
import com.dalvatix.utils.Util;
import com.igexin.sdk.PushManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnCloseListener;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;
import com.dratavan.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnTouchListener and OnGestureListener so touches on the bottom panel reach onFling
 * through detector, and OnGeocodeSearchListener so reverse-geocode replies arrive in
 * onRegeocodeSearched.
 */
@SuppressLint("JavascriptInterface")
public class MainActivity extends SlidingActivity implements OnGeocodeSearchListener, OnTouchListener, OnGestureListener{

    /**
     * Display size in pixels, read in onCreate before findView runs; findView, onFling and the
     * toggle button derive every panel height, margin and fly distance from these two values.
     */
    int screenWidth;
    int screenHeight;
	/**
	 * Horizontal picker over list, in which position 0 and position list.size()-1 are empty
	 * placeholder entries rather than watches.
	 */
	private Gallery gallery;
	private ImageView iv_online_service;
	private LinearLayout ll_move,ll_move_,ll_location1,ll_location2;
	private ImageView show_hide_iv;
	private LinearLayout ll_main,home_more_ll,ll_show1,ll_show2,ll_show3,ll_show4,ll_botm1,ll_botm2,ll_botm_contain;
	private LinearLayout ll_move33,ll_move33_,ll_move2,ll_move2_,ll_move1,ll_move1_;
	private ScrollView scroll;
	private LinearLayout main_bot;
	private TextView tv_location;
	/**
	 * Operator of the selected watch, taken from each location reply and passed to MealActivity;
	 * it stays 1 until the first reply arrives.
	 */
	private int telecomsOperator=1;
	/**
	 * Point used for the camera, the marker and the circle; handler case 1 replaces it before
	 * calling getAddress, and move and onRegeocodeSearched read it back.
	 */
	LatLonPoint latLonPoint = new LatLonPoint(39.90865, 116.39751);
    /**
     * Created in init with this activity as its listener, so results come back through
     * onGeocodeSearched and onRegeocodeSearched.
     */
    private GeocodeSearch geocoderSearch;
    /**
     * Gate for the five-minute poll in startLocationPoll: it is cleared when a poll starts and set again by
     * initinfo_callback and init_callback, so at most one location request is in flight from the
     * timer.
     */
    boolean can_status = true;
    /**
     * True while the panel is lowered. onFling raises the panel only when this is true and lowers
     * it only when it is false, and startPanelAnimation's end listener reads it to pick the final
     * margin.
     */
    private boolean can_up = true;
    
    /**
     * The single circle on the map; addCircle removes the old one before adding a new one, and the
     * breath timer resizes it in place.
     */
    Circle circle;
    /**
     * Starts at 400 and is changed on every breath tick by the current step times 5, so it swings
     * around this starting value.
     */
    private int radius = 400;
    /**
     * Saved gallery index, stored per account uuid; it is moved off 0 because 0 is a placeholder.
     */
    private int selectedPosition ;
    /**
     * Zero until the first selection event, which only restores selectedPosition; every later
     * event is treated as the user's choice.
     */
    private int selectionCount;
    private AMap aMap;
    private MapView mapView;
    /**
     * Fed every touch on the bottom panel by onTouch; of its callbacks, only onFling acts.
     */
    private GestureDetector detector = new GestureDetector(this);
    
	/**
	 * Created once in onCreate, kept here so that onDestroy can unregister the same object.
	 */
	BroadcastReceiver refreshReceiver=null;
	
    private LinearLayout home_mask,home_time_ll;
    private RelativeLayout home_time_rel;
    /**
     * Message cards from the last successful /msg/index reply; cleared whenever the selected watch
     * changes, and drawn by handler case 11.
     */
    ArrayList<IndexBean> array;
    boolean isCreate = true;
    
    /**
     * Runs with JavaScript on and exposes DemoJavaScriptInterface under the name TBJY; onDestroy
     * destroys it.
     */
    WebView webView;
    
    /**
     * Receives the page's script calls on the main thread, where the activity start happens; what
     * 0 carries an Operate, which is put in the extras as a Parcelable under "operate".
     */
    private Handler jsHandler = new Handler(){
    	public void handleMessage(Message msg) {
    		switch(msg.what) {
    		case 0:
    			Intent intent = new Intent(MainActivity.this,OperateActivity.class);
    			Bundle bundle = new Bundle();
    			bundle.putParcelable("operate", (Operate)msg.obj);
    			intent.putExtras(bundle);
    			startActivity(intent);
    			break;
    		}
    	}
    };
    
	final class DemoJavaScriptInterface {
        
        
        /**
         * Returns the same name the object is registered under in findView.
         */
        public String toString() {
            return "TBJY";
        }

        /**
         * Called from JavaScript off the UI thread; the data is handed to jsHandler.
         */
        @JavascriptInterface
        public void interceptUrl(String url, String title, String details, String iconurl) {
        	Message msg = new Message();
        	msg.what = 0;
        	msg.obj = new Operate(url, title, details, iconurl);
        	jsHandler.sendMessage(msg);
        }

    }

	/**
	 * Order matters here: the no-title feature must be requested before setContentView, the map
	 * view's onCreate must run before init reads its map, and the screen size must be read before
	 * findView positions views with it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		// Sends a login request only when the launching intent sets isLogin; if it fails,
		// loginHandler opens LoginActivity and finishes this activity.
		verifyLogin();
		
        MychildrenApplication.getInstance().addActivity(this); // 添加Activity到堆栈
        // The ternary creates the receiver only when the field is null and stores it, so onDestroy
        // unregisters the same object; each broadcast runs refresh.
        registerReceiver(refreshReceiver==null?refreshReceiver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				refresh();
			}
		}:refreshReceiver, new IntentFilter("com.chilerenwith.refresh.main"));
		
        PushManager.getInstance().initialize(this.getApplicationContext());
        setBehindContentView(R.layout.left_menu);
        
        /**
         * 侧滑菜单
         */
		SlidingMenu menu = getSlidingMenu();
        menu.setMode(SlidingMenu.LEFT);
        // TOUCHMODE_NONE stops swipes on the content from opening the menu, so it opens only
        // through showLeftMenu.
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        menu.setBehindWidth(Util.dip2px(this, 300));
        menu.setFadeDegree(0.35f);
        // Hides the dimming mask that showLeftMenu made visible, whichever way the menu was
        // closed.
        menu.setOnCloseListener(new OnCloseListener() {
			
			@Override
			public void onClose() {
				
				home_mask.setVisibility(View.GONE);
			}
		});
        
		mapView = findViewById(R.id.map);
		// Forwards the lifecycle to the MapView; onResume, onPause, onSaveInstanceState and
		// onDestroy forward the rest.
		mapView.onCreate(savedInstanceState);
		init();
		
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// Pixel size of the default display, used as the base of every layout offset computed in
		// findView and the gesture animations.
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		
		findView();
        
        // Starts the 200 ms timer that animates the circle radius until onDestroy cancels it.
        startBreath();
        // Checks for an app update; update_callback shows UpdateDialog only when the reply carries
        // an UpdateBean.
        update();
        
        // Loads the bound watches; if none come back, the user is sent to OpenWatchActivity and
        // this activity finishes.
        initUserList();
	}
	
	/**
	 * Fills list from the local watch cache and wraps it in the two empty placeholder entries the
	 * gallery expects at each end.
	 */
	private void initWatchBeans() {
		list = WatchDAO.getInstance(this).query();
		list.add(0, new WatchBean());
		list.add(new WatchBean());
	}
	
	/**
	 * Wires the web view, gallery, panel and overlay controls and places the floating views by
	 * screen size, so screenWidth and screenHeight must already be set.
	 */
	private void findView(){
		
		webView = this.findViewById(R.id.webView);  
		WebSettings webSettings = webView.getSettings(); 
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		// JavaScript must be on for the page to call the TBJY bridge; LOAD_NO_CACHE makes each
		// load fetch from the network.
		webSettings.setJavaScriptEnabled(true); 
		webSettings.setSupportZoom(false); 
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); 
		webView.addJavascriptInterface(new DemoJavaScriptInterface(), "TBJY");
	    webView.setWebChromeClient(new WebChromeClient()); 
	    // The page loads only if a network is present when the activity is created; nothing in
	    // this class loads it again later.
	    if(NetUtil.hasNetwork(this))  
	    	webView.loadUrl("https://slides.example/slide/index_android.html"); 
		
		iv_online_service = findViewById(R.id.iv_online_service);
        iv_online_service.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this,OnlineServiceActivity.class));
			}
		});
		
		main_bot = findViewById(R.id.main_bot);
		ll_move = findViewById(R.id.ll_move);
		ll_move1 = findViewById(R.id.ll_move1);
		ll_move2 = findViewById(R.id.ll_move2);
		ll_move33 = findViewById(R.id.ll_move33);
		ll_move33_ = findViewById(R.id.ll_move33_);
		ll_move_ = findViewById(R.id.ll_move_);
		ll_move1_ = findViewById(R.id.ll_move1_);
		ll_move2_ = findViewById(R.id.ll_move2_);
		
		ll_show1 = findViewById(R.id.ll_show1);
		ll_show2 = findViewById(R.id.ll_show2);		
		ll_show3 = findViewById(R.id.ll_show3);		
		ll_show4 = findViewById(R.id.ll_show4);		
		ll_botm1 = findViewById(R.id.ll_botm1);		
		ll_botm2 = findViewById(R.id.ll_botm2);		
		
		
		home_load_iv = findViewById(R.id.home_load_iv);
		home_time_ll = findViewById(R.id.home_time_ll);
		ll_location1 = findViewById(R.id.ll_location1);
		ll_location2 = findViewById(R.id.ll_location2);
		home_more_ll = findViewById(R.id.home_more_ll);
		ll_main = findViewById(R.id.ll_main);
		home_time_rel = findViewById(R.id.home_time_rel);
		
		home_mask = findViewById(R.id.home_mask);
		
		tv_location = findViewById(R.id.tv_location);
		gallery = findViewById(R.id.gallery);
		// The adapter starts empty; init_user_list fills it later through userListHandler.
		adapter = new WatchAdapter(this);
		gallery.setAdapter(adapter);
		
		SharedPreferences sp = getSharedPreferences("children", MODE_PRIVATE);
		// The saved index is keyed by the account's uuid, so each account keeps its own selection;
		// a saved 0, or no saved value, becomes 1 because 0 is the left placeholder.
		selectedPosition = sp.getInt(Util.getUuid(MainActivity.this), 0);
		if(selectedPosition==0) selectedPosition++;
		
		
		gallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The two end entries are placeholders for adding a watch and open
				// OpenWatchActivity; a tap on a real watch opens MyChildrenActivity.
				if(position==0 || position ==list.size()-1)   {
				Intent intent = new Intent(MainActivity.this,OpenWatchActivity.class);
				startActivity(intent);
				}else {
				mychildren();
				}
			}
		});
		
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				SharedPreferences sp = getSharedPreferences("children",MODE_PRIVATE);
				SharedPreferences.Editor et = sp.edit();
				// The first event after layout restores the saved watch instead of using position.
				// Real watches occupy 1 to list.size()-2, so a saved index past that falls back to
				// 1; for example, two watches give a list size of 4, and a saved 3 is greater than
				// 2, so index 1 is used. No request is sent in this branch.
				if(selectionCount==0) {
					if(list.size()-2 < selectedPosition) selectedPosition = 1 ;
					gallery.setSelection(selectedPosition);
					adapter.setSelectItem(selectedPosition);
					// Stores the chosen watch's id, mobile and role along with the index; commit
					// writes synchronously, before any request below is built.
					et.putString("wid", list.get(selectedPosition).getWatchid());
					et.putString("mobile", list.get(selectedPosition).getMobile());
					et.putInt(Util.getUuid(MainActivity.this), selectedPosition);
					et.putString("role", list.get(selectedPosition).getRole());
					et.commit();
					selectionCount++;
					if(array != null) {
						array.clear();
					}
					// Stats are blanked with the cards so that values from the previous watch are
					// not shown next to the new one.
					step = "";
					distance = "";
					protectday = "";
					power = "";
					
				}else {
				adapter.setSelectItem(position);
				// Placeholder positions only move the highlight; for a real watch the choice is
				// saved, then location and messages are requested, and the replies arrive in
				// init_callback and initinfo_callback.
				if(position != 0 &&  position !=list.size()-1 && position < list.size()-1) {
				et.putString("wid", list.get(position).getWatchid());
				et.putString("mobile", list.get(position).getMobile());
				et.putInt(Util.getUuid(MainActivity.this), position);
				et.putString("role", list.get(position).getRole());
				et.commit();
				
				init_childInfo();	
				if(array != null) {
					array.clear();
				}
				step = "";
				distance = "";
				protectday = "";
				power = "";
				init_info();
				}
				
				// A spinner started by a manual locate belongs to the previous watch, so it is
				// stopped; clearForbidden then allows an immediate locate of the new one.
				if(isCancelLocateAnimation) {
					cancelLocateAnimation();
					isCancelLocateAnimation = false;
				}
				clearForbidden();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		tv_name = findViewById(R.id.tv_name);
		step_tv = findViewById(R.id.step_tv);
		stance_tv = findViewById(R.id.stance_tv);
		day_tv = findViewById(R.id.day_tv);
		power_tv = findViewById(R.id.power_tv);
		
		ll_botm_contain = findViewById(R.id.ll_botm_contain);
		scroll = findViewById(R.id.scroll);
		
		show_hide_iv = findViewById(R.id.show_hide_iv);
		
		
		RelativeLayout.LayoutParams location2Params = new RelativeLayout.LayoutParams( android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Top margin puts ll_location2 124 dp above the two-thirds line; for example, a 1920 px
		// screen gives 1920/3*2 = 1280 px minus 124 dp.
		location2Params.setMargins(Util.dip2px(this, 9), screenHeight/3*2-Util.dip2px(this, 124), 0, 0);
		ll_location2.setLayoutParams(location2Params);
		
		RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams( android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		timeParams.setMargins(screenWidth-Util.dip2px(this, 70), screenHeight/3*2-Util.dip2px(this, 154), 0, 0);
		home_time_ll.setLayoutParams(timeParams);
		
		RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams( android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		moreParams.setMargins(screenWidth-Util.dip2px(this, 70), screenHeight/3*2-Util.dip2px(this, 55), 0, 0);
		home_more_ll.setLayoutParams(moreParams);
		
		RelativeLayout.LayoutParams location1Params = new RelativeLayout.LayoutParams( android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		// ll_location1 uses the halfway line instead, and startPanelAnimation shows it only while
		// the panel is raised.
		location1Params.setMargins(Util.dip2px(this, 9), screenHeight/2-Util.dip2px(this, 124), 0, 0);
		ll_location1.setLayoutParams(location1Params);
		
		// One 40 dp square LayoutParams object is shared by the toggle button and the four copy
		// views, so all five sit at the same spot near the right edge.
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams( Util.dip2px(this, 40), Util.dip2px(this, 40));
		buttonParams.setMargins(screenWidth-Util.dip2px(this, 50), screenHeight/2-Util.dip2px(this, 124), 0, 0);
		show_hide_iv.setLayoutParams(buttonParams);
		ll_move_.setLayoutParams(buttonParams);
		ll_move1_.setLayoutParams(buttonParams);
		ll_move2_.setLayoutParams(buttonParams);
		ll_move33_.setLayoutParams(buttonParams);
		
		// Lowers the raised panel: it hides the button and the scroll list, shows the summary
		// rows, resets can_up before the slide so the end listener picks the lowered margin, and
		// flies the four copy views back.
		show_hide_iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				show_hide_iv.setVisibility(View.GONE);
				scroll.setVisibility(View.GONE);
				ll_botm_contain.setVisibility(View.VISIBLE);
				can_up = true;
				startPanelAnimation(main_bot, 0.5f);
				startFlyBackAnimation(ll_move_, 0, ((-screenWidth/6)*5)+Util.dip2px(MainActivity.this, 34), 0, screenHeight/6+Util.dip2px(MainActivity.this, 46));
				startFlyBackAnimation(ll_move1_, 0, ((-screenWidth/2)+Util.dip2px(MainActivity.this, 34)), 0, screenHeight/6+Util.dip2px(MainActivity.this, 46));
				startFlyBackAnimation(ll_move2_, 0, ((-screenWidth/6)+Util.dip2px(MainActivity.this, 34)), 0, screenHeight/6+Util.dip2px(MainActivity.this, 46));
				startFlyBackAnimation(ll_move33_, 0, (-screenWidth/12 + Util.dip2px(MainActivity.this, 34)), 0, screenHeight/6+Util.dip2px(MainActivity.this, 46));
			}
		});
		
		// The panel is half the screen tall with a bottom margin of minus one sixth, so part of it
		// hangs below the screen while lowered; for 1920 px that is a 960 px height and a -320 px
		// margin, which startPanelAnimation later restores or clears.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( android.widget.LinearLayout.LayoutParams.MATCH_PARENT, screenHeight/2);
		params.setMargins(0, 0, 0, (-screenHeight/6));
		main_bot.setLayoutParams(params);
		// The panel hands every touch to onTouch, which feeds detector so that a fling can be
		// recognised.
		main_bot.setOnTouchListener(this);
		main_bot.setLongClickable(true);
		detector.setIsLongpressEnabled(true);
		
	}
	
	/**
	 * The marker is created only on the first call, when aMap is still null, so later calls reuse
	 * it. When a network is present and a watch is stored, this only blanks the cached stats and
	 * sends no request.
	 */
	private void init(){
		if (aMap == null) {
			aMap = mapView.getMap();
			// Red default marker anchored at its centre; bitmap_callback later replaces its icon
			// with the watch's avatar.
			regeoMarker = aMap.addMarker(new MarkerOptions()
					.anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory
			        .defaultMarker(BitmapDescriptorFactory.HUE_RED)));
			aMap.getUiSettings().setLogoPosition(1);
		}
		aMap.getUiSettings().setScaleControlsEnabled(true);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        
		if (NetUtil.hasNetwork(this)) {
        	if(!TextUtils.isEmpty(Util.getWid(this))) {
        		if(array != null) {
					array.clear();
				}
        		step = "";
				distance = "";
				protectday = "";
				power = "";
        	}
        } else {
        	ToastUtil.show(this, "请检查网络");
        }
	}

	/**
	 * Static, so every instance of this activity shares it; after init_user_list or initWatchBeans
	 * fills it, entry 0 and the last entry are empty WatchBean placeholders around the real
	 * watches.
	 */
	private static List<WatchBean> list = new ArrayList<WatchBean>();
	/**
	 * Requests the account's watch list with version and uuid; init_user_list handles the reply.
	 */
	private void initUserList() {
		RequestVo info_vo = new RequestVo();
		info_vo.requestUrl = "/watch/list";
		info_vo.context = this;
		info_vo.jsonParser = new ListParser();
		info_vo.requestDataMap = new HashMap<String, String>();
		info_vo.requestDataMap.put("v", Util.getVersion(this));
		info_vo.requestDataMap.put("uuid", Util.getUuid(this));
		MainEngine.getInstance().getData(info_vo, init_user_list);
	}
	private WatchAdapter adapter;
	/**
	 * Applies the rebuilt list on the main thread, whichever thread delivered the callback.
	 */
	private Handler userListHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				adapter.setData(list);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * A null reply is ignored. An empty or missing list sends the user to OpenWatchActivity and
	 * finishes this activity. Otherwise the real watches are cached before the placeholders are
	 * added, so the cache never holds the empty entries.
	 */
	MyICallBack<HashMap<String, Object>> init_user_list = new MyICallBack<HashMap<String, Object>>() {
		@SuppressWarnings("unchecked")
		public void onTaskFinish(HashMap<String, Object> params) {
			if (params != null) {
				List<WatchBean> watches = (List<WatchBean>) params.get("array");
				if (watches != null && watches.size() > 0) {
					list.clear();
					// Capacity leaves room for the two placeholders added below.
					list = new ArrayList<WatchBean>(watches.size() + 2);
					list.addAll(watches);
					cacheWatchInfo(list);
					list.add(0, new WatchBean());
					list.add(new WatchBean());
					Message msg = new Message();
					msg.what = 1;
					userListHandler.sendMessage(msg);
				} else {
					Intent intent = new Intent(MainActivity.this, OpenWatchActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
				
			}
		};
	};
	
	/**
	 * First deletes cached watches whose id is absent from beans, then inserts one Watch row per
	 * bean, copying id, mobile, face URL, QR code URL, role and relationship.
	 */
	private void cacheWatchInfo(List<WatchBean> beans) {
		List<String> watchids = new ArrayList<>();
		for(WatchBean bean : beans) {
			watchids.add(bean.getWatchid());
		}
		WatchDAO.getInstance(this).removeNotCache(watchids);
		for(WatchBean bean : beans) {
			Watch watch = new Watch();
			watch.setWatchid(bean.getWatchid());
			watch.setMobile(bean.getMobile());
			watch.setFaceurl(bean.getFaceurl());
			watch.setQrcodeurl(bean.getQrcodeurl());
			watch.setRole(bean.getRole());
			watch.setRelationship(bean.getRelationship());
			Log.e("MainActivity", watch.toString());
			WatchDAO.getInstance(this).insert(watch);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Returning to this screen with a network and a stored watch restarts the poll, whose first
	 * run is immediate, clears the cards and stats, and reloads both messages and the watch list.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (NetUtil.hasNetwork(this)) {
        	if(!TextUtils.isEmpty(Util.getWid(this))) {
        		startLocationPoll();
        		if(array != null) {
					array.clear();
				}
        		step = "";
				distance = "";
				protectday = "";
				power = "";
        		init_info();
        		initUserList();
        	}
        } else {
        	ToastUtil.show(this, "请检查网络");
        }
		can_status = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels the five-minute poll; startLocationPoll recreates it only when one of the two fields is
		// null, so both are cleared.
		if(pollTask!=null) {
			pollTask.cancel();
			pollTask = null;
		}
		if(pollTimer!=null) {
			pollTimer.cancel();
			pollTimer = null;
		}

	}

	/**
	 * Shared by the zoom buttons, move and onRegeocodeSearched; zoom_add and zoom_jj step it by
	 * one with no limit applied here.
	 */
	int zoomLevel = 15;
	
	public void zoom_add(View v) {
		zoomLevel ++;
		aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
	}
	
	public void zoom_jj(View v) {
		zoomLevel --;
		aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
	}
	
	/**
	 * Recentres on latLonPoint, the last applied location, at the current zoom.
	 */
	public void move(View v) {
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(latLonPoint), zoomLevel));
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Analytics page and session tracking, paired with the matching calls in onPause.
        MobclickAgent.onPageStart("MainActivity");
        MobclickAgent.onResume(this);
        mapView.onResume();
    }
	
	String login_mobile = "";
	String login_password = "";
	boolean isLogin = false;
	
	/**
	 * Only when the intent sets isLogin: logs in again with the saved mobile and password, and
	 * adds the push client id when one is available. If either credential is empty, it goes
	 * straight to the failure path.
	 */
	private void verifyLogin() {
		isLogin = getIntent().getBooleanExtra("isLogin", false);
		if(isLogin) {
			ToastUtil.show(this, "登录中……");
			login_mobile = Configs.getLoginMobile(this);
			login_password = Configs.getLoginPassword(this);
			if(!"".equals(login_mobile) && !"".equals(login_password)) {
				RequestVo vo = new RequestVo();
				vo.requestUrl = "/reg/login";
				vo.context = this;
				vo.jsonParser = new LoginParser();
				vo.requestDataMap = new HashMap<String, String>();
				vo.requestDataMap.put("mobile", login_mobile);
				vo.requestDataMap.put("pwd", login_password);
				vo.requestDataMap.put("v", Util.getVersion(this));
				vo.requestDataMap.put("uuid", Util.getUuid(this));
				// Any exception from the push client is dropped, so the login request is still
				// sent, just without a clientid.
				try {
					String client_id = PushManager.getInstance().getClientid(getApplicationContext());
					if(client_id != null) {
						vo.requestDataMap.put("clientid", client_id);
					}
				} catch (Exception e) {
				}
				MainEngine.getInstance().getData(vo, loginCallback);
			} else {
				loginHandler.sendEmptyMessage(-1);
			}
		}
	}
	
	/**
	 * A null reply is ignored. A non-empty uuid counts as success: the uuid, account and watch id
	 * are saved under "children" and the credentials are stored again. Without a watch id, the
	 * user is sent to OpenWatchActivity. An empty uuid goes to the failure path.
	 */
	private MyICallBack<HashMap<String, Object>> loginCallback = new MyICallBack<HashMap<String, Object>>() {
		public void onTaskFinish(HashMap<String, Object> params) {
			if (params != null) {
				String uuid = (String) params.get("uuid");
				String watchid = (String) params.get("watchid");
				if (!TextUtils.isEmpty(uuid)) {
					loginHandler.sendEmptyMessage(0);
					SharedPreferences sp = getSharedPreferences("children", MODE_PRIVATE);
					SharedPreferences.Editor et = sp.edit();
					et.putString("uuid", uuid);
					et.putString("account", login_mobile);
					et.putString("wid", watchid);
					et.commit();
					Configs.setLoginAccount(MainActivity.this, login_mobile, login_password);
					if (TextUtils.isEmpty(watchid)) {
						Intent intent = new Intent(MainActivity.this, OpenWatchActivity.class);
						startActivity(intent);
						finish();
					}
				} else {
					loginHandler.sendEmptyMessage(-1);
				}
			}
		};
	};
	
	/**
	 * what -1 shows an error, opens LoginActivity and finishes this activity; what 0 only shows a
	 * success toast.
	 */
	private Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				ToastUtil.show(MainActivity.this, "用户名或密码错误");
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case 0:
				ToastUtil.show(MainActivity.this, "登录成功");
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainActivity");
        MobclickAgent.onPause(this);
        mapView.onPause();
        // Closes the sliding menu, so the activity shows its content when it comes back.
        getSlidingMenu().showContent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * Releases the receiver, the breathing timer and the map; the WebView has its children and
	 * history cleared before destroy is called.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(refreshReceiver != null)
		unregisterReceiver(refreshReceiver);
		if(breathTimer != null)
		breathTimer.cancel();
		mapView.onDestroy();
		//释放WebView
		webView.setFocusable(true); 
		webView.removeAllViews();   
		webView.clearHistory();   
		webView.destroy();   
	}
	
	/**
	 * Shows the dimming mask together with the menu; the menu's close listener hides it again.
	 */
	public void showLeftMenu(View view) {
		getSlidingMenu().showMenu();
		home_mask.setVisibility(View.VISIBLE);
	}
	
	public void rel(View view) {
		home_time_rel.setVisibility(View.GONE);
		ll_move33.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Opens the time panel and hides ll_move33 in its place; rel, more_close and time undo both
	 * changes.
	 */
	public void more(View view) {
		home_time_rel.setVisibility(View.VISIBLE);
		ll_move33.setVisibility(View.INVISIBLE);
	}
	
	public void more_close(View view) {
		home_time_rel.setVisibility(View.GONE);
		ll_move33.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Like the menu actions below, refuses to open its screen when no watch id is stored and shows
	 * a bind-watch toast instead.
	 */
	public void bluth(View view) {
		if(TextUtils.isEmpty(Util.getWid(this))){
			ToastUtil.show(this, "请首先绑定手表");
		}else{
		Intent intent =  new Intent(this, BluthActivity.class);
		startActivity(intent);
		}
	}
	
	public void mychildren(View view) {
		mychildren();
	}
	private void mychildren() {
		Intent intent =  new Intent(this, MyChildrenActivity.class);
		startActivity(intent);
	}
	
	public void myFamily(View view) {
		if(TextUtils.isEmpty(Util.getWid(this))){
			ToastUtil.show(this, "请首先绑定手表");
		}else{
		Intent intent =  new Intent(this, FamilyMembersActivity.class);
		startActivity(intent);
		}
	}
	
	public void msgcenter(View view) {
		if(TextUtils.isEmpty(Util.getWid(this))){
			ToastUtil.show(this, "请首先绑定手表");
		}else{
		Intent intent =  new Intent(this, MessageCenterActivity.class);
		startActivity(intent);
		}
	}
	
	/**
	 * Passes the operator from the last location reply, so MealActivity receives 1 until one has
	 * arrived.
	 */
	public void recharge(View view) {
		if(TextUtils.isEmpty(Util.getWid(this))){
			ToastUtil.show(this, "请首先绑定手表");
		}else{
		Intent intent =  new Intent(this, MealActivity.class);
		try {
			intent.putExtra("telecomsOperator", telecomsOperator);
		} catch (Exception e) {
			intent.putExtra("telecomsOperator", 1);
		}
		startActivity(intent);
		}
	}
	
	public void safesquare(View view) {
		if(TextUtils.isEmpty(Util.getWid(this))){
			ToastUtil.show(this, "请首先绑定手表");
		}else{
		Intent intent =  new Intent(this, SafeSquareActivity.class);
		startActivity(intent);
		}
	}
	
	public void historyloc(View view) {
		if(TextUtils.isEmpty(Util.getWid(this))){
			ToastUtil.show(this, "请首先绑定手表");
		}else{
		Intent intent =  new Intent(this, HistoryLocationActivity.class);
		startActivity(intent);
		}
	}
	
	public void right_bluth(View view) {
		if(TextUtils.isEmpty(Util.getWid(this))){
			ToastUtil.show(this, "请首先绑定手表");
		}else{
		Intent intent =  new Intent(this, BluthActivity.class);
		startActivity(intent);
		}
	}
	
	/**
	 * bean is the last location reply; the face URL is added only when it is known.
	 */
	public void monitor(View view) {
		if(TextUtils.isEmpty(Util.getWid(this))){
			ToastUtil.show(this, "请首先绑定手表");
		}else{
			Intent intent = new Intent(this,Monitor2Activity.class);
			if(bean !=null && bean.getFaceurl() != null) {
				intent.putExtra("faceurl", bean.getFaceurl());
			}
			startActivity(intent);
		}
	}
	
	/**
	 * The shop needs no bound watch, so there is no watch-id check.
	 */
	public void shop(View view) {
		Intent intent =  new Intent(this, ShopActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Needs both a watch id and a watch mobile number; the call screen opens only after getQuiet's
	 * reply.
	 */
	public void phone(View view) {
		if(TextUtils.isEmpty(Util.getWid(this))){
			ToastUtil.show(this, "请首先绑定手表");
		}else {
		if(TextUtils.isEmpty(Util.getMobile(this))) {
			ToastUtil.show(this, "手表号码为空");
		} else {
			getQuiet();		
		}
		}
		
	}
	/**
	 * Maps the reply to quietHandler codes: code "1" with type "0" gives 1, which opens the call
	 * screen; code "1" with any other type gives 0, which asks to turn quiet mode off; any other
	 * code gives 2, a failure toast.
	 */
	MyICallBack<HashMap<String, Object>> getQuietCallback = new MyICallBack<HashMap<String, Object>>() {
		public void onTaskFinish(HashMap<String, Object> params) {
			if(params.get("code").equals("1")) {
				String quiet_status = params.get("type").toString();
				if("0".equals(quiet_status)) {
					Message msg = new Message();
					msg.what = 1;
					quietHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 0;
					quietHandler.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				msg.what = 2;
				quietHandler.sendMessage(msg);
			}
		};
	};
	/**
	 * Sends the quiet-state query for the selected watch through getDatas; getQuietCallback
	 * handles the reply.
	 */
	public void getQuiet() {
		if(TextUtils.isEmpty(Util.getWid(this))){
			ToastUtil.show(this, "请首先绑定手表");
		}else{
			RequestVo info_vo = new RequestVo();
			info_vo.requestUrl = "/watch/quietstate";
			info_vo.context = this;
			info_vo.jsonParser = new QuietParser();
			info_vo.requestDataMap = new HashMap<String, String>();
			info_vo.requestDataMap.put("v", Util.getVersion(this));
			info_vo.requestDataMap.put("uuid", Util.getUuid(this));
			info_vo.requestDataMap.put("watchid", Util.getWid(this));
			MainEngine.getInstance().getDatas(info_vo, getQuietCallback, false);
		}
	}
	
	private Handler quietHandler = new Handler() {

		@SuppressLint("ShowToast")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ToastUtil.show(MainActivity.this, "请关闭手表静音，再拨打手表");
				break;
			case 1:
				// Reads the face URL from the last location reply held in bean.
				Intent intent =  new Intent(MainActivity.this, CallWatchActivity.class);
				intent.putExtra("faceurl",bean.getFaceurl());
				startActivity(intent);
				break;
			case 2:		
				ToastUtil.show(MainActivity.this, "获取数据失败");
				break;
				
			}
		};
	};
	/**
	 * Last location reply; it starts as an empty bean so monitor, the call screen and
	 * onRegeocodeSearched have one to read before any reply.
	 */
	LocationBean bean = new LocationBean();
	/**
	 * Main-thread handler for the request callbacks: 1 applies a location, 2 shows an error and
	 * stops the spinner, 6 clears the stats after a null reply, 9 shows a message and re-requests
	 * the location, 11 redraws cards and stats.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				bean = (LocationBean) msg.obj;
				if(bean != null) {
					// The operator must be a decimal integer string, because Integer.valueOf
					// throws NumberFormatException on anything else.
					telecomsOperator = Integer.valueOf(bean.getTelecomsOperator());
    				SharedPreferences sPreferences = getSharedPreferences("children", MODE_PRIVATE);
    				SharedPreferences.Editor et = sPreferences.edit();
    				et.putString("mobile", bean.getMobile());
    				et.commit();
    				String name;
    				// An empty name falls back to a default label, and the chosen name is both
    				// saved through Util and shown.
    				if(TextUtils.isEmpty(bean.getName())) {
    					name = "宝贝";
    					
    				} else {
    					name = bean.getName();
    				}
    				Util.setTelecomsOperator(MainActivity.this, Util.getWid(MainActivity.this),telecomsOperator);
    				Util.setWatchName(MainActivity.this, name);
    				tv_name.setText(name);
    				StringBuffer sBuffer = new StringBuffer();
    				if(!TextUtils.isEmpty(bean.getAge()) && !bean.getAge().equals("0"))
    					sBuffer.append(bean.getAge() + "岁，");
    				if(!TextUtils.isEmpty(bean.getSex())) {
    				if(bean.getSex().equals("1")) {
						sBuffer.append("男，");
					} else {
						sBuffer.append("女，");
					}
    				}
    				if(!TextUtils.isEmpty(bean.getHeight()))
    					sBuffer.append("身高" + bean.getHeight());
        			// A location is applied only when both coordinates are present; they pass
        			// through Float, so float precision limits them, and getAddress then drives
        			// the map update.
        			if(!TextUtils.isEmpty(bean.getLatitude()) && !TextUtils.isEmpty(bean.getLongitude())) {
        				latLonPoint = new LatLonPoint(Float.valueOf(bean.getLatitude()), Float.valueOf(bean.getLongitude()));
        				getAddress(latLonPoint);
        			}
				}
				break;
			case 2:
				// Error path for a location or command reply; it stops the spinner only if a
				// manual locate started it.
				if(isCancelLocateAnimation) {
					cancelLocateAnimation();
					isCancelLocateAnimation = false;
				}
				ToastUtil.show(MainActivity.this, msg.obj.toString());
				stopProgressDialog();
				break;
			case 6:
				if(array != null) {
					array.clear();
				}
				step = "";
				distance = "";
				protectday = "";
				power = "";
				stopProgressDialog();
				ToastUtil.show(MainActivity.this, "获取数据失败");
				break;
			// Used both after a successful locate command and after a failed message fetch; in
			// both cases it requests the current location again.
			case 9:
				stopProgressDialog();
				ToastUtil.show(MainActivity.this, msg.obj.toString());
				init_childInfo();	
				break;
			case 11:
				// Shows the renewal reminder first, then builds both card lists from the same
				// array, then fills the four stat labels.
				showRenewMsgDialog(array);	
				updateUI(array);
				updateScrollUI(array);
				step_tv.setText(step);
				stance_tv.setText(distance);
				day_tv.setText(protectday);
				power_tv.setText(power);
				break;
			}
		};
	};

	RenewMsgDialog msgDialog = null;
	
	
	/**
	 * Reply to /msg/index from init_info and refresh. Code "1" stores the cards and the four stats
	 * before posting 11, so the handler reads fields that are already set. Any other code posts 9
	 * with the server's text or a default. A null reply only reopens can_status.
	 */
	MyICallBack<HashMap<String, Object>> initinfo_callback = new MyICallBack<HashMap<String, Object>>() {

		@SuppressWarnings("unchecked")
		@Override
		public void onTaskFinish(HashMap<String, Object> params) {
			can_status = true;
			Message msg = new Message();
			if(params != null) {
				if(params.get("code").equals("1")) {
					array = (ArrayList<IndexBean>) params.get("array");
					step = (String) params.get("step");
					distance = (String) params.get("distance");
					protectday = (String) params.get("protectday");
					power = (String) params.get("power");
					msg.what = 11;
					msg.obj = array;
					handler.sendMessage(msg);
					
				} else {
					msg.what = 9;
					if(TextUtils.isEmpty((String)params.get("txt"))) {
						msg.obj = "获取位置";
					} else {
						msg.obj = params.get("txt");
					}
					handler.sendMessage(msg);
				}
			}
		}
		
	};
	
	/**
	 * Reply to /loc/current: null posts 6, code "1" posts the LocationBean as 1, and anything else
	 * posts 2 with the server's text or a default.
	 */
	MyICallBack<HashMap<String, Object>> init_callback = new MyICallBack<HashMap<String, Object>>() {
		@SuppressWarnings("unchecked")
		public void onTaskFinish(HashMap<String, Object> params) {
			can_status = true;
			Message msg = new Message();
			if (params == null) {
				handler.sendEmptyMessage(6);
			} else {
				if (params.get("code").equals("1")) {
					LocationBean bean = (LocationBean) params.get("bean");
					msg.what = 1;
					msg.obj = bean;
					handler.sendMessage(msg);
				} else {
					msg.what = 2;
					if(TextUtils.isEmpty((String)params.get("txt"))) {
						msg.obj = "获取位置信息失败";
					} else {
						msg.obj = params.get("txt");
					}
					handler.sendMessage(msg);
				}
			}
		};
	};

	/**
	 * Reply to the locate command sent by now: success posts 9, so the handler fetches the fresh
	 * location, failure posts 2, and a null reply posts 6. It leaves can_status untouched.
	 */
	MyICallBack<HashMap<String, Object>> now_callback = new MyICallBack<HashMap<String, Object>>() {

		@Override
		public void onTaskFinish(HashMap<String, Object> params) {
			Message msg = new Message();
			if (params == null) {
				handler.sendEmptyMessage(6);
			} else {
				if (params.get("code").equals("1")) {
					msg.what = 9;
					msg.obj = "发送指令成功";
					handler.sendMessage(msg);
				} else {
					msg.what = 2;
					if(TextUtils.isEmpty((String )params.get("txt"))) {
						msg.obj = "发送指令失败";
					} else {
						msg.obj = params.get("txt");
					}
					handler.sendMessage(msg);
				}
			}
		}
		
	};
	
	/**
	 * Turns the downloaded avatar into the marker icon: Util.toRoundBitmap makes a 40 dp round
	 * image, and Util.toConformBitmap combines it with the path drawable's bitmap using 4 dp
	 * arguments.
	 */
	MyICallBack<HashMap<String, Object>> bitmap_callback = new MyICallBack<HashMap<String, Object>>() {
		@SuppressWarnings("unchecked")
		public void onTaskFinish(HashMap<String, Object> params) {
			Bitmap bitmap = (Bitmap) params.get("bitmap");
			if (bitmap != null) {
				Bitmap roundBitmap = Util.toRoundBitmap(bitmap,
						Util.dip2px(MainActivity.this, 40),
						Util.dip2px(MainActivity.this, 40));
				BitmapDrawable bitmapDrawable = (BitmapDrawable) MainActivity.this
						.getResources().getDrawable(R.drawable.path);
				Bitmap backBitmap = bitmapDrawable.getBitmap();
				Bitmap conformBitmap = Util.toConformBitmap(backBitmap, roundBitmap,
						Util.dip2px(MainActivity.this, 4), Util.dip2px(MainActivity.this, 4));
				regeoMarker.setIcon(BitmapDescriptorFactory.fromBitmap(conformBitmap));
			}
		};
	};

	/**
	 * Recent back presses; exit's timer lowers the count by one each second after the first press.
	 */
	int backPressCount = 0;
	/**
	 * Back presses are always consumed. The first press starts the countdown and shows a hint; a
	 * second press while the count is still 1 finishes and exits the application. For example,
	 * with the first press at 0 s, the tick at 1 s drops the count to 0, so a press at 0.5 s exits
	 * but one at 1.5 s counts as a new first press.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {//监听手机返回键
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
			backPressCount++;
			if(backPressCount==1) { //第一次按下
				exit();
			  ToastUtil.show(this, "再按一次退出");
			}else if(backPressCount==2) { //第二次按下
			  finish();
				MychildrenApplication.getInstance().exit();
			} 
			return true; //拦截监听 
		}
		return super.dispatchKeyEvent(event);
	};
	
	
	/**
	 * 高德
	 */
	private Marker regeoMarker;
	
    /**
     * The reply goes to onRegeocodeSearched, which moves the map to the latLonPoint field rather
     * than to the point in the result.
     */
    public void getAddress(LatLonPoint latLonPoint) {
 
    	// 第一个参数表示一个Latlng，第二参数表示范围多少米，
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,GeocodeSearch.AMAP);// 
        geocoderSearch.getFromLocationAsyn(query);// 异步逆地理编码请求
    }

    private String addressName;
    /**
     * Forward geocoding is never requested here, so this callback has nothing to do.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    /**
     * Only rCode 0 with a formatted address updates the map: the camera and marker go to
     * latLonPoint, the avatar is fetched for the icon, and the circle is redrawn. rCode 27 and 32
     * show the network and key error strings, and any other code shows the generic error followed
     * by the code.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
         if (rCode == 0) {
             if (result != null && result.getRegeocodeAddress() != null
                     && result.getRegeocodeAddress().getFormatAddress() != null) {
            	 addressName = result.getRegeocodeAddress().getFormatAddress()+"附近";
                 aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
             			AMapUtil.convertToLatLng(latLonPoint), zoomLevel));
                 regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));
                 initBitmap(bean.getFaceurl());
								 // The circle is centred on the marker's new position at the
								 // current breathing radius.
								 addCircle(regeoMarker);
             } else {
                 ToastUtil.show(this, R.string.no_result);
             }
         } else if (rCode == 27) {
        	 ToastUtil.show(this, R.string.error_network);
         } else if (rCode == 32) {
        	 ToastUtil.show(this, R.string.error_key);
         } else {
        	 ToastUtil.show(this,getString(R.string.error_other) + rCode);
         }
    }
	
    /**
     * Keeps a single circle: the previous one is removed before the new one is added with the
     * green stroke and fill.
     */
    private void addCircle(Marker marker){
		if(circle!=null)circle.remove();
		circle = aMap.addCircle(new CircleOptions().center(new LatLng(marker.getPosition().latitude,marker.getPosition().longitude))
				.radius(radius).strokeColor(Color.GREEN).fillColor(getResources().getColor(R.color.transgreen)).strokeWidth(1));
	}
    
    /**
     * Fetches the image at url through MainEngine.getBitmap; bitmap_callback sets it on the
     * marker.
     */
    private void initBitmap(String url) {
		RequestVo info_vo = new RequestVo();
		info_vo.requestUrl = "/watch/list";
		info_vo.context = this;
		info_vo.jsonParser = new ListParser();
		info_vo.requestDataMap = new HashMap<String, String>();
		info_vo.requestDataMap.put("v", Util.getVersion(this));
		info_vo.requestDataMap.put("uuid", Util.getUuid(this));
		MainEngine.getInstance().getBitmap(this, url,bitmap_callback, null);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	/**
	 * Only the sign of the vertical distance is used, and velocity is ignored. Upward (negative)
	 * raises the panel if it is down; anything else lowers it if it is up. can_up keeps repeated
	 * flings in the same direction from rerunning the animations.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		float dis = e2.getY() - e1.getY();
		if(dis < 0) {
			if(can_up) {
			show_hide_iv.setVisibility(View.VISIBLE);
			ll_botm_contain.setVisibility(View.GONE);
			scroll.setVisibility(View.VISIBLE);
			can_up = false;
			startPanelAnimation(main_bot, -0.33f);
			// On a 1080x1920 screen, ll_move travels 1080/3*10 = 3600 px minus 34 dp sideways, and
			// all four travel 960 px plus 41 dp upward before being hidden.
			startFlyOutAnimation(ll_move, 0, (screenWidth/3*10-Util.dip2px(MainActivity.this, 34)), 0, -screenHeight/2-Util.dip2px(MainActivity.this, 41));
			startFlyOutAnimation(ll_move1, 0, (screenWidth*2-Util.dip2px(MainActivity.this, 34)), 0, -screenHeight/2-Util.dip2px(MainActivity.this, 41));
			startFlyOutAnimation(ll_move2, 0, (screenWidth/3*2-Util.dip2px(MainActivity.this, 34)), 0, -screenHeight/2-Util.dip2px(MainActivity.this, 41));
			startFlyOutAnimation(ll_move33, 0, (screenWidth/3-Util.dip2px(MainActivity.this, 34)), 0, -screenHeight/2-Util.dip2px(MainActivity.this, 41));
			
			}
		}else {
			if(!can_up) {
			show_hide_iv.setVisibility(View.GONE);
			scroll.setVisibility(View.GONE);
			ll_botm_contain.setVisibility(View.VISIBLE);
			can_up = true;
			startPanelAnimation(main_bot, 0.33f);
			startFlyBackAnimation(ll_move_, 0, ((-screenWidth/6)*5)+Util.dip2px(MainActivity.this, 34), 0, screenHeight/6+Util.dip2px(MainActivity.this, 46));
			startFlyBackAnimation(ll_move1_, 0, ((-screenWidth/3*2)+Util.dip2px(MainActivity.this, 34)), 0, screenHeight/6+Util.dip2px(MainActivity.this, 46));
			startFlyBackAnimation(ll_move2_, 0, ((-screenWidth/3)+Util.dip2px(MainActivity.this, 34)), 0, screenHeight/6+Util.dip2px(MainActivity.this, 46));
			startFlyBackAnimation(ll_move33_, 0, (-screenWidth/12 + Util.dip2px(MainActivity.this, 34)), 0, screenHeight/6+Util.dip2px(MainActivity.this, 46));
			}
		}
		return false;
	}

	
	/**
	 * Returns true so the panel receives the whole gesture stream, which the detector needs in
	 * order to see a fling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		detector.onTouchEvent(event);
		return true;
	}

	/**
	 * Slides the panel by move_stance times its own height over 400 ms. fillAfter holds the moved
	 * position until the end listener swaps the animation for a real margin: zero when raised,
	 * minus one sixth of the screen when lowered.
	 */
	private void startPanelAnimation(LinearLayout ll ,float move_stance) {
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, move_stance);
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(400);
		translateAnimation.setStartOffset(0);
		translateAnimation.setInterpolator(this, android.R.anim.accelerate_interpolator);
		
		translateAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// can_up is read only when the animation ends, so callers must set it before
				// starting the slide, as onFling and the toggle button do.
				if(!can_up) {
					android.widget.LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll.getLayoutParams();
					params.setMargins(0, 0, 0, 0);
					ll.clearAnimation();
					ll.setLayoutParams(params);
					ll_location1.setVisibility(View.VISIBLE);
					ll_location2.setVisibility(View.GONE);
				}else {
					android.widget.LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll.getLayoutParams();
					params.setMargins(0, 0, 0, (-screenHeight/6));
					ll.clearAnimation();
					ll.setLayoutParams(params);
					ll_location2.setVisibility(View.VISIBLE);
					ll_location1.setVisibility(View.GONE);
				}
			}
		});		
		ll.startAnimation(translateAnimation);
	}
	
	/**
	 * Moves a view by absolute pixels over 1000 ms and hides it at the end. Its start swaps
	 * ll_botm1 for ll_botm2 and grows the four ll_show views. fillAfter false means the view is
	 * drawn back in place just before it is hidden.
	 */
	private void startFlyOutAnimation(LinearLayout ll ,int startx,int x,int starty,int y) {
		TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE , startx, Animation.ABSOLUTE, x,
				Animation.ABSOLUTE , starty, Animation.ABSOLUTE, y);
		translateAnimation.setFillAfter(false);
		translateAnimation.setDuration(1000);
		translateAnimation.setStartOffset(0);
		translateAnimation.setInterpolator(this, android.R.anim.accelerate_interpolator);
		
		translateAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				ll_botm1.setVisibility(View.GONE);
				ll_botm2.setVisibility(View.VISIBLE);
				startScaleAnimation(ll_show1, 0.5f);
				startScaleAnimation(ll_show2, 0.5f);
				startScaleAnimation(ll_show3, 0.5f);
				startScaleAnimation(ll_show4, 0.5f);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				ll.setVisibility(View.GONE);

			}
		});		
		ll.startAnimation(translateAnimation);
	}
	
	/**
	 * Shows a copy view, moves it by the given pixels over 500 ms, then hides it and restores
	 * ll_botm1 and the four original shortcut views that fly-out had hidden.
	 */
	private void startFlyBackAnimation(LinearLayout ll ,int startx,int x,int starty,int y) {
		TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE , startx, Animation.ABSOLUTE, x,
				Animation.ABSOLUTE , starty, Animation.ABSOLUTE, y);
		translateAnimation.setFillAfter(false);
		translateAnimation.setDuration(500);
		translateAnimation.setStartOffset(0);
		translateAnimation.setInterpolator(this, android.R.anim.accelerate_interpolator);
		
		translateAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				ll.setVisibility(View.VISIBLE);
				ll_botm1.setVisibility(View.VISIBLE);
				ll_botm2.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				ll.setVisibility(View.GONE);
				ll_botm2.setVisibility(View.GONE);
				ll_botm1.setVisibility(View.VISIBLE);
				ll_move.setVisibility(View.VISIBLE);
				ll_move1.setVisibility(View.VISIBLE);
				ll_move2.setVisibility(View.VISIBLE);
				ll_move33.setVisibility(View.VISIBLE);
			}
		});		
		ll.startAnimation(translateAnimation);
	}
	
	/**
	 * Grows the view from zero to full size on both axes around the point at scale times its width
	 * and height; 0.5 means its centre.
	 */
	private void startScaleAnimation(LinearLayout ll ,float scale) {
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0, 1.0f, Animation.RELATIVE_TO_SELF, scale, Animation.RELATIVE_TO_SELF, scale);
		scaleAnimation.setDuration(500);
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setStartOffset(0);
		ll.startAnimation(scaleAnimation);
	}

	private TextView tv_name;
	// 孩子走路的步数
	private TextView step_tv;
	 // 行驶的距离
	private TextView stance_tv;
	// 防丢分享天数
	private TextView day_tv;
	 // 当前电量
	private TextView power_tv;
	
	/**
	 * Stats from the last /msg/index reply, blanked together whenever the watch changes and shown
	 * by handler case 11.
	 */
	private String step;
	 // 行驶的距离
private String distance;
 // 防丢分享天数
private String protectday;
 // 当前电量
private String power;
	
	public void affection(View v) {
		// Only role "2" may open the family-number screen; any other role gets a refusal toast.
		if("2".equals(Util.getRole(MainActivity.this))) {
    		Intent intent = new Intent(this,AffectionActivity.class);
    		startActivity(intent);
    	} else {
    		ToastUtil.show(MainActivity.this, "您不是管理员，不能设置亲情号码");
    	}
	}
	
	/**
	 * Shows at most one renewal dialog per reply. It takes the first type "9" card stamped today,
	 * and only when last_renew_msg_time is not today and the watch's stored operator is 1. The
	 * loop stops at that card even if a dialog is already showing.
	 */
	private void showRenewMsgDialog(ArrayList<IndexBean> array) {
		for(IndexBean indexBean : array) {
			if(!"9".equals(indexBean.getType())) {
				continue;
			}
			String time = indexBean.getTime();
			String lastTime = PreferencesUtils.getString(this, "last_renew_msg_time", "2015-01-01 00:00:00");
			int telecomsOperator = Util.getTelecomsOperator(this, Util.getWid(this));
			if(!Util.isToday(time, "yyyy-MM-dd HH:mm:ss") || Util.isToday(lastTime, "yyyy-MM-dd HH:mm:ss")
					|| telecomsOperator != 1) {
				continue;
			}
			if(msgDialog == null || !msgDialog.isShowing()) {
				msgDialog = new RenewMsgDialog(this, android.R.style.Theme_Dialog);
				msgDialog.show();
				String childName = Util.getWatchName(this);
				String title = "续费提醒" + ("".equals(childName) ? "" : "(" + childName + ")");
				msgDialog.setData(title, indexBean.getContent(), time);
			}
			break;
		}
	}
	
	/**
	 * 更新各配置项
	 */
	private void updateUI(ArrayList<IndexBean> array) {
		// Rebuilds the summary rows from scratch each time, one 100 dp row per card, with text
		// from the card's time, content and memo.
		ll_botm_contain.removeAllViews();
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		for(int i = 0;i<array.size();i++) {
			final IndexBean bean = array.get(i);
			View view = mLayoutInflater.inflate(R.layout.botm_ll, null);
			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
					Util.dip2px(this, 100));
			view.setLayoutParams(params);
			
			TextView botm_ll_tv1 = view.findViewById(R.id.botm_ll_tv1);
			TextView botm_ll_tv2 = view.findViewById(R.id.botm_ll_tv2);
			TextView botm_ll_tv3 = view.findViewById(R.id.botm_ll_tv3);
			ImageView botm_ll_iv = view.findViewById(R.id.botm_ll_iv);
			ImageView iv_arrow = view.findViewById(R.id.iv_arrow);
			
			botm_ll_tv1.setText(getBetweenTime(bean.getTime()));
			botm_ll_tv2.setText(bean.getContent());
			botm_ll_tv3.setText(bean.getMemo());
			// getType must not return null here. Types 1, 9 and 10 hide the arrow, type 9 shows a
			// fixed title with the content beneath it, and an unknown type keeps the layout's
			// default icon.
			if(bean.getType().equals("1")) {
				botm_ll_iv.setImageResource(R.drawable.loca);
				iv_arrow.setVisibility(View.GONE);
			}else if (bean.getType().equals("2")){
				botm_ll_iv.setImageResource(R.drawable.start);
			}else if (bean.getType().equals("3")){
				botm_ll_iv.setImageResource(R.drawable.arrive);
			}else if (bean.getType().equals("4")){
				botm_ll_iv.setImageResource(R.drawable.botte);
			}else if (bean.getType().equals("5")){
				botm_ll_iv.setImageResource(R.drawable.sos);
			}else if (bean.getType().equals("6")){
				botm_ll_iv.setImageResource(R.drawable.pin);
			}else if (bean.getType().equals("7")){
				botm_ll_iv.setImageResource(R.drawable.pin);
			}else if (bean.getType().equals("8")){
				botm_ll_iv.setImageResource(R.drawable.s_listen);
			}else if (bean.getType().equals("9")){
				botm_ll_tv2.setText("续费提醒");
				botm_ll_tv3.setText(bean.getContent());
				botm_ll_iv.setImageResource(R.drawable.recharge);
				iv_arrow.setVisibility(View.GONE);
			}else if (bean.getType().equals("10")){
				botm_ll_iv.setImageResource(R.drawable.msg);
				iv_arrow.setVisibility(View.GONE);
			}
			
			ll_botm_contain.addView(view);
		}
	}
	
	/**
	 * 更新各配置项
	 */
	private void updateScrollUI(ArrayList<IndexBean> array) {
		// Builds the same rows as updateUI inside one vertical LinearLayout, because a ScrollView
		// holds a single child. A row opens MessageMapActivity with the card's details only when
		// it has both coordinates.
		scroll.removeAllViews();
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		
		LinearLayout ll = new LinearLayout(this);
		android.widget.LinearLayout.LayoutParams params_ = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(params_);
		ll.setOrientation(LinearLayout.VERTICAL);
		for(int i = 0;i<array.size();i++) {
			final IndexBean bean = array.get(i);
			View view = mLayoutInflater.inflate(R.layout.botm_ll, null);
			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
					Util.dip2px(this, 100));
			view.setLayoutParams(params);
			
			RelativeLayout rel_ = view.findViewById(R.id.rel_);
			rel_.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(bean.getLongitude()) && !TextUtils.isEmpty(bean.getLatitude())) {
					Intent intent = new Intent(MainActivity.this,MessageMapActivity.class);
					intent.putExtra("type", bean.getType());
					intent.putExtra("location", bean.getMemo());
					intent.putExtra("time", bean.getTime());
					intent.putExtra("longitude", bean.getLongitude());
					intent.putExtra("latitude", bean.getLatitude());
					intent.putExtra("desc", bean.getContent());
					startActivity(intent);
					}
				}
			});
			
			TextView botm_ll_tv1 = view.findViewById(R.id.botm_ll_tv1);
			TextView botm_ll_tv2 = view.findViewById(R.id.botm_ll_tv2);
			TextView botm_ll_tv3 = view.findViewById(R.id.botm_ll_tv3);
			ImageView botm_ll_iv = view.findViewById(R.id.botm_ll_iv);
			ImageView iv_arrow = view.findViewById(R.id.iv_arrow);
			
			botm_ll_tv1.setText(getBetweenTime(bean.getTime()));
			botm_ll_tv2.setText(bean.getContent());
			botm_ll_tv3.setText(bean.getMemo());
			if(bean.getType().equals("1")) {
				botm_ll_iv.setImageResource(R.drawable.loca);
				iv_arrow.setVisibility(View.GONE);
			}else if (bean.getType().equals("2")){
				botm_ll_iv.setImageResource(R.drawable.start);
			}else if (bean.getType().equals("3")){
				botm_ll_iv.setImageResource(R.drawable.arrive);
			}else if (bean.getType().equals("4")){
				botm_ll_iv.setImageResource(R.drawable.botte);
			}else if (bean.getType().equals("5")){
				botm_ll_iv.setImageResource(R.drawable.sos);
			}else if (bean.getType().equals("6")){
				botm_ll_iv.setImageResource(R.drawable.pin);
			}else if (bean.getType().equals("7")){
				botm_ll_iv.setImageResource(R.drawable.pin);
			}else if (bean.getType().equals("8")){
				botm_ll_iv.setImageResource(R.drawable.s_listen);
			}else if (bean.getType().equals("9")){
				botm_ll_tv2.setText("续费提醒");
				botm_ll_tv3.setText(bean.getContent());
				botm_ll_iv.setImageResource(R.drawable.recharge);
				iv_arrow.setVisibility(View.GONE);
			}else if (bean.getType().equals("10")){
				botm_ll_iv.setImageResource(R.drawable.msg);
				iv_arrow.setVisibility(View.GONE);
			}
			
			ll.addView(view);
		}
		scroll.addView(ll);
	}
	/**
	 * Formats a timestamp's age as whole hours, else minutes, else seconds. The current time is
	 * formatted and parsed again so both sides drop milliseconds. For example, 10:00:00 against
	 * 11:25:30 gives 5130 s and hour 1; against 10:00:45 it gives hour 0, minute 0 and 45 seconds.
	 * Unparsable input returns an empty string.
	 */
	private String  getBetweenTime(String start) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String systemTime= sdf.format(new Date()).toString();
		Date begin = null;
		Date end = null;
		try {
			begin = sdf.parse(start);
			end = sdf.parse(systemTime);
			if(begin==null || end == null) return "";
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		long between = (end.getTime() - begin.getTime()) / 1000;
		long hour = between / 3600;
		long minute = between % 3600 / 60;
		long second = between % 60;
		String betweenTime ;
		if(hour != 0) {
			betweenTime = hour + "小时前";
		} else if(minute == 0){
			betweenTime = second + "秒前";
		}
		else {
			betweenTime = minute + "分钟前";
		}
		return betweenTime;
	}
	
	/**
	 * The five-minute location poll, created by startLocationPoll and cancelled and cleared in
	 * onStop.
	 */
	TimerTask pollTask;
	Timer pollTimer;
	
	/**
	 * Creates a timer only when none exists. A delay of 0 makes the first run immediate, and later
	 * runs come every 300000 ms, that is five minutes. Each run calls init_childInfo from the
	 * timer thread.
	 */
	private void startLocationPoll() {
		if (pollTimer == null || pollTask == null) {
			pollTimer = new Timer();
			pollTask = new TimerTask() {
				@Override
				public void run() {
					if (can_status) {
						can_status = false;
						init_childInfo();
					}
				}
			};
			pollTimer.schedule(pollTask, 0, 300000);
		}
	}
	
	/**
	 * Fetches the message cards and stats for the selected watch; initinfo_callback handles the
	 * reply, and refresh sends the same request.
	 */
	public void init_info() {
			RequestVo info_vo = new RequestVo();
			info_vo.requestUrl = "/msg/index";
			info_vo.context = this;
			info_vo.jsonParser = new IndexParser();
			info_vo.requestDataMap = new HashMap<String, String>();
			info_vo.requestDataMap.put("v", Util.getVersion(this));
			info_vo.requestDataMap.put("uuid", Util.getUuid(this));
			info_vo.requestDataMap.put("watchid", Util.getWid(this));
			MainEngine.getInstance().getData(info_vo, initinfo_callback);
	}
	
	/**
	 * Sends nothing without a stored watch id; otherwise it requests the watch's current location,
	 * and init_callback handles the reply.
	 */
	public void init_childInfo() {
		if(!TextUtils.isEmpty(Util.getWid(this))){
			RequestVo info_vo = new RequestVo();
			info_vo.requestUrl = "/loc/current";
			info_vo.context = this;
			info_vo.jsonParser = new LocationParser();
			info_vo.requestDataMap = new HashMap<String, String>();
			info_vo.requestDataMap.put("v", Util.getVersion(this));
			info_vo.requestDataMap.put("uuid", Util.getUuid(this));
			info_vo.requestDataMap.put("watchid", Util.getWid(this));
			MainEngine.getInstance().getData(info_vo, init_callback);
		}
	}
	
	/**
	 * Manual locate, refused while the 30-second lock holds. isCancelLocateAnimation makes
	 * whichever comes first stop the spinner: an error reply, a watch change, a refresh or the
	 * lock running out.
	 */
	public void location(View v){
		if(!isForbidden) {
		isCancelLocateAnimation = true;
		forbidden();
		if(TextUtils.isEmpty(Util.getWid(this))){
			ToastUtil.show(this, "请首先绑定手表");
		}else{
				home_load_iv.setVisibility(View.VISIBLE);
				locateAnimation = AnimationUtils.loadAnimation(this,  
			            R.anim.load_animation); 
				home_load_iv.startAnimation(locateAnimation);
				tv_location.setText("定位中...");
				now();
				}
		}else{
			ToastUtil.show(MainActivity.this, "请不要频繁定位");
		}
	}
	
	/**
	 * Sends the locate command; the location itself is fetched afterwards, when handler case 9
	 * calls init_childInfo.
	 */
	private void now() {
		RequestVo info_vo = new RequestVo();
		info_vo.requestUrl = "/watch/now";
		info_vo.context = this;
		info_vo.jsonParser = new CommonParser();
		info_vo.requestDataMap = new HashMap<String, String>();
		info_vo.requestDataMap.put("v", Util.getVersion(this));
		info_vo.requestDataMap.put("uuid", Util.getUuid(this));
		info_vo.requestDataMap.put("watchid", Util.getWid(this));
		MainEngine.getInstance().getData(info_vo, now_callback);
	}
	
	public void set(View view) {
		Intent intent = new Intent(this,SetActivity.class);
		startActivity(intent);
	}
	
	private Timer breathTimer;
    private TimerTask breathTask;
    int breathStep;
    /**
     * Walked forward and then backward by the breath timer; each tick adds step times 5 to radius.
     */
    private int[] breathSteps = new int[]{-2,-1,0,1,2};
    int breathIndex = 0;
    boolean forward = true;
	// 圆圈半径来回缩放，形成呼吸效果
	private void startBreath() {
		if (breathTimer == null || breathTask == null) {
			breathTimer = new Timer();
			breathTask = new TimerTask() {
				@Override
				public void run() {
					breathStep = breathSteps[breathIndex];
					radius = radius + breathStep * 5;
					if(circle != null) {
						circle.setRadius(radius);
					}
					if(forward) {
						breathIndex++;
					}else {
						breathIndex--;
					}
					
					
					// At either end the direction flips and the index jumps two back, so the end
					// step is not repeated. From 400 the radius runs 390, 385, 385, 390, 400, 405,
					// 405, 400, 390 and repeats every eight ticks (1.6 s), staying between 385 and
					// 405.
					if(breathIndex<0||breathIndex>breathSteps.length-1){
						if (forward) {
							forward = false;
						}else {
							forward = true;
						}
					    if (forward) {
					         breathIndex += 2;
					    } else {
					         breathIndex -= 2;
					    }
					}
					
				}
			};
			breathTimer.schedule(breathTask, 0, 200);
		}
	}
	
	/**
	 * Sends the version, uuid and source to /sys/update; update_callback acts only when the reply
	 * carries a bean.
	 */
	public void update() {
		RequestVo info_vo = new RequestVo();
		info_vo.requestUrl = "/sys/update";
		info_vo.context = this;
		info_vo.jsonParser = new UpdateParser();
		info_vo.requestDataMap = new HashMap<String, String>();
		info_vo.requestDataMap.put("v", Util.getVersion(this));
		info_vo.requestDataMap.put("uuid", Util.getUuid(this));
		info_vo.requestDataMap.put("from", Util.getFrom());
		MainEngine.getInstance().getDatas(info_vo, update_callback, false);
	}
	
	MyICallBack<HashMap<String, Object>> update_callback = new MyICallBack<HashMap<String, Object>>() {

        @Override
        public void onTaskFinish(HashMap<String, Object> params) {
            
            UpdateBean bean = (UpdateBean) params.get("bean");

            if (bean != null) {
            	updatePackage(bean);
            }
        }
    };
    ProgressDialog pd;
	/**
	 * Both branches build pd before showing UpdateDialog, because getPackage shows pd and passes
	 * it to the download. Only type "1" calls setIsAtOnce, and any other type shows nothing.
	 */
	private void updatePackage(final UpdateBean updatebean) {
		if (updatebean.getUpdatetype().equals("2")) { // 1：立即更新，2：和用户确定更新
			pd = new ProgressDialog(this); pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage(Html.fromHtml(updatebean.getContent()));
			pd.setCancelable(false); pd.setCanceledOnTouchOutside(false);
			pd.setIndeterminate(false);
			UpdateDialog updateDialog = new UpdateDialog(this);
			updateDialog.show();
			updateDialog.setData(updatebean.getTitle(),Html.fromHtml(updatebean.getContent()));
			updateDialog.setOnUpdateClickListener(new OnUpdateClickListener() {
				@Override
				public void onConfirmClick() {
					getPackage(updatebean);
				}
				
				@Override
				public void onCancelClick() {
				}
			});
		} else if (updatebean.getUpdatetype().equals("1")) {
			pd = new ProgressDialog(this); pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage(Html.fromHtml(updatebean.getContent())); pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.setIndeterminate(false);
			UpdateDialog updateDialog = new UpdateDialog(this);
			updateDialog.show();
			updateDialog.setData(updatebean.getTitle(),Html.fromHtml(updatebean.getContent()));
			updateDialog.setIsAtOnce(true);
			updateDialog.setOnUpdateClickListener(new OnUpdateClickListener() {
				
				@Override
				public void onConfirmClick() {
					getPackage(updatebean);
				}
				
				@Override
				public void onCancelClick() {
				}
			});
		}
	}
	
	/**
	 * Downloads on a new thread and passes pd to DownLoadDateManager.downfile. The installer opens
	 * only when a file arrives, the reply has an MD5 and that MD5 matches the file's; otherwise
	 * downloadHandler shows the failure.
	 */
	private void getPackage(final UpdateBean updatebean) {
		if (NetUtil.hasNetwork(this)) {
			pd.show();
			new Thread() {
				public void run() {
					
					File file = DownLoadDateManager.downfile(updatebean.getDownloadurl(), pd);
					pd.dismiss();
					if (file != null && !TextUtils.isEmpty(updatebean.getFmd5()) && 
							Util.getMd5ByFile(file).equals(updatebean.getFmd5())) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.setDataAndType(Uri.fromFile(file),
								"application/vnd.android.package-archive");
						startActivity(intent);
					} else {
						downloadHandler.sendEmptyMessage(0);
					}
				}
			}.start();
		} else {
			ToastUtil.show(this, "网络异常，稍后重试");
		}
	}	
	
	
	/**
	 * This class sends only what 0 here; cases 2 and 9 expect a text in obj.
	 */
	private Handler downloadHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ToastUtil.show(MainActivity.this, "下载更新包失败");
				break;
			case 2:
				ToastUtil.show(MainActivity.this, msg.obj.toString());
				break;
			case 9:
				ToastUtil.show(MainActivity.this, msg.obj.toString());
				break;
			}
		};
	};
	
	  private ProgressDialog progressDialog;

	 private void startProgressDialog() {
			if (this == null || this.isFinishing()) {
				return;
			}
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("定位");
			progressDialog.setMessage("定位中...");
			progressDialog.show();
		}

		/**
		 * Does nothing when no dialog is open; handler cases 2, 6 and 9 call it.
		 */
		private void stopProgressDialog() {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	
		/**
		 * Closes the time panel before opening ClockActivity, so the panel is closed on return.
		 */
		public void time(View v) {
			home_time_rel.setVisibility(View.GONE);
			ll_move33.setVisibility(View.VISIBLE);
			Intent intent = new Intent(this,ClockActivity.class);
			startActivity(intent);
		}
		
		/**
		 * Runs on each refresh broadcast: it stops a pending locate spinner, then sends the same
		 * /msg/index request as init_info.
		 */
		public void refresh() {
			
			if(isCancelLocateAnimation) {
				cancelLocateAnimation();
				isCancelLocateAnimation = false;
			}
			RequestVo info_vo = new RequestVo();
			info_vo.requestUrl = "/msg/index";
			info_vo.context = this;
			info_vo.jsonParser = new IndexParser();
			info_vo.requestDataMap = new HashMap<String, String>();
			info_vo.requestDataMap.put("v", Util.getVersion(this));
			info_vo.requestDataMap.put("uuid", Util.getUuid(this));
			info_vo.requestDataMap.put("watchid", Util.getWid(this));
			MainEngine.getInstance().getData(info_vo, initinfo_callback);
		}
		
		/**
		 * Relocate lock: forbiddenTime counts seconds since the press, and location() reads
		 * isForbidden.
		 */
		private int forbiddenTime = 0;
		private TimerTask locateLockTask;
		private Timer locateLockTimer;
		private boolean isForbidden = false;
		
		// 定位后30秒内禁止再次定位
		private void forbidden() {
			// The task runs every second starting at once. Ticks 0 to 29 raise forbiddenTime to
			// 30, and the next tick, about 30 s after the press, lifts the lock, resets the count
			// and stops the spinner if no reply has stopped it yet.
			if (locateLockTimer == null || locateLockTimer == null) {
				isForbidden = true;
				locateLockTimer = new Timer();
				locateLockTask = new TimerTask() {
					@Override
					public void run() {
						if(forbiddenTime <30) {
							isForbidden = true;
							forbiddenTime ++;
						}else {
							isForbidden = false;
							locateLockTask.cancel();
							forbiddenTime = 0;
							locateLockTimer = null;
							if(isCancelLocateAnimation) {
								cancelLocateAnimation();
								isCancelLocateAnimation = false;
							}
						}
					}
				};
				locateLockTimer.schedule(locateLockTask, 0, 1000);
			}
		}
		
		/**
		 * Cancels the lock timer and allows an immediate locate; the gallery calls it when the
		 * selected watch changes.
		 */
		private void clearForbidden() {
			if(locateLockTask != null) {
				locateLockTask.cancel();
				locateLockTask = null;
			}
			if(locateLockTimer != null) {
			locateLockTimer.cancel();
			locateLockTimer = null;
			}
			isForbidden = false;
		}
		
		private ImageView home_load_iv;
		/**
		 * Non-null only while the locate spinner runs, so cancelHandler uses it to tell whether
		 * there is anything to stop.
		 */
		Animation locateAnimation ;
		private TimerTask exitTask;
		private Timer exitTimer;
		
		/**
		 * Starts a countdown one second after the first back press that lowers backPressCount by one per
		 * second. When backPressCount is already zero, the timer stops and is cleared so the next first
		 * press starts a new one.
		 */
		private void exit() {
			if (exitTimer == null || exitTimer == null) {
				exitTimer = new Timer();
				exitTask = new TimerTask() {
					@Override
					public void run() {
						if(backPressCount>0) {
							backPressCount--;
						}else {
							exitTimer.cancel();
							exitTimer = null;
						}
					}
				};
				exitTimer.schedule(exitTask, 1000, 1000);
			}
		}
		
		
		/**
		 * Set by location() and cleared by whichever path stops the spinner first, so the other
		 * paths skip cancelLocateAnimation.
		 */
		boolean isCancelLocateAnimation  = false;
		/**
		 * Timer threads call this, so the view work is posted to cancelHandler to run on the main
		 * thread.
		 */
		private void cancelLocateAnimation() {
			cancelHandler.sendEmptyMessage(0);
		}
		/**
		 * Stops and hides the spinner and restores the locate label; repeat messages do nothing
		 * because locateAnimation is then null.
		 */
		@SuppressLint("HandlerLeak")
		Handler cancelHandler = new Handler() {
			
			public void handleMessage(Message msg) {
				if(locateAnimation != null) {
					home_load_iv.clearAnimation();
					home_load_iv.setVisibility(View.GONE);
					tv_location.setText("手表定位");
					locateAnimation.cancel();
					locateAnimation = null;
				}
			};
		};
}
