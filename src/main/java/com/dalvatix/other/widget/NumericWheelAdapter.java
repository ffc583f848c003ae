package com.dalvatix.other.widget;

/**
 * The numbers min..max, each shown with format (plain digits when it is null).
 */
public class NumericWheelAdapter implements WheelAdapter {

	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Both ends are included; e.g. 1..12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		int value = minValue + index;
		// Item i is minValue + i; with format "%02d", index 4 of 1..12 shows "05". String.format
		// uses the default locale.
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}
