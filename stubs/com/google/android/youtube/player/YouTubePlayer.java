/*
 * Stand-in for the YouTube player API, which the YouTube app provides: the player and its
 * listeners.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

	void cueVideo(String videoId);

	void setPlaybackEventListener(PlaybackEventListener listener);

	interface Provider {
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
	}

	interface PlaybackEventListener {
		void onPlaying();

		void onPaused();

		void onStopped();

		void onBuffering(boolean isBuffering);

		void onSeekTo(int newPositionMillis);
	}
}
