/*
 * Maps a tint name and a colour parameter to a colour from the app's resources.
 * TintTheme.fromString picks the light or dark resource, so any tint except "light" gives the dark
 * colours.
 */
package com.elnobex.app.services;

import android.app.Application;

import com.elnobex.app.R;
import com.elnobex.app.services.theme.TintTheme;
import com.elnobex.app.services.theme.TintThemeParam;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Gives the colours of the light and dark tints, kept in res/values/colors.xml.
 */
@Singleton
public class SettingsService {

	@Inject
	protected Application mApplication;

	public int getTintValue(String tint, TintThemeParam param) {
		boolean light = TintTheme.fromString(tint) == TintTheme.LIGHT;
		int color;
		// BACKGROUND_COLOR has no case of its own and is handled by the default branch.
		switch (param) {
			case TEXT_COLOR:
				color = light ? R.color.light_text : R.color.dark_text;
				break;
			case SECONDARY_TEXT_COLOR:
				color = light ? R.color.light_secondary_text : R.color.dark_secondary_text;
				break;
			case OVERLAY_BACKGROUND_COLOR:
				color = light ? R.color.light_overlay_background : R.color.dark_overlay_background;
				break;
			case BOX_COLOR:
				color = light ? R.color.light_box : R.color.dark_box;
				break;
			case BORDERS_COLOR:
				color = light ? R.color.light_borders : R.color.dark_borders;
				break;
			default:
				color = light ? R.color.light_background : R.color.dark_background;
				break;
		}
		// Turns the chosen resource id into a colour value.
		return mApplication.getResources().getColor(color);
	}
}
