/*
 * Stand-in for the analytics service, which is outside code: it writes each event to the log and
 * sends nothing anywhere.
 */
package com.elnobex.app.services;

import com.google.inject.Singleton;

import roboguice.util.Ln;

@Singleton
public class TrackingService {

	public void onEvent(String category, String action, String label) {
		Ln.i("track " + category + " | " + action + " | " + label);
	}
}
