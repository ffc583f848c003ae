package com.dalvatix.control.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the registration screen; a plain RelativeLayout (nothing listens to its resizes).
 */
public class ResizeLayout extends RelativeLayout {

	/**
	 * Only the constructor used by XML inflation is provided.
	 */
	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
