/*
 * Checks that the child's watch is nearby over Bluetooth. It first fetches the child's info, then
 * repeatedly scans for devices and compares the names found with the info's getBlue value. Three
 * Timers share state. A 5-second scan timer asks the handler to start discovery, and the discovery
 * receiver appends each found device name to sb. A 10-second match timer looks for the watch's
 * name in sb, shows the child's photo on a hit and sets exist. A 30-second presence timer reads
 * and resets exist, hiding the photo and playing an alarm when no hit came in that window. Timer
 * threads only post messages, so views, discovery and the player are handled on the main thread.
 */
package com.dalvatix.control.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.model.bean.BabyInfoBean;
import com.dalvatix.model.parser.BabyInfoParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.ImageCacheUtil;
import com.dalvatix.utils.Log;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证宝贝蓝牙
 * */
public class BluthActivity extends BaseActivity {
	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onClickEvent(View view) {
	}

	private ImageView scan_iv, child_pic;
	private TextView comment_title_tv;

	 BroadcastReceiver receiver;
	 //用于播放音乐
	 private MediaPlayer mp = new MediaPlayer();
 	 /**
 	  * Left and right volume passed to MediaPlayer.setVolume for the alarm, on its 0.0 to 1.0
 	  * scale.
 	  */
 	 private float BEEP_VOLUME = 0.50f;
 	 AudioManager mAudioManager;
	@Override
	protected void findViewById() {
		comment_title_tv = findViewById(R.id.comment_title_tv);
		scan_iv = findViewById(R.id.scan_iv);
		Drawable d = getResources().getDrawable(R.drawable.near_scan);
		// The drawable is drawn into a bitmap of its intrinsic size. A drawable reported as opaque
		// uses RGB_565; any other keeps alpha with ARGB_8888.
		Bitmap bm = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bm);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		d.draw(canvas);
		scan_iv.setImageBitmap(bm);
		child_pic = findViewById(R.id.child_pic);
		comment_title_tv.setText("蓝牙随行");
		Animation scanAnimation = AnimationUtils.loadAnimation(this, R.anim.bluth);
		scanAnimation.setInterpolator(new LinearInterpolator());
		if (scanAnimation != null) {
			scan_iv.startAnimation(scanAnimation);
		}

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.bluth);
		MychildrenApplication.getInstance().addActivity(this);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);   
		// Seven ADJUST_RAISE steps push the music stream up seven levels or to its maximum, each
		// step showing the volume UI and playing a sound.
		for(int i=0;i<7;i++){
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,   AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);   
			
		}
	}

	BabyInfoBean bean ;
	@Override
	protected void processLogic() {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "/child/getinfo";
		requestVo.context = context;
		requestVo.jsonParser = new BabyInfoParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("watchid", Util.getWid(this));
		requestVo.requestDataMap.put("v", Util.getVersion(this));
	    requestVo.requestDataMap.put("uuid",Util.getUuid(this));
		super.getDataFromServer(requestVo, callback, true);
	}

	private DataCallback<HashMap<String, Object>> callback = new DataCallback<HashMap<String, Object>>() {
		@Override
		public void processData(HashMap<String, Object> returnObj, boolean isSuccess) {
			// bean stays null if the response has no "bean" entry, and then no timer starts, so
			// this screen never scans.
			bean = (BabyInfoBean) returnObj.get("bean");
			if (bean != null) {
				face_url = bean.getFaceurl();
				// The three timers start only once the child info has loaded, because startMatchTimer and
				// the handler read bean.
				startScanTimer();
				startMatchTimer();
				startPresenceTimer();
			}
		}
	};

	@Override
	protected void setListener() {

	}

	public void back(View v) {
		back();
	}

	@Override
	protected void back() {
		finish();
	}

	/**
	 * 搜索蓝牙
	 * 
	 * */
	private void findBluth() {

		// 首先要取得本机的蓝牙接口 BluetoothAdapter，通过此 adapter 就能操作本机的蓝牙裝置。由于本机上未必有蓝牙裝置，因此不为 null 时才是表示有
		// 蓝牙接口。此外，利用 isEnabled() 检查此时蓝牙接口是否启用中，若否，则建议使用者开启蓝牙接口
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Without an adapter the scan ends here, but the scan timer still calls again every 5
		// seconds and shows the toast each time.
		if (bluetoothAdapter == null) {
			Toast.makeText(this, "设备不支持蓝牙", Toast.LENGTH_SHORT).show();
			return;
		}
		// The user is asked to turn Bluetooth on once per screen, not again at every 5-second scan.
		if (!bluetoothAdapter.isEnabled() && !enableAsked) {
			enableAsked = true;
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			startActivity(intent);
		}

		// 设置一个 IntentFilter 过滤 ACTION类型，只要 ACTION_FOUND 找到手机即可
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

		// 设置广播信息过滤
		if (receiver == null) {
			receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					// Only ACTION_FOUND adds to sb; the other registered actions arrive here and
					// are ignored.
					if (BluetoothDevice.ACTION_FOUND.equals(action)) {
						BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						// Names are joined with commas, e.g. "W1,Phone," after two finds. getName
						// can return null, which appends "null,".
						sb.append(device.getName() + ",");
						Log.e(BluthActivity.class.getSimpleName(), "sb:" + sb);
					}

				}
			};
		}

		// 注册监听函数
		registerReceiver(receiver, filter);

		// 开始扫描， true即启动了蓝牙扫描，广播信息可以判断扫描是否结束
		bluetoothAdapter.startDiscovery();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(mp!=null){
			mp.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Receiver, all three timers and the player are released here so no scans or alarms fire
		// after the screen is gone.
		mp.release();
		// receiver is still null if no scan ever ran, e.g. when the child info never arrived.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if(scanTask != null){
			scanTask.cancel();
			scanTask  = null;
		}
		if(scanTimer != null){
			scanTimer.cancel();
			scanTimer = null;
		}
		if(matchTask != null){
			matchTask.cancel();
			matchTask  = null;
		}
		if(matchTimer != null){
			matchTimer.cancel();
			matchTimer = null;
		}
		if(presenceTask != null){
			presenceTask.cancel();
			presenceTask  = null;
		}
		if(presenceTimer != null){
			presenceTimer.cancel();
			presenceTimer = null;
		}
	}

	private void startScanTimer() {
		if (scanTimer == null || scanTask == null) {
			scanTimer = new Timer();
			scanTask = new TimerTask() {
				public void run() {
					handler.sendEmptyMessage(1);
				}
			};
			// The first run is immediate, then one every 5 seconds.
			scanTimer.schedule(scanTask, 0, 5000);
		}
	}

	private void startMatchTimer() {
		if (matchTimer == null || matchTask == null) {
			matchTimer = new Timer();
			matchTask = new TimerTask() {
				public void run() {
					// Any substring match of the watch's getBlue value anywhere in the joined
					// names counts as a hit, and exist is set for the presence timer.
					if (sb.length() != 0 && sb.toString().contains(bean.getBlue())) {
						handler.sendEmptyMessage(0);
						exist  = true;
					}
					if (sb != null && sb.length() != 0) {
						// Clears all but the last character. For "A,B," (length 4), delete(0, 3)
						// leaves ",", so the next window starts from that comma.
						sb.delete(0, sb.length() - 1);
					}
				}
			};
			// The first check comes 10 seconds after start, by which time scans at 0 and 5 seconds
			// have been started; checks then repeat every 10 seconds.
			matchTimer.schedule(matchTask, 10 * 1000, 10 * 1000);
		}
	}

	private void startPresenceTimer() {
		if (presenceTimer == null || presenceTask == null) {
			presenceTimer = new Timer();
			presenceTask = new TimerTask() {
				public void run() {
					// The result covers the match checks since the last presence run, about three
					// at 10-second spacing. A single hit is enough to keep the photo shown.
					if (exist) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(2);
					}
					// Reset so each 30-second window is judged only on its own hits.
					exist  = false;
				}
			};
			presenceTimer.schedule(presenceTask, 30 * 1000, 30 * 1000);// 30秒
		}
	}

	/**
	 * Comma-joined device names found since the last match check. The receiver appends to it on
	 * the main thread, and the match Timer's thread reads and clears it.
	 */
	StringBuffer sb = new StringBuffer();
	TimerTask scanTask, matchTask, presenceTask;
	Timer scanTimer, matchTimer, presenceTimer;
	String face_url;
	/**
	 * Set by the match timer on a hit; read and reset by the presence timer.
	 */
	boolean exist = false;
	boolean enableAsked = false;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 0 means the watch was seen, so the child's face photo is shown and loaded. 1 starts
			// a scan. 2 means it was not seen in the last window, so the photo is hidden and the
			// alarm sounds.
			if (msg.what == 0) {
				child_pic.setVisibility(View.VISIBLE);
				ImageCacheUtil.init(BluthActivity.this);
				Util.getImgFromService(child_pic, bean.getFaceurl());
			} else if (msg.what == 1) {
				Log.e(BluthActivity.class.getSimpleName(), "findBluth");
				findBluth();
			} else if (msg.what == 2) {
				child_pic.setVisibility(View.GONE);
				play();
			}

		}
	};
	
	private void play() {
	    AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.alm);
        try {
         // reset returns the reused player to its idle state, so a new data source can be set for
         // each alarm.
         mp.reset();
         mp.setDataSource(file.getFileDescriptor(),   file.getStartOffset(), file.getLength());
         mp.setVolume(BEEP_VOLUME, BEEP_VOLUME);   
         mp.prepare();
         mp.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
          e.printStackTrace();
       }catch (IllegalStateException e) {
          e.printStackTrace();
        }catch (IOException e) {
         e.printStackTrace();   
       } finally {
         try {
          // The descriptor is closed whether or not playback started; any failure only prints the
          // stack trace and skips this alarm.
          file.close();
         } catch (IOException e) {
          e.printStackTrace();
         }
       }
    }

	private void stop() {
		try {
			// Exceptions from stop are printed, not thrown, so a player that cannot stop does not
			// break the caller.
			mp.stop();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
		e.printStackTrace();
	}
	}
}
