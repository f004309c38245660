/*
 * Opens or downloads a panorama image and decodes it while the bytes are still arriving:
 * doInBackground copies the source stream into a 5000-byte PipedStream whose other end feeds a
 * PanoramaDecoderThread, then joins that thread and returns its bitmap. The listener hears of
 * start, total size, cumulative progress and, on the main thread, completion, error, cancel, or a
 * size error when the image is not twice as wide as it is tall. destroy silences the final
 * callbacks.
 */
package com.selsaria.panoramalib.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.selsaria.panoramalib.interfaces.IPanoramaDownloadListener;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class PanoramaDownloadTask extends AsyncTask<Uri, Integer, Bitmap> {
    private static final int BUFFER_SIZE = 5000;

    private boolean mDestroyed;
    private ContentResolver mContentResolver;
    private InputStream mIs = null;
    private PanoramaDecoderThread mDecoder = null;
    private IPanoramaDownloadListener mListener;

    public PanoramaDownloadTask(ContentResolver contentResolver,
            IPanoramaDownloadListener listener) {
        mDestroyed = false;
        mContentResolver = contentResolver;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null)
            mListener.onPanoramaImageLoadingStart();
    }

    @Override
    protected Bitmap doInBackground(Uri... params) {
        Uri uri = params[0];
        // -1 stands for an unknown length and stays so for content-resolver streams.
        int totalLength = -1;
        byte[] buffer = new byte[BUFFER_SIZE];
        URL url = null;

        try {
            // A URI whose scheme java.net.URL has no handler for, such as content, throws here and
            // leaves url null, so the content resolver opens it instead.
            url = new URL(uri.toString());
        } catch (MalformedURLException e) {
        }

        // The source data is fed through a pipe to a decoder thread while it is being read
        PipedStream pipe = new PipedStream(BUFFER_SIZE);
        OutputStream out = pipe.getOutputStream();
        InputStream is = pipe.getInputStream();

        try {
            if (url != null) {
                URLConnection urlConnection = url.openConnection();
                mIs = new BufferedInputStream(urlConnection.getInputStream());
                // getContentLength gives -1 when the server sends no length.
                totalLength = urlConnection.getContentLength();

            } else {
                mIs = mContentResolver.openInputStream(uri);
            }

            if (totalLength > 0) {
                if (mListener != null)
                    mListener.onPanoramaImageLoadingSize(totalLength);
                
            } else {
                if (mListener != null)
                    mListener.onPanoramaImageLoadingSizeNotFound();
            }

            // The decoder starts before the copy loop because the pipe holds only 5000 bytes;
            // without a concurrent reader, writes would block once it fills.
            mDecoder = new PanoramaDecoderThread(is);
            mDecoder.start();

            int count = -1;
            int currentLength = 0;
            while (!isCancelled() && (count = mIs.read(buffer)) != -1) {

                out.write(buffer, 0, count);
                currentLength += count;

                // Progress is the running byte total, such as 5000 then 10000, sent only when the
                // size is known.
                if (totalLength > 0)
                    publishProgress(currentLength);
            }

        } catch (Exception e) {
            // Includes the IOException a write raises once the decoder has closed its end of the
            // pipe.
            e.printStackTrace();

        } finally {
            if (out != null) {
                try {
                    // Closing the pipe's writing end lets the decoder's reads return -1 once
                    // drained, so decodeStream ends and the join below returns.
                    out.close();

                } catch (IOException e) {
                }
            }

            if (mIs != null) {
                try {
                    mIs.close();

                } catch (IOException e) {
                }
            }
        }

        Bitmap bitmap = null;
        if (mDecoder != null) {
            try {
                // cancel(true) interrupts this thread, which can end the join early and leave the
                // result null.
                mDecoder.join();
                bitmap = mDecoder.mBitmap;
                
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (mListener != null)
            mListener.onPanoramaImageLoadingProgress(progress[0]);
    }

    synchronized boolean isDestroyed() {
        return mDestroyed;
    }

    /**
     * Cancels the download and suppresses any further listener callbacks.
     */
    public synchronized void destroy() {
        mDestroyed = true;
        cancel(true);
    }

    @Override
    protected void onCancelled() {
        if (!isDestroyed()) {
            if (mListener != null)
                mListener.onPanoramaImageLoadingCanceled();
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (!isDestroyed()) {
            if (result == null) {
                if (mListener != null)
                    mListener.onPanoramaImageLoadingError();

            } else if (result.getWidth() != result.getHeight() * 2) {
                if (mListener != null)
                    mListener.onPanoramaImageLoadingSizeError();

            } else {
                if (mListener != null)
                    mListener.onPanoramaImageLoadingCompleted(result);
            }
        }
    }
}
