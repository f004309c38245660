/*
 * Decodes a bitmap from one input stream on its own thread, at the image's own size, leaving it in
 * the public mBitmap for a caller to read after join.
 */
package com.selsaria.panoramalib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class PanoramaDecoderThread extends Thread {
    private InputStream mIs;
    public Bitmap mBitmap = null;

    public PanoramaDecoderThread(final InputStream is) {
        mIs = is;
    }

    @Override
    public void run() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inScaled = false;
        BitmapUtils.setNativeAlloc(options);
        try {
            // Errors, out-of-memory included, are printed and leave mBitmap null.
            mBitmap = BitmapFactory.decodeStream(mIs, null, options);

        } catch (OutOfMemoryError e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                // On a PipedStream input, closing here makes the writer's next write throw.
                mIs.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
