/*
 * Draws a scanner overlay: a mask around the framing rectangle taken from the CameraManager
 * singleton, three nested black, white and black squares as code position markers, and a result
 * bitmap if one is set. drawViewfinder and drawResultBitmap switch state through resultBitmap;
 * while it is null, each onDraw schedules the next one about a second later.
 */
package com.dalvatix.other.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dalvatix.other.android.camera.CameraManager;
import com.google.zxing.ResultPoint;
import com.dratavan.R;

import java.util.Collection;
import java.util.HashSet;

public final class ViewfinderView extends View {

	private static final int[] SCANNER_ALPHA = { 0, 64, 128, 192, 255, 192, 128, 64 };
	private static final long ANIMATION_DELAY = 1000L;
	private static final int OPAQUE = 0xFF;
	private final Paint paint;
	/**
	 * Non-null means a result is shown: onDraw then paints mask and squares in resultColor and
	 * stops scheduling repaints.
	 */
	private Bitmap resultBitmap;
	private final int maskColor;
	private final int resultColor;
	private final int frameColor;
	private final int laserColor;
	private final int resultPointColor;
	private final int cubicBlackColor; // 方块颜色
	private final int cubicWhiteColor; // 方块颜色

	private int scannerAlpha;
	private Collection<ResultPoint> possibleResultPoints;
	private Collection<ResultPoint> lastPossibleResultPoints;

	/**
	 * Colors are read once here into final fields.
	 */
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		frameColor = resources.getColor(R.color.viewfinder_frame);
		laserColor = resources.getColor(R.color.viewfinder_laser);
		resultPointColor = resources.getColor(R.color.possible_result_points);
		cubicBlackColor = resources.getColor(R.color.black); // 方块颜色
		cubicWhiteColor = resources.getColor(R.color.white); // 方块颜色
		scannerAlpha = 0;
		possibleResultPoints = new HashSet<ResultPoint>(5);
	}

	@Override
	public void onDraw(Canvas canvas) {
		Rect frame = CameraManager.get().getFramingRect();
		// Without a framing rectangle nothing is drawn and no repaint is scheduled.
		if (frame == null) {
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		possibleResultPoints = new HashSet<ResultPoint>(5);

		// 画阴影
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		// These tile the canvas outside the frame: top and bottom span the full width, left and
		// right only the frame's height.
		canvas.drawRect(0, 0, width, frame.top, paint); // 遮罩层上
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint); // 遮罩层左
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint); // 遮罩层右
		canvas.drawRect(0, frame.bottom, width, height, paint); // 遮罩层下

		final int SQUARE_SIZE = 40; // 方块大小，边长

		final int POSITION_RATIO = 4; // 方块位置比例
		// 画二维码定位方块
		paint.setColor(resultBitmap != null ? resultColor : cubicBlackColor);
		// Each square is shifted 20 px left and spans SQUARE_SIZE px; with width 800, height 1200 the
		// top-left square covers x 180..220, y 300..340.
		canvas.drawRect(width / POSITION_RATIO - 20, height / POSITION_RATIO, width / POSITION_RATIO + SQUARE_SIZE - 20, height / POSITION_RATIO + SQUARE_SIZE, paint); // 方块左上
		canvas.drawRect(width * 3 / POSITION_RATIO - 20, height / POSITION_RATIO, width * 3 / POSITION_RATIO + SQUARE_SIZE - 20, height / POSITION_RATIO + SQUARE_SIZE, paint); // 方块右上
		// The bottom-left square is moved down by width/4*2, about half the width, matching the
		// horizontal gap between the left and right squares so the three mark corners of a square;
		// with width 800 its top is 300 + 400 = 700.
		canvas.drawRect(width / POSITION_RATIO - 20, height / POSITION_RATIO + width / POSITION_RATIO * 2, width / POSITION_RATIO + SQUARE_SIZE - 20, height / POSITION_RATIO + SQUARE_SIZE + width / POSITION_RATIO * 2, paint); // 方块左下

		// The white square is the 40 px square shrunk by 5 px per side, so 30 px wide, e.g. x
		// 185..215 for the top-left at width 800.
		int whiteInset = 5; // 边框距离
		paint.setColor(resultBitmap != null ? resultColor : cubicWhiteColor);
		canvas.drawRect(width / POSITION_RATIO + whiteInset - 20, height / POSITION_RATIO + whiteInset, width / POSITION_RATIO + SQUARE_SIZE - whiteInset  - 20, height / POSITION_RATIO + SQUARE_SIZE - whiteInset, paint); // 方块左上
		canvas.drawRect(width * 3 / POSITION_RATIO + whiteInset - 20, height / POSITION_RATIO + whiteInset, width * 3 / POSITION_RATIO + SQUARE_SIZE - whiteInset - 20, height / POSITION_RATIO + SQUARE_SIZE - whiteInset, paint); // 方块右上
		canvas.drawRect(width / POSITION_RATIO + whiteInset - 20, width * 2 / POSITION_RATIO + height / POSITION_RATIO + whiteInset, width / POSITION_RATIO + SQUARE_SIZE - whiteInset - 20, height / POSITION_RATIO + SQUARE_SIZE + width * 2 / POSITION_RATIO - whiteInset, paint); // 方块左下

		// The inner black square shrinks by 10 px per side to 20 px, leaving a 5 px white ring;
		// for the top-left at width 800, height 1200 it covers x 190..210, y 310..330.
		int blackInset = 10; // 边框距离

		paint.setColor(resultBitmap != null ? resultColor : cubicBlackColor);
		canvas.drawRect(width / POSITION_RATIO + blackInset - 20, height / POSITION_RATIO + blackInset, width / POSITION_RATIO + SQUARE_SIZE - blackInset  - 20, height / POSITION_RATIO + SQUARE_SIZE - blackInset, paint); // 方块左上
		canvas.drawRect(width * 3 / POSITION_RATIO + blackInset - 20, height / POSITION_RATIO + blackInset, width * 3 / POSITION_RATIO + SQUARE_SIZE - blackInset - 20, height / POSITION_RATIO + SQUARE_SIZE - blackInset, paint); // 方块右上
		canvas.drawRect(width / POSITION_RATIO + blackInset - 20, width * 2 / POSITION_RATIO + height / POSITION_RATIO + blackInset, width / POSITION_RATIO + SQUARE_SIZE - blackInset - 20, height / POSITION_RATIO + SQUARE_SIZE + width * 2 / POSITION_RATIO - blackInset, paint); // 方块左下

		if (resultBitmap != null) {
			// setColor also set alpha from the last color, so it is forced opaque before the
			// bitmap is drawn at the frame's top-left.
			paint.setAlpha(OPAQUE);
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		} else {
			// Request another update at the animation interval, repainting only the frame area.
			postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
		}
	}

	/**
	 * Clears any result and redraws; because onDraw schedules repaints only while resultBitmap is
	 * null, this restarts the repaint loop.
	 */
	public void drawViewfinder() {
		resultBitmap = null;
		invalidate();
	}

	/**
	 * Stops the repaint loop; the next onDraw draws the bitmap inside the frame.
	 */
	public void drawResultBitmap(Bitmap barcode) {
		resultBitmap = barcode;
		invalidate();
	}

	/**
	 * Points are only collected here; each onDraw drops them undrawn.
	 */
	public void addPossibleResultPoint(ResultPoint point) {
		possibleResultPoints.add(point);
	}

}
