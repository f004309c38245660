/*
 * Stand-in for the YouTube player API, which the YouTube app provides: why a player could not
 * start.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
	SUCCESS,
	SERVICE_MISSING
}
