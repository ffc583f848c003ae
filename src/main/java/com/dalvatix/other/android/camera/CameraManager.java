package com.dalvatix.other.android.camera;

import java.io.IOException;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

/**
 * The scanner's camera (android.hardware.Camera): opens it on a SurfaceHolder, runs the preview,
 * and hands single preview frames to a Handler.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

	/**
	 * Created once by init; get returns null until then.
	 */
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private Rect framingRect;
	private boolean previewing;

	/**
	 * Only the first call has effect. The application context is kept so the static instance does
	 * not hold on to an activity.
	 */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context.getApplicationContext());
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Does nothing if the camera is already open. Camera.open opens the first back-facing camera
	 * and returns null when there is none; a camera held elsewhere makes it throw a
	 * RuntimeException.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			// release also ends any preview, so the flag and the cached framing square are reset
			// with it; the square is recomputed after the next open.
			camera.release();
			camera = null;
			previewing = false;
			framingRect = null;
		}
	}

	public void startPreview() {
		// Repeated calls are ignored while already previewing.
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Clears a pending frame request first so no frame is delivered after the preview has
			// stopped.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * The next preview frame goes to handler as message what: obj = the NV21 bytes,
	 * arg1/arg2 = the preview width/height.
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			// One shot: each call delivers at most one frame, so callers request again for the
			// next. The request is ignored while closed or not previewing.
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					// Runs on the thread that opened the camera; the handler passes the frame on
					// to its own thread.
					Camera.Size size = camera.getParameters().getPreviewSize();
					handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}

	/**
	 * The square in the middle of the screen where the code is aimed; null while the camera is
	 * closed.
	 */
	public Rect getFramingRect() {
		if (camera == null) {
			return null;
		}
		// Computed once per open and cached until closeDriver.
		if (framingRect == null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// 3/4 of the shorter screen side, centred; e.g. 1080 x 1920 gives size 810, left 135,
			// top 555.
			int size = Math.min(dm.widthPixels, dm.heightPixels) * 3 / 4;
			int left = (dm.widthPixels - size) / 2;
			int top = (dm.heightPixels - size) / 2;
			framingRect = new Rect(left, top, left + size, top + size);
		}
		return framingRect;
	}
}
