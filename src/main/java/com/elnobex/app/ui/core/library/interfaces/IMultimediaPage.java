package com.elnobex.app.ui.core.library.interfaces;

/**
 * A module whose multimedia pages log what the user views and plays.
 */
public interface IMultimediaPage {
	void logViewPage(String page);

	void logEvent(String event);
}
