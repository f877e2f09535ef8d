/*
 * Serves a fixed array of items to a wheel as text, converting each element with toString on
 * request.
 */
package com.valvozo.emonitorcnCN.view;

/**
 * Simple Wheel adapter that can handle an array of items
 *
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
	@Override
	public String getItem(int index) {
		if ((index >= 0) && (index < this.items.length)) {
			return this.items[index].toString();
		}
		return null;
	}
	@Override
	public int getItemsCount() {
		return this.items.length;
	}
	@Override
	public int getMaximumLength() {
		return this.maximumLength;
	}
	private T[] items;
	/**
	 * -1 when built with the one-argument constructor; getMaximumLength returns it unchanged.
	 */
	private int maximumLength;

	public ArrayWheelAdapter(T[] items) {
		this(items, -1);
	}
	
	public ArrayWheelAdapter(T[] items, int maximumLength) {
		this.items = items;
		this.maximumLength = maximumLength;
	}
}
