package com.elnobex.app.ui.core.library.calendar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates travel as timestamps in seconds, written as strings.
 */
public class CalendarUtility {

	public static Date getDateFromTimestamp(String timestamp) {
		return new Date(Long.parseLong(timestamp.trim()) * 1000L);
	}

	public static String getDateString(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * The timestamp as day and hour: "05-03-2027 09:30".
	 */
	public static String getDateAndHourString(String timestamp) {
		return getDateString(getDateFromTimestamp(timestamp), "dd-MM-yyyy HH:mm");
	}
}
