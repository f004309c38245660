package com.elnobex.app.services.theme;

/**
 * The colours that each tint defines; SettingsService.getTintValue gives their values.
 */
public enum TintThemeParam {
	TEXT_COLOR,
	SECONDARY_TEXT_COLOR,
	OVERLAY_BACKGROUND_COLOR,
	BOX_COLOR,
	BORDERS_COLOR,
	BACKGROUND_COLOR
}
