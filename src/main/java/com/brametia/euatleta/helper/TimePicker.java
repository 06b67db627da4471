/*
 * Duration picker built from an inflated layout of three NumberPickers, each showing two digits.
 * Minutes and seconds span 0 to 59, and the hour range follows the 24-hour switch. The getters and
 * setters read and write the pickers directly, and SecondsTimePickerDialog drives the picker
 * through them.
 */
package com.brametia.euatleta.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.brametia.euatleta.R;

/**
 * Picks a duration as hours, minutes and seconds, one NumberPicker each.
 */
public class TimePicker extends FrameLayout {

	private final NumberPicker npHour;
	private final NumberPicker npMinute;
	private final NumberPicker npSecond;

	public TimePicker(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.seconds_time_picker, this);
		npHour = (NumberPicker) findViewById(R.id.npHour);
		npMinute = (NumberPicker) findViewById(R.id.npMinute);
		npSecond = (NumberPicker) findViewById(R.id.npSecond);

		NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				// Pads with a leading zero, so 5 shows as 05.
				return String.format("%02d", value);
			}
		};
		npHour.setFormatter(twoDigits);
		npMinute.setFormatter(twoDigits);
		npSecond.setFormatter(twoDigits);
		npMinute.setMinValue(0);
		npMinute.setMaxValue(59);
		npSecond.setMinValue(0);
		npSecond.setMaxValue(59);
		// Gives the hour picker its range, 0 to 23 by default, before any setCurrentHour call.
		setIs24HourView(true);
	}

	/**
	 * Hours go up to 23, or to 11 in the 12-hour view.
	 */
	public void setIs24HourView(boolean is24HourView) {
		npHour.setMinValue(0);
		npHour.setMaxValue(is24HourView ? 23 : 11);
	}

	public void setCurrentHour(int hour) {
		// The hour must fall in the range last set by setIs24HourView.
		npHour.setValue(hour);
	}

	public void setCurrentMinute(int minute) {
		npMinute.setValue(minute);
	}

	public void setCurrentSecond(int second) {
		npSecond.setValue(second);
	}

	public int getCurrentHour() {
		return npHour.getValue();
	}

	public int getCurrentMinute() {
		return npMinute.getValue();
	}

	public int getCurrentSecond() {
		return npSecond.getValue();
	}
}
