/*
 * Combines the loading and conversion callbacks into one listener; unlike the two separate
 * interfaces, it passes neither the loaded bitmap nor the built faces, having no loading-completed
 * method and a conversion-done method without arguments.
 */
package com.selsaria.panoramalib.interfaces;

public interface IPanoramaListener {
    public void onPanoramaImageLoadingSize(int size);
    public void onPanoramaImageLoadingSizeError();
    public void onPanoramaImageLoadingSizeNotFound();
    public void onPanoramaImageLoadingStart();
    public void onPanoramaImageLoadingProgress(int bytesRead);
    public void onPanoramaImageLoadingCanceled();
    public void onPanoramaImageLoadingError();
    public void onPanoramaImageConversionStart(int maxSteps);
    public void onPanoramaImageConversionProgress(int currentStep);
    public void onPanoramaImageConversionCanceled();
    public void onPanoramaImageConversionError();
    public void onPanoramaImageConversionDone();
}
