package com.dalvatix.control.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.model.parser.BindInfoParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.other.android.ViewfinderView;
import com.dalvatix.other.android.camera.CameraManager;
import com.dalvatix.utils.Constants;
import com.dalvatix.utils.ToastUtil;
import com.dalvatix.utils.Util;
import com.dratavan.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.HashMap;

/**
 * Scans the watch's QR code (the watch id), then asks /watch/binfo: a watch with a manager needs
 * the manager's approval (BindWatchActivity), a watch nobody has bound is bound by this user as
 * its admin (RelationshipActivity's "cap" path).
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {
	private SurfaceView preview_view;
	private ViewfinderView viewfinder_view;
	private boolean hasSurface;
	private String watchid;
	private QRCodeReader reader = new QRCodeReader();

	/** Each preview frame comes here; a frame without a code asks for the next one. */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.id.decode) {
				byte[] data = (byte[]) msg.obj;
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, msg.arg1, msg.arg2, 0, 0,
						msg.arg1, msg.arg2, false);
				try {
					onScanned(reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
				} catch (ReaderException e) {
					CameraManager.get().requestPreviewFrame(handler, R.id.decode);
				} finally {
					reader.reset();
				}
			}
		}
	};

	private DataCallback<HashMap<String, Object>> binfo_callback = new DataCallback<HashMap<String, Object>>() {
		@Override
		public void processData(HashMap<String, Object> returnObj, boolean isSuccess) {
			String manager = (String) returnObj.get("manager");
			Intent intent;
			if (TextUtils.isEmpty(manager)) {
				intent = new Intent(CaptureActivity.this, RelationshipActivity.class);
				intent.putExtra("authcode", "");
			} else {
				intent = new Intent(CaptureActivity.this, BindWatchActivity.class);
				intent.putExtra("mobile", (String) returnObj.get("mobile"));
				intent.putExtra("manager", manager);
			}
			intent.putExtra("watchid", watchid);
			intent.putExtra("from", "cap");
			startActivity(intent);
			finish();
		}
	};

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onClickEvent(View v) {

	}

	@Override
	protected void findViewById() {
		preview_view = findViewById(R.id.preview_view);
		viewfinder_view = findViewById(R.id.viewfinder_view);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.capture);
		MychildrenApplication.getInstance().addActivity(this);
		CameraManager.init(getApplication());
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
		SurfaceHolder holder = preview_view.getHolder();
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		CameraManager.get().stopPreview();
		CameraManager.get().closeDriver();
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			CameraManager.get().openDriver(holder);
		} catch (IOException e) {
			ToastUtil.show(this, "无法打开相机");
			return;
		}
		CameraManager.get().startPreview();
		viewfinder_view.drawViewfinder();
		CameraManager.get().requestPreviewFrame(handler, R.id.decode);
	}

	private void onScanned(String text) {
		watchid = text;
		MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
		if (player != null) {
			player.start();
		}
		RequestVo vo = new RequestVo();
		vo.requestUrl = Constants.binfo;
		vo.context = context;
		vo.jsonParser = new BindInfoParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("watchid", watchid);
		vo.requestDataMap.put("v", Util.getVersion(this));
		vo.requestDataMap.put("uuid", Util.getUuid(this));
		super.getDataFromServer(vo, binfo_callback, true);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public void back(View view) {
		back();
	}

	/**
	 * AddWatchActivity finished when it opened the scanner, so back starts it again.
	 */
	@Override
	protected void back() {
		super.back();
		startActivity(new Intent(this, AddWatchActivity.class));
		finish();
	}
}
