package com.selsaria.panoramalib.utils;

import android.graphics.BitmapFactory;
import android.util.Log;

public class BitmapUtils {

	/**
	 * Asks for the decoded pixels to be kept in native memory where the platform has the hidden
	 * inNativeAlloc option; elsewhere the options stay as they are.
	 */
	public static void setNativeAlloc(BitmapFactory.Options options) {
		try {
			BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(options, true);
		} catch (NoSuchFieldException e) {
			Log.i(BitmapUtils.class.getSimpleName(), "No native allocation option on this platform");
		} catch (IllegalAccessException e) {
			Log.i(BitmapUtils.class.getSimpleName(), "Native allocation option not accessible");
		}
	}
}
