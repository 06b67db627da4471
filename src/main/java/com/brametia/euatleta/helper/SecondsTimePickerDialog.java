/*
 * Alert dialog that hosts the package's own TimePicker, seeded from the constructor's hour, minute
 * and second. When onClick runs, it hands the picked values to an OnTimeSetListener.
 */
package com.brametia.euatleta.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog around a TimePicker with seconds. It is the listener for its own OK button, which
 * reports the picked hours, minutes and seconds.
 */
public class SecondsTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnTimeSetListener {
		void onTimeSet(TimePicker picker, int h, int m, int s);
	}

	private final TimePicker mTimePicker;
	private final OnTimeSetListener mCallback;

	public SecondsTimePickerDialog(Context context, OnTimeSetListener callback, int hour, int minute,
			int second, boolean is24HourView) {
		super(context);
		mCallback = callback;
		// getContext() returns the dialog's themed context, so the picker inflates with the
		// dialog's theme.
		mTimePicker = new TimePicker(getContext());
		mTimePicker.setIs24HourView(is24HourView);
		// This comes after setIs24HourView because that call sets the hour range, and the given
		// hour has to fit inside it.
		mTimePicker.setCurrentHour(hour);
		mTimePicker.setCurrentMinute(minute);
		mTimePicker.setCurrentSecond(second);
		setView(mTimePicker);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Commits a value still being typed into a picker.
		mTimePicker.clearFocus();
		mCallback.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute(),
				mTimePicker.getCurrentSecond());
	}
}
