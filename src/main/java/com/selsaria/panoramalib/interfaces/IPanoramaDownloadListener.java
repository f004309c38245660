/*
 * Callbacks for loading a panorama: start, total size or that it is unknown, cumulative bytes
 * read, then the decoded bitmap, a cancel, an error, or a size error.
 */
package com.selsaria.panoramalib.interfaces;

import android.graphics.Bitmap;

public interface IPanoramaDownloadListener {
    public void onPanoramaImageLoadingSize(int size);
    public void onPanoramaImageLoadingSizeError();
    public void onPanoramaImageLoadingSizeNotFound();
    public void onPanoramaImageLoadingStart();
    public void onPanoramaImageLoadingProgress(int bytesRead);
    public void onPanoramaImageLoadingCompleted(Bitmap bitmap);
    public void onPanoramaImageLoadingCanceled();
    public void onPanoramaImageLoadingError();
}
