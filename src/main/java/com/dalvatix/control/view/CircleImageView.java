package com.dalvatix.control.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dratavan.R;

/**
 * An ImageView drawn as a circle, with an optional ring (border_width, border_color).
 */
public class CircleImageView extends ImageView {

	private final Path clip = new Path();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Ring thickness in px; 0, the default, draws no ring and lets the image fill the whole
	 * circle.
	 */
	private final int borderWidth;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderWidth = attributes.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderPaint.setColor(attributes.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
		attributes.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		// Crops the image to fill the square around the circle instead of leaving empty bands.
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Radius of the largest circle that fits; e.g. a 100 x 80 view gives 40.
		float r = Math.min(cx, cy);
		clip.reset();
		// The image is clipped inside the ring: with r 40 and a 4 px ring it keeps radius 36.
		clip.addCircle(cx, cy, r - borderWidth, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		// Restored before the ring is drawn so the clip does not cut it off.
		canvas.restore();
		if (borderWidth > 0) {
			// A stroke is centred on its path, so radius r - borderWidth/2 spans r - borderWidth
			// to r; e.g. 38 covers 36..40.
			canvas.drawCircle(cx, cy, r - borderWidth / 2f, borderPaint);
		}
	}
}
