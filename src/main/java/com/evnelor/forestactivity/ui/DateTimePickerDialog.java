/*
 * Wraps a date picker and a time picker in one AlertDialog. The constructor inflates them, sets
 * 24-hour mode and the initial values, and registers the dialog itself as the positive button's
 * handler. When that button is pressed, onClick reads both pickers and hands all five values to
 * the callback.
 */
package com.evnelor.forestactivity.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.evnelor.forestactivity.R;

/**
 * 日期加时间选择对话框，点“确定”后回调 OnDateSetListener
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnDateSetListener {
		void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth, TimePicker timeview,
				int hourOfDay, int minute);
	}

	private final DatePicker mDatePicker;
	private final TimePicker mTimePicker;
	private final OnDateSetListener mCallBack;

	public DateTimePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth, int hourOfDay, int minute, boolean is24HourView) {
		super(context);
		mCallBack = callBack;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_time_data_select, null);
		setView(view);
		mDatePicker = (DatePicker) view.findViewById(R.id.dialog_data_picker);
		mTimePicker = (TimePicker) view.findViewById(R.id.dialog_time_picker);
		mTimePicker.setIs24HourView(is24HourView);
		// monthOfYear is passed straight to DatePicker, which counts months from 0.
		updateDate(year, monthOfYear, dayOfMonth, hourOfDay, minute);
		setButton(BUTTON_POSITIVE, context.getText(R.string.confirm), this);
	}

	public void updateDate(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
		mDatePicker.updateDate(year, monthOfYear, dayOfMonth);
		mTimePicker.setCurrentHour(hourOfDay);
		mTimePicker.setCurrentMinute(minute);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With a null callback, the button only closes the dialog.
		if (mCallBack != null) {
			// Clearing focus commits any value still being typed into a picker field before it is
			// read.
			mDatePicker.clearFocus();
			mTimePicker.clearFocus();
			mCallBack.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(),
					mDatePicker.getDayOfMonth(), mTimePicker, mTimePicker.getCurrentHour(),
					mTimePicker.getCurrentMinute());
		}
	}
}
