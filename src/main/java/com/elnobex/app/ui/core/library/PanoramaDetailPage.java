/*
 * Detail page that shows one panorama element in a PanoramaWebView. The element may be set before
 * the view exists: setElement stores it and loads its url only once mPage is present. onCreateView
 * replays a stored element after finding the web view. Hidden, pause, resume, save-state and
 * destroy callbacks are forwarded to mPanoramaView, each guarded by a null check.
 */
package com.elnobex.app.ui.core.library;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnobex.app.R;
import com.elnobex.app.modules.BaseFragment;
import com.elnobex.app.modules.smartphone.panorama.PanoramaWebView;
import com.elnobex.app.modules.smartphone.panorama.pojo.PanoramaPojo;
import com.elnobex.app.ui.core.library.adapter.pojo.ListPojo;
import com.elnobex.app.ui.core.library.richtext.RichTextView;
import com.selsaria.panoramalib.PanoramaView;
import com.selsaria.panoramalib.interfaces.IPanoramaListener;

import roboguice.RoboGuice;

public class PanoramaDetailPage extends MultimediaDetailPage {

    /**
     * Sensor rotation flag. It is passed on to mPanoramaView only by enableSensors.
     */
    private boolean mEnableSensors;

    private PanoramaWebView mPanorama;

    private View mProgress;

    private RichTextView mProgressLabel;

    /**
     * Each lifecycle forward below is skipped while this is null.
     */
    private PanoramaView mPanoramaView = null;

    private IPanoramaListener mListener;

    private ListPojo mElement;

    public PanoramaDetailPage(BaseFragment parent, boolean enableSensors) {

        super(parent, R.layout.library_multimedia_panorama_page);
        mEnableSensors = enableSensors;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // mPage is read only after this super call.
        super.onCreateView(inflater, container, savedInstanceState);

        // inject
        RoboGuice.injectMembers(container.getContext(), this);

        // The container must be non-null, because the injection just above already dereferences
        // it.
        mContext = container.getContext();

        mPanorama = (PanoramaWebView) mPage.findViewById(R.id.panorama_webview);

        // Loads an element that was set before the view was created.
        if (mElement != null) {

            setElement(mElement);
        }

        return mPage;
    }

    public ListPojo getElement() {

        return mElement;
    }

    public String getTitle() {

        return mElement == null ? null : mElement.title;
    }

    public void setElement(ListPojo element) {

        mElement = element;

        // Before the view exists only the reference is kept. After that, the element must be a
        // PanoramaPojo, since both the log line and the load cast it.
        if (mPage != null) {

            Log.i(getClass().getSimpleName(), "Image uri: " + ((PanoramaPojo) mElement).url);

            // A failure while loading the url is printed and does not reach the caller.
            try {
                mPanorama.setPanorama(((PanoramaPojo) mElement).url);

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    public boolean enableSensors(boolean enable) {

        // Returns false and leaves the flag untouched when there is no panorama view. Returns true
        // once the new setting is applied.
        if (mPanoramaView == null) {

            return false;

        } else {

            mEnableSensors = enable;

            mPanoramaView.enableSensorRotation(mEnableSensors);

            return true;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        // Hiding the fragment pauses the panorama and showing it resumes it, the same as onPause
        // and onResume.
        if (hidden) {

            pause();

        } else {

            resume();
        }

        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {

        super.onPause();

        pause();
    }

    @Override
    public void onResume() {

        super.onResume();

        resume();
    }

    @Override
    public void onDestroy() {

        // The panorama is torn down before the fragment's own destroy runs.
        destroy();

        super.onDestroy();
    }

    public void pause() {

        if (mPanoramaView != null) {

            mPanoramaView.onPause();
        }
    }

    public void resume() {

        if (mPanoramaView != null) {

            mPanoramaView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Panorama state is added to the same bundle after the fragment's own state.
        if (mPanoramaView != null) {

            mPanoramaView.onSaveInstanceState(outState);
        }
    }

    public void destroy() {

        if (mPanoramaView != null) {

            mPanoramaView.onDestroy();
        }
    }

    @Override
    protected void setupUI() {


    }

    @Override
    protected void destroyUI() {

    }

    @Override
    public void updateUI() {


    }
}
