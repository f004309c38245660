/*
 * Stand-in for the YouTube player API, which the YouTube app provides: a plain player fragment.
 * Initialisation succeeds when the YouTube app is installed and fails with SERVICE_MISSING
 * otherwise; the view shows the cued video, and a tap on it plays or pauses, told to the playback
 * listener. No video is fetched or shown.
 */
package com.google.android.youtube.player;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

	private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

	private YouTubePlayer.OnInitializedListener mInitializedListener;
	private YouTubePlayer.PlaybackEventListener mPlaybackListener;
	private TextView mView;
	private String mVideoId;
	private boolean mPlaying;

	private final YouTubePlayer mPlayer = new YouTubePlayer() {
		@Override
		public void cueVideo(String videoId) {
			mVideoId = videoId;
			mPlaying = false;
			showState();
		}

		@Override
		public void setPlaybackEventListener(PlaybackEventListener listener) {
			mPlaybackListener = listener;
		}
	};

	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		mInitializedListener = listener;
		if (getActivity() != null) {
			reportInitialization();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mInitializedListener != null) {
			reportInitialization();
		}
	}

	private void reportInitialization() {
		YouTubePlayer.OnInitializedListener listener = mInitializedListener;
		mInitializedListener = null;
		try {
			getActivity().getPackageManager().getPackageInfo(YOUTUBE_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
			return;
		}
		listener.onInitializationSuccess(this, mPlayer, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = new TextView(inflater.getContext());
		mView.setGravity(Gravity.CENTER);
		mView.setTextColor(0xFFFFFFFF);
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVideoId == null) {
					return;
				}
				mPlaying = !mPlaying;
				showState();
				if (mPlaybackListener != null) {
					if (mPlaying) {
						mPlaybackListener.onPlaying();
					} else {
						mPlaybackListener.onPaused();
					}
				}
			}
		});
		showState();
		return mView;
	}

	private void showState() {
		if (mView != null) {
			mView.setText(mVideoId == null ? "" : (mPlaying ? "|| " : "> ") + mVideoId);
		}
	}
}
