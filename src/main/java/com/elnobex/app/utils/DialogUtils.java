/*
 * Builds an AlertDialog.Builder whose Holo theme follows the tint theme parsed from the tag: light
 * for LIGHT, dark for every other value.
 */
package com.elnobex.app.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.elnobex.app.services.theme.TintTheme;

public class DialogUtils {

	public static AlertDialog.Builder getAlertDialogBuilder(Context context, String tag) {

		int theme;

		switch (TintTheme.fromString(tag)) {
			case LIGHT:
				theme = AlertDialog.THEME_HOLO_LIGHT;
				break;
			default:
				theme = AlertDialog.THEME_HOLO_DARK;
				break;
		}

		return new AlertDialog.Builder(context, theme);
	}
}
