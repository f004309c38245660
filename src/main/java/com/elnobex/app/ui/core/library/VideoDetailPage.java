/*
 * Detail page that plays the first entry of a video list in an embedded YouTube player fragment,
 * with a title strip and an optional description. setupUI adds the player as a child fragment
 * inside videoWrapper and styles the title for home or non-home mode. updateUI sizes the content
 * area, initializes the player, and runs again on every configuration change. Once playback
 * starts, the first video id is reported to the parent through IMultimediaPage. setVideos must
 * supply a non-empty list before the player finishes initializing.
 */
package com.elnobex.app.ui.core.library;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elnobex.app.R;
import com.elnobex.app.modules.BaseFragment;
import com.elnobex.app.services.theme.TintThemeParam;
import com.elnobex.app.ui.core.library.interfaces.IMultimediaPage;
import com.elnobex.app.ui.core.library.utils.ConvertDimesion;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import java.util.List;

import roboguice.util.Ln;

public class VideoDetailPage extends MultimediaDetailPage {

    /**
     * Only index 0 is used, both for cueing and for logging.
     */
    private List<String> mVideoList;

    private ViewGroup mVideoWrapper;

    private YouTubePlayerSupportFragment mYoutubePlayer;

    protected View mDescriptionWrapper;

    private View mContentWrapper;

    private View mScrollContentWrapper;

    private static final String YOUTUBE_DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";

    private YouTubePlayer.PlaybackEventListener mListener;

    /**
     * Both orientations use the same 290 dp height for the content area.
     */
    private static final int MAIN_IMAGE_HEIGHT_LAND_DP = 290;

    private static final int MAIN_IMAGE_HEIGHT_PORT_DP = 290;

    private String titleColor = null;

    private View mTitleColor;

    private View mTitleBgColor;

    /**
     * The first page height and a later, different one. Together they pick the content height for
     * each orientation.
     */
    private int mHeight1 = 0;

    private int mHeight2 = 0;

    /**
     * true: the title sits on the tint's overlay color. false: a flat title on a transparent
     * background, with side padding and bold text.
     */
    private boolean mHomeMode;

    public VideoDetailPage(BaseFragment parent, String titleColor, boolean homeMode) {

        super(parent, R.layout.library_multimedia_video_page);

        this.titleColor = titleColor;

        this.mHomeMode = homeMode;
    }

    public VideoDetailPage(BaseFragment parent, String titleColor) {

        // Defaults to home mode.
        this(parent, titleColor, true);
    }

    protected YouTubePlayer.PlaybackEventListener getListener() {
        // Created on first use and reused on every player initialization.
        return mListener != null ? mListener : (mListener = new YouTubePlayer.PlaybackEventListener() {

            @Override
            public void onStopped() {
            }

            @Override
            public void onSeekTo(int newPositionMillis) {
            }

            @Override
            public void onPlaying() {
                // Only the start of playback is logged; the other events are ignored.
                logTrackVideo();
            }

            @Override
            public void onPaused() {
            }

            @Override
            public void onBuffering(boolean isBuffering) {
            }
        });
    }

    @Override
    protected void setupUI() {

        mVideoWrapper = (ViewGroup) mPage.findViewById(R.id.videoWrapper);

        mVideoWrapper.setBackgroundColor(Color.BLACK);

        // youtube container fragment
        FragmentManager fragmentManager = getChildFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        mYoutubePlayer = new YouTubePlayerSupportFragment();

        // Existing child views are cleared before the player fragment is attached to the same
        // container.
        mVideoWrapper.removeAllViews();

        fragmentTransaction.add(R.id.videoWrapper, mYoutubePlayer);

        // A throw from commit is caught and ignored, so the rest of the setup still runs.
        try {

            fragmentTransaction.commit();

        } catch (Exception e) {
            ;
        }

        mDescriptionWrapper = mPage.findViewById(R.id.descriptionWrapper);
        mContentWrapper = mPage.findViewById(R.id.contentWrapper);
        mScrollContentWrapper = mPage.findViewById(R.id.scrollviewContent);

        mTitleColor = mPage.findViewById(R.id.titleColor);

        mTitleBgColor = mPage.findViewById(R.id.titleBgColor);

        if (this.titleColor != null) {

            // Color.parseColor throws on an invalid color string.
            mTitleColor.setBackgroundColor(Color.parseColor(titleColor));
        }

        mTitle.setTextColor(mSettings.getTintValue(mAppTint, TintThemeParam.TEXT_COLOR));

        // Non-home mode hides the color strip. The title shows on a transparent background, with
        // 15 dp side padding and bold text.
        if (!mHomeMode) {

            mTitleColor.setVisibility(View.INVISIBLE);

            if (this.title != null && !"".equals(this.title)) {

                mTitleBgColor.setVisibility(View.VISIBLE);

                mTitleBgColor.setBackgroundColor(Color.TRANSPARENT);

            } else {

                mTitleBgColor.setVisibility(View.INVISIBLE);
            }

            int padding = ConvertDimesion.dpToPx(15, this.getResources());

            mTitle.setPadding(padding, 0, padding, 0);

            mTitle.setTypeface(null, Typeface.BOLD);

            mDescriptionWebView.setPadding(0, 0, 0, 0);

        } else {

            // Home mode shows the title on the tint's overlay color, and only when the title is
            // non-empty.
            if (this.title != null && !"".equals(this.title)) {

                mTitleBgColor.setVisibility(View.VISIBLE);

                mTitleBgColor.setBackgroundColor(mSettings.getTintValue(mAppTint,
                        TintThemeParam.OVERLAY_BACKGROUND_COLOR));

            } else {

                mTitleBgColor.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void destroyUI() {


    }

    @Override
    public void updateUI() {

        // With a description, updateOrientation gives the content area a fixed height. Otherwise a
        // one-shot layout listener stretches the content and the scroll content to the page
        // height.
        if (this.content != null && !"".equals(this.content.trim())) {

            mDescriptionWrapper.setVisibility(View.VISIBLE);
            updateOrientation();

        } else {

            final View page = this.mPage;

            this.mPage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                        int oldRight, int oldBottom) {

                    // For example, a first layout of 1800 px gives mHeight1 = 1800 and mHeight2 =
                    // 0. Portrait uses 1800, and landscape's minimum of 0 falls back to 1800. A
                    // later 1000 px layout sets mHeight2 = 1000, so landscape then uses 1000.
                    int currHeight = bottom - top;
                    int height = currHeight;
                    if (mHeight1 <= 0) {

                        mHeight1 = currHeight;

                    } else {

                        if (mHeight1 != currHeight) {

                            mHeight2 = currHeight;
                        }
                    }

                    if (VideoDetailPage.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                        height = Math.max(mHeight1, mHeight2);

                    } else {

                        height = Math.min(mHeight1, mHeight2);

                        if (height <= 0) {

                            height = Math.max(mHeight1, mHeight2);
                        }
                    }

                    final int newHeight = height;

                    // Removed after its first call, so each updateUI adds one listener that fires
                    // once.
                    page.removeOnLayoutChangeListener(this);

                    // Posted so the new heights are applied outside the current layout callback.
                    page.post(new Runnable() {

                        @Override
                        public void run() {

                            mScrollContentWrapper.getLayoutParams().height = newHeight;
                            mContentWrapper.getLayoutParams().height = newHeight;
                            mScrollContentWrapper.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });

            mDescriptionWrapper.setVisibility(View.GONE);
        }

        // The player is initialized on every updateUI, including after each configuration change.
        mYoutubePlayer.initialize(YOUTUBE_DEVELOPER_KEY, new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
                    boolean wasRestored) {
                // A restored player keeps its state. Otherwise the first video is cued without
                // starting playback.
                if (!wasRestored) {
                    player.cueVideo(mVideoList.get(0));
                }
                player.setPlaybackEventListener(getListener());
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider,
                    YouTubeInitializationResult errorReason) {
                // Any initialization failure only shows a toast; the reason is not inspected.
                Toast.makeText(mPage.getContext(), "Unable to start video", Toast.LENGTH_LONG).show();
            }
        });
        super.updateUI();
    }

    public void updateOrientation() {
        if (VideoDetailPage.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The scroll content wraps its children, while the content area gets a fixed 290 dp
            // height.
            mScrollContentWrapper.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mContentWrapper.getLayoutParams().height = ConvertDimesion.dpToPx(MAIN_IMAGE_HEIGHT_PORT_DP,
                    VideoDetailPage.this.getResources());
        } else {
            mScrollContentWrapper.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mContentWrapper.getLayoutParams().height = ConvertDimesion.dpToPx(MAIN_IMAGE_HEIGHT_LAND_DP,
                    VideoDetailPage.this.getResources());
        }
    }

    protected void logTrackVideo() {
        // A parent that is not an IMultimediaPage, or an empty video list, makes this throw.
        // Either error is caught and logged.
        try {
            ((IMultimediaPage) mParent).logEvent(mVideoList.get(0));
        } catch (Exception e) {
            Ln.e(e);
        }
    }

    public void setVideos(List<String> videoList) {
        this.mVideoList = videoList;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the sizing and the player setup for the new orientation.
        updateUI();
    }

}
