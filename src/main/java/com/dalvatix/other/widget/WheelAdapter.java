package com.dalvatix.other.widget;

/**
 * Items of a WheelView.
 */
public interface WheelAdapter {

	int getItemsCount();

	/**
	 * Called only with indexes 0..getItemsCount()-1; a count of 0 leaves the wheel empty and
	 * ignores drags.
	 */
	String getItem(int index);
}
