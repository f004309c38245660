package com.elnobex.app.services.theme;

/**
 * The two tints of the app, as application.json's styles.tint names them.
 */
public enum TintTheme {
	LIGHT,
	DARK;

	/**
	 * "light" gives LIGHT; anything else, null included, gives DARK.
	 */
	public static TintTheme fromString(String tint) {
		return "light".equals(tint) ? LIGHT : DARK;
	}
}
