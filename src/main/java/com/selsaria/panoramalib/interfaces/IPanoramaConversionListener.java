/*
 * Callbacks for cube-face conversion: start with the step count, each finished step, then done
 * with the built faces, canceled, or error.
 */
package com.selsaria.panoramalib.interfaces;

import com.selsaria.panoramalib.builder.CubeBuilderNative;

public interface IPanoramaConversionListener {
    public void onPanoramaImageConversionStart(int maxSteps);
    public void onPanoramaImageConversionProgress(int currentStep);
    public void onPanoramaImageConversionDone(CubeBuilderNative cbn);
    public void onPanoramaImageConversionCanceled();
    public void onPanoramaImageConversionError();
}
