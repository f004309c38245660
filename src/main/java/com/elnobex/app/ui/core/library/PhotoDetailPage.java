/*
 * Detail page showing a swipeable strip of photos (a ViewFlow with a circle indicator) above a
 * title and an optional description, inside a lockable scroll view. setPhotos and setTitleColor
 * must be called before setupUI, which builds the adapter from the photo list and then runs
 * updateUI. updateUI picks the image area height. With a description it uses a fixed dp height per
 * orientation. Without one it waits for a layout pass and sizes the image area to the page height.
 * Left and right swipes report the new position to the parent through IMultimediaPage.
 */
package com.elnobex.app.ui.core.library;

import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;

import com.elnobex.app.R;
import com.elnobex.app.modules.BaseFragment;
import com.elnobex.app.services.theme.TintThemeParam;
import com.elnobex.app.ui.core.library.adapter.ImageAdapter;
import com.elnobex.app.ui.core.library.interfaces.IMultimediaPage;
import com.elnobex.app.ui.core.library.listener.OnSwipeTouchListener;
import com.elnobex.app.ui.core.library.utils.ConvertDimesion;
import com.elnobex.app.ui.core.library.utils.LockableScrollView;

import java.util.List;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

import roboguice.util.Ln;

public class PhotoDetailPage extends MultimediaDetailPage {

    protected ImageAdapter mImageAdapter;

    protected ViewFlow mImages;

    protected CircleFlowIndicator mIndicator;

    protected List<String> photos;

    protected View mImageWrapper;

    protected View mDescriptionWrapper;

    protected View mTitleColor;

    protected View mTitleBgColor;

    protected String titleColor = null;

    private OnSwipeTouchListener mListener;

    /**
     * While false, swipes that land past either end are not logged.
     */
    private boolean isViewPageLogged;

    private static final int MAIN_IMAGE_HEIGHT_LAND_DP = 160;

    private static final int MAIN_IMAGE_HEIGHT_PORT_DP = 220;

    /**
     * First page height seen by the layout listener; 0 until the first layout.
     */
    private int mHeight1 = 0;

    /**
     * A later page height that differs from mHeight1, such as after rotation; 0 until one is seen.
     */
    private int mHeight2 = 0;

    /**
     * Created once in updateUI and removed at the start of every update, so it is never registered
     * twice.
     */
    private View.OnLayoutChangeListener mOnLayoutChangeListener = null;

    protected LockableScrollView mScrollView;

    private enum Direction {
        LEFT, RIGHT
    };

    public PhotoDetailPage(BaseFragment container) {

        super(container, R.layout.library_multimedia_photo_page);
    }

    public PhotoDetailPage(BaseFragment container, int layoutRes) {

        super(container, layoutRes);
    }

    @Override
    protected void setupUI() {

        mContext = mPage.getContext();

        // images
        mImages = (ViewFlow) mPage.findViewById(R.id.images);

        mTitleColor = mPage.findViewById(R.id.titleColor);

        mTitleBgColor = mPage.findViewById(R.id.titleBgColor);

        mIndicator = (CircleFlowIndicator) mPage.findViewById(R.id.indicator);

        mImages.setFlowIndicator(mIndicator);

        // photos must already be set here. The adapter also gets the shared static mId and the
        // current tint.
        mImageAdapter = new ImageAdapter(mWrapper.getContext(), mParent, mId, photos, R.layout.library_image_item,
                mAppTint, true);

        mImages.setAdapter(mImageAdapter, 0);

        mTitleBgColor.bringToFront();

        mDescriptionWrapper = mPage.findViewById(R.id.descriptionWrapper);

        mImageWrapper = mPage.findViewById(R.id.imageWrapper);

        // ScrollView control to enable images scrolling
        mScrollView = (LockableScrollView) mPage.findViewById(R.id.lockableScrollView);

        // The scroll view wraps the swipe listener into the touch listener used by the images.
        mImages.setOnTouchListener(mScrollView.getScrollLockListener(getListener(), true));

        updateUI();
    }

    private OnSwipeTouchListener getListener() {
        // Built on first use and reused on later setupUI calls.
        if (mListener == null) {

            mListener = new OnSwipeTouchListener(mContext) {
                @Override
                public void onSwipeTop() {
                    ;
                }

                @Override
                public void onSwipeRight() {
                    logEvent(Direction.RIGHT);
                }

                @Override
                public void onSwipeLeft() {
                    logEvent(Direction.LEFT);
                }

                @Override
                public void onSwipeBottom() {
                    ;
                }
            };
        }

        mListener.onSwipeBottom();

        return mListener;
    }

    protected void logEvent(Direction dir) {
        int currPos = mImages.mCurrentAdapterIndex;
        int max = mImages.maxPosition;
        int newPos = currPos;

        try {
            // A left swipe moves forward and a right swipe moves back, clamped at max + 1 and -1.
            // For example, with currPos 2 and max 4, LEFT gives 3 and RIGHT gives 1; with currPos
            // 0, RIGHT gives -1.
            if (dir.equals(Direction.LEFT)) {
                newPos = (currPos == max + 1) ? currPos : (currPos + 1);
            } else {
                newPos = (currPos == -1) ? currPos : (currPos - 1);
            }

            // A swipe that lands on -1 or max + 1 is logged only when isViewPageLogged is true.
            if (!isViewPageLogged && ((dir == Direction.RIGHT && newPos == -1)
                    || (dir == Direction.LEFT && newPos == max + 1))) {
                return; // NO LOGUEA
            }

            ((IMultimediaPage) mParent).logViewPage("" + newPos);
        } catch (Exception e) {
            // A parent that is not an IMultimediaPage makes the cast throw. The error is only
            // written to the debug log.
            Ln.d("The parent must be extended IMultimediaPage");
            Ln.d(e);
        }
    }

    @Override
    protected void destroyUI() {

    }

    @Override
    public void updateUI() {

        if (mOnLayoutChangeListener == null) {
            mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                        int oldRight, int oldBottom) {

                    Ln.i("onLayoutChange(View v, left: " + left + ", top: " + top + ", right: " + right + ", bottom: "
                            + bottom + ", oldLeft: " + oldLeft + ", oldTop: " + oldTop + ", oldRight: " + oldRight
                            + ", oldBottom: " + oldBottom + ")");

                    // For example, a first layout of 1200 px sets mHeight1 = 1200, and a later 700
                    // px layout sets mHeight2 = 700. Portrait then uses 1200 and landscape uses
                    // 700. While mHeight2 is still 0, landscape falls back to the larger value,
                    // 1200.
                    int currHeight = bottom - top;
                    int height = currHeight;
                    if (mHeight1 <= 0) {

                        mHeight1 = currHeight;

                    } else {

                        if (mHeight1 != currHeight) {

                            mHeight2 = currHeight;
                        }
                    }

                    if (PhotoDetailPage.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                        height = Math.max(mHeight1, mHeight2);

                    } else {

                        height = Math.min(mHeight1, mHeight2);

                        if (height <= 0) {

                            height = Math.max(mHeight1, mHeight2);
                        }
                    }

                    Ln.i("mHeight1: " + mHeight1 + ", mHeight2: " + mHeight2 + ", height: " + height);

                    final int newHeight = height;

                    // Posted so the new height and visibility are applied after the current layout
                    // callback returns.
                    mPage.post(new Runnable() {

                        @Override
                        public void run() {

                            mImageWrapper.getLayoutParams().height = newHeight;
                            mImageWrapper.setVisibility(View.VISIBLE);
                        }
                    });
                }
            };
        }

        // Dropped first, so the listener is only active when there is no description.
        mPage.removeOnLayoutChangeListener(mOnLayoutChangeListener);

        // With a description, the image area gets a fixed height from updateOrientation. Without
        // one, the image area is hidden until the layout listener gives it the page height.
        if (this.content != null && !"".equals(this.content.trim())) {

            mDescriptionWrapper.setVisibility(View.VISIBLE);
            updateOrientation();

        } else {

            mImageWrapper.setVisibility(View.GONE);

            mPage.addOnLayoutChangeListener(mOnLayoutChangeListener);

            mDescriptionWrapper.setVisibility(View.GONE);
        }

        mImageAdapter.notifyDataSetChanged();

        mIndicator.setFillColor(mAppColor);
        mIndicator.setStrokeColor(Color.WHITE);

        // Color.parseColor throws on an invalid color string.
        if (this.titleColor != null) {

            mTitleColor.setBackgroundColor(Color.parseColor(titleColor));
        }

        mTitle.setTextColor(mSettings.getTintValue(mAppTint, TintThemeParam.TEXT_COLOR));

        // The overlay behind the title shows only for a non-empty title. INVISIBLE keeps its space
        // in the layout.
        if (this.title != null && !"".equals(this.title)) {

            mTitleBgColor.setVisibility(View.VISIBLE);

            mTitleBgColor.setBackgroundColor(mSettings.getTintValue(mAppTint,
                    TintThemeParam.OVERLAY_BACKGROUND_COLOR));

        } else {

            mTitleBgColor.setVisibility(View.INVISIBLE);
        }

        // Scrolls back to the top, so each update starts at the images.
        mScrollView.scrollTo(0, mScrollView.getTop());
        mScrollView.fullScroll(View.FOCUS_UP);

        super.updateUI();
    }

    public void updateOrientation() {

        // Portrait uses 220 dp and landscape 160 dp, converted to pixels for the current display.
        if (PhotoDetailPage.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            mImageWrapper.getLayoutParams().height = ConvertDimesion.dpToPx(MAIN_IMAGE_HEIGHT_PORT_DP,
                    PhotoDetailPage.this.getResources());

        } else {

            mImageWrapper.getLayoutParams().height = ConvertDimesion.dpToPx(MAIN_IMAGE_HEIGHT_LAND_DP,
                    PhotoDetailPage.this.getResources());
        }
    }

    public void setTitleColor(String titleColor) {

        this.titleColor = titleColor;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rerunning updateUI applies the height rules for the new orientation.
        updateUI();
    }

}
