/*
 * NumberPicker held to a single decimal digit by fixing its range in the constructor.
 */
package com.brametia.euatleta.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * One decimal digit (0 to 9) of a height or weight, picked in a column of three.
 */
public class HeightNumberPicker extends NumberPicker {

	public HeightNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMinValue(0);
		setMaxValue(9);
	}
}
