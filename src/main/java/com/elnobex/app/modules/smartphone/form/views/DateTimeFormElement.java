/*
 * Date, time or date-and-time field shown as a TextView inside a bordered box. Tapping anywhere on
 * the element opens the picker chosen by mType. The picker writes its formatted result into the
 * TextView text, and this class does not set mFieldValue. The date and time pickers use a holo
 * light or dark theme taken from the tint, and relabel their buttons with messages from the
 * messages service.
 */
package com.elnobex.app.modules.smartphone.form.views;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elnobex.app.R;
import com.elnobex.app.modules.smartphone.form.pojo.FormElementPojo;
import com.elnobex.app.services.theme.TintTheme;
import com.elnobex.app.services.theme.TintThemeParam;
import com.elnobex.app.ui.core.library.calendar.CalendarUtility;
import com.elnobex.app.ui.core.library.utils.DateTimeDialog;
import com.elnobex.app.utils.GenericListenerResponse;

import java.util.Calendar;

import roboguice.util.Ln;

public class DateTimeFormElement extends BaseFormElement {
	
	public TextView mDateTimeValue;
	
	private Context mContext;

	/**
	 * formType should be DATE, DATETIME or TIME. Any other value makes a tap only log an error.
	 */
	public DateTimeFormElement(Context context, FormElementPojo formElement, String appTint, FormElementType formType) {
		super(context);
		mContext = context;
		mAppTint = appTint;
		mType = formType;
		init(formElement);
		setContainerPadding();
	}
	
	protected void init(FormElementPojo formElementPojo){
		mIsRequiredValue = formElementPojo.required;
		
		RelativeLayout formElement = (RelativeLayout)getLocalInflater().inflate(R.layout.module_form_date_time_layout, this, true);
		RelativeLayout bckgr = (RelativeLayout)formElement.findViewById(R.id.module_form_date_time_relative);
		mDateTimeValue = (TextView)formElement.findViewById(R.id.module_form_date_time_value);
		
		mDateTimeValue.setTextColor(mSettings.getTintValue(mAppTint, TintThemeParam.TEXT_COLOR));
		mDateTimeValue.setHintTextColor(mSettings.getTintValue(mAppTint, TintThemeParam.SECONDARY_TEXT_COLOR));
		
		setupElement(formElement,formElementPojo);
		
		// value must not be null here. An empty value leaves the text unset and shows the
		// placeholder as a hint.
		if(!formElementPojo.value.equals("")){
			mDateTimeValue.setText(formElementPojo.value);
		}else{
			mDateTimeValue.setHint(formElementPojo.placeholder);
		}
		
		// The border goes on the inner relative layout, not on the whole element.
		setBackgroundBorder(bckgr);
		
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				switch (mType) {
				case DATE:
					showDateDialog();
					break;
				case DATETIME:
					showDateTimeDialog();
					break;
				case TIME:
					showTimeDialog();
					break;
				default:
					Ln.e("datetime error");
					break;
				}
			}
		});
	}

	protected void showDateTimeDialog() {
		
		DateTimeDialog dateTimeDialog = new DateTimeDialog(mContext, new GenericListenerResponse() {
			
			@Override
			public void onCallback(String date) {
				// The string returned by the dialog is reformatted by CalendarUtility before it is
				// displayed.
				mDateTimeValue.setText(CalendarUtility.getDateAndHourString(date));
			}
		},mAppTint);
		
		dateTimeDialog.setIs24HourView(true);
		dateTimeDialog.setMinAndMaxDate();
		dateTimeDialog.show();
	}

	protected void showDateDialog(){
		
		int theme;
		// The LIGHT tint gets the holo light theme, and every other tint value gets holo dark.
		switch(TintTheme.fromString(mAppTint)) {
			case LIGHT:
				theme = AlertDialog.THEME_HOLO_LIGHT;
				break;
			default:
				theme = AlertDialog.THEME_HOLO_DARK;
		}
		
		// The picker opens on today's date, not on any value already shown.
		Calendar calendar = Calendar.getInstance();
		
		DatePickerDialog dateDialog = new DatePickerDialog(mContext, theme, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// DatePicker months are zero-based, so 1 is added. For example, day 5 with month
				// index 2 gives "05-03-" followed by the year.
				mDateTimeValue.setText(normalize(day) +"-"+ normalize(month+1) + "-" + year);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		
		// The dialog itself is the button listener, so the relabelled buttons keep the dialog's
		// own confirm and cancel behaviour.
		dateDialog.setButton(DialogInterface.BUTTON_POSITIVE, mMessages.getMessage("request_confirm"), dateDialog);
		dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mMessages.getMessage("alert_cancel"), dateDialog);
		dateDialog.show();
	}
	
	protected void showTimeDialog(){
		int theme;
		switch(TintTheme.fromString(mAppTint)) {
			case LIGHT:
				theme = AlertDialog.THEME_HOLO_LIGHT;
				break;
			default:
				theme = AlertDialog.THEME_HOLO_DARK;
		}
		
		Calendar calendar = Calendar.getInstance();
		// Opens on the current time in 24-hour mode.
		TimePickerDialog timeDialog = new TimePickerDialog(mContext, theme, new TimePickerDialog.OnTimeSetListener(){
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// For example, hour 9 and minute 5 give "09:05".
					mDateTimeValue.setText(normalize(hourOfDay) + ":" + normalize(minute));
				}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
		
		timeDialog.setButton(DialogInterface.BUTTON_POSITIVE, mMessages.getMessage("request_confirm"), timeDialog);
		timeDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mMessages.getMessage("alert_cancel"), timeDialog);
		timeDialog.show();
	}
	
	/**
	 * Pads values below 10 to two digits, so 7 becomes "07" and 12 stays "12".
	 */
	protected String normalize(int value){
		return (value < 10)?("0"+value):(String.valueOf(value));
	}
}
