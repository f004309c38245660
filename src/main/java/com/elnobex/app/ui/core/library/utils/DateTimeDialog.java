/*
 * Builds an alert dialog that holds a date picker above a time picker; confirming reads both
 * pickers into a Calendar and passes the chosen moment to the listener as a string of whole
 * seconds since the epoch. The pickers live in fields, so setIs24HourView and setMinAndMaxDate can
 * adjust them after construction, and show opens the dialog built once in the constructor.
 */
package com.elnobex.app.ui.core.library.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.elnobex.app.services.MessagesService;
import com.elnobex.app.utils.DialogUtils;
import com.elnobex.app.utils.GenericListenerResponse;

import java.util.Calendar;

import roboguice.RoboGuice;

/**
 * Picks a day and an hour; confirming hands the listener the chosen moment as a timestamp in
 * seconds.
 */
public class DateTimeDialog {

	private final AlertDialog mDialog;
	private final DatePicker mDatePicker;
	private final TimePicker mTimePicker;

	public DateTimeDialog(Context context, final GenericListenerResponse listener, String tint) {
		MessagesService messages = RoboGuice.getInjector(context).getInstance(MessagesService.class);
		AlertDialog.Builder builder = DialogUtils.getAlertDialogBuilder(context, tint);
		LinearLayout layout = new LinearLayout(builder.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		// The pickers use the builder's context rather than the caller's, so they take the
		// dialog's theme.
		mDatePicker = new DatePicker(builder.getContext());
		mTimePicker = new TimePicker(builder.getContext());
		layout.addView(mDatePicker);
		layout.addView(mTimePicker);
		builder.setView(layout);
		builder.setPositiveButton(messages.getMessage("request_confirm"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Calendar calendar = Calendar.getInstance();
				// Months are zero-based as the picker returns them, so 5 means June; seconds are
				// forced to zero, and the milliseconds left over from getInstance are dropped by
				// the division below.
				calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
						mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute(), 0);
				// Integer division truncates, so 1700000000999 ms becomes "1700000000".
				listener.onCallback(String.valueOf(calendar.getTimeInMillis() / 1000L));
			}
		});
		// With a null listener, cancel only dismisses the dialog and the callback is never called.
		builder.setNegativeButton(messages.getMessage("alert_cancel"), null);
		mDialog = builder.create();
	}

	public void setIs24HourView(boolean is24HourView) {
		mTimePicker.setIs24HourView(is24HourView);
	}

	/**
	 * From today to a year from today.
	 */
	public void setMinAndMaxDate() {
		Calendar calendar = Calendar.getInstance();
		// The minimum is one second before now, and the maximum is the same moment one calendar
		// year later.
		mDatePicker.setMinDate(calendar.getTimeInMillis() - 1000L);
		calendar.add(Calendar.YEAR, 1);
		mDatePicker.setMaxDate(calendar.getTimeInMillis());
	}

	public void show() {
		mDialog.show();
	}
}
