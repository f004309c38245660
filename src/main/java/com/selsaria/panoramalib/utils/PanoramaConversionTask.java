/*
 * Cuts a panorama into six cube faces on an AsyncTask background thread and reports progress and
 * the outcome to a listener on the main thread. The source is the constructor's bitmap; each face
 * is rendered natively, re-encoded into a purgeable JPEG-backed bitmap and counted as one of six
 * steps, in the order front, back, top, bottom, right, left. The faces are returned inside a
 * CubeBuilderNative. Once destroy has been called, the completion and cancel callbacks do nothing,
 * including recycling the source bitmap.
 */
package com.selsaria.panoramalib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.selsaria.panoramalib.builder.CubeBuilderNative;
import com.selsaria.panoramalib.interfaces.IPanoramaConversionListener;

import java.io.ByteArrayOutputStream;

public class PanoramaConversionTask extends AsyncTask<Bitmap, Integer, CubeBuilderNative> {
    /**
     * JPEG quality on the 0 to 100 scale, used when re-encoding each face.
     */
    private static int IMG_QUALITY = 85;

    private IPanoramaConversionListener mListener;
    private boolean mDestroyed = false;
    private Bitmap mBmp;
    private int mTextureSize;

    public PanoramaConversionTask(final int textureSize, final Bitmap bmp,
            final IPanoramaConversionListener listener) {

        mTextureSize = textureSize;
        mBmp = bmp;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Six matches the six publishProgress steps in doInBackground.
        if (mListener != null)
            mListener.onPanoramaImageConversionStart(6);
    }

    @Override
    protected CubeBuilderNative doInBackground(Bitmap... params) {
        CubeBuilderNative cbn = null;

        // Cancellation is checked between faces, so a cancel takes effect at the next face
        // boundary and returns null.
        if (isCancelled())
            return cbn;
        Bitmap bmp = CubeBuilderNative.getFace(mBmp, CubeBuilderNative.Faces.front, mTextureSize);
        // Null means the source is not ARGB_8888; the same check repeats for each face.
        if (bmp == null)
            return cbn;
        Bitmap front = createPurgableBitmap(bmp);
        // Recycling the full-size face right after its compressed copy exists keeps at most one
        // uncompressed face alive at a time.
        bmp.recycle();
        publishProgress(1);

        if (isCancelled())
            return cbn;
        bmp = CubeBuilderNative.getFace(mBmp, CubeBuilderNative.Faces.back, mTextureSize);
        if (bmp == null)
            return cbn;
        Bitmap back = createPurgableBitmap(bmp);
        bmp.recycle();
        publishProgress(2);

        if (isCancelled())
            return cbn;
        bmp = CubeBuilderNative.getFace(mBmp, CubeBuilderNative.Faces.top, mTextureSize);
        if (bmp == null)
            return cbn;
        Bitmap top = createPurgableBitmap(bmp);
        bmp.recycle();
        publishProgress(3);

        if (isCancelled())
            return cbn;
        bmp = CubeBuilderNative.getFace(mBmp, CubeBuilderNative.Faces.bottom, mTextureSize);
        if (bmp == null)
            return cbn;
        Bitmap bottom = createPurgableBitmap(bmp);
        bmp.recycle();
        publishProgress(4);

        if (isCancelled())
            return cbn;
        bmp = CubeBuilderNative.getFace(mBmp, CubeBuilderNative.Faces.right, mTextureSize);
        if (bmp == null)
            return cbn;
        Bitmap right = createPurgableBitmap(bmp);
        bmp.recycle();
        publishProgress(5);

        if (isCancelled())
            return cbn;
        bmp = CubeBuilderNative.getFace(mBmp, CubeBuilderNative.Faces.left, mTextureSize);
        if (bmp == null)
            return cbn;
        Bitmap left = createPurgableBitmap(bmp);
        bmp.recycle();
        publishProgress(6);

        // The constructor takes front, back, top, bottom, left, right, an order different from the
        // one the faces were built in.
        cbn = new CubeBuilderNative(front, back, top, bottom, left, right);

        return cbn;
    }

    /**
     * Compresses the face to JPEG in memory and decodes it back with inPurgeable and
     * inInputShareable, which let the system drop the pixels under memory pressure and decode them
     * again from the kept byte array; the JPEG step also drops any alpha channel.
     */
    private Bitmap createPurgableBitmap(Bitmap original) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        original.compress(Bitmap.CompressFormat.JPEG, IMG_QUALITY, os);
        byte[] imgDataCompressed = os.toByteArray();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        Bitmap compressedBitmap = BitmapFactory.decodeByteArray(imgDataCompressed, 0,
                imgDataCompressed.length, options);

        return compressedBitmap;
    }

    synchronized boolean isDestroyed() {
        return mDestroyed;
    }

    /**
     * Cancels the conversion and suppresses any further listener callbacks.
     */
    public synchronized void destroy() {
        // Set before cancel so that onCancelled, which checks the flag, skips both the recycle and
        // the listener call.
        mDestroyed = true;
        cancel(true);
    }

    @Override
    protected void onCancelled() {
        if (!isDestroyed()) {
            // A plain cancel still frees the source bitmap before telling the listener.
            mBmp.recycle();

            if (mListener != null)
                mListener.onPanoramaImageConversionCanceled();
        }
    }

    @Override
    protected void onPostExecute(CubeBuilderNative result) {
        if (!isDestroyed()) {
            mBmp.recycle();
            mBmp = null;

            // A null result means a face could not be rendered.
            if (result == null) {
                if (mListener != null)
                    mListener.onPanoramaImageConversionError();

            } else {
                if (mListener != null)
                    mListener.onPanoramaImageConversionDone(result);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (mListener != null)
            mListener.onPanoramaImageConversionProgress(progress[0]);
    }

}
