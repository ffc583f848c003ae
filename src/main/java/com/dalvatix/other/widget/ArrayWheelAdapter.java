package com.dalvatix.other.widget;

/**
 * The items of an array, shown with toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private final T[] items;

	public ArrayWheelAdapter(T[] items) {
		// Keeps the array itself, so later changes to its elements show in the wheel.
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		// index must be within 0..length-1; a null element throws.
		return items[index].toString();
	}
}
