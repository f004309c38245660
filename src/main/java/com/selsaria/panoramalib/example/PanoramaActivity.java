/*
 * Example activity whose whole content is a PanoramaView for the Uri in its starting intent. The
 * activity forwards its lifecycle calls and saved state to the view, and it is also the view's
 * listener, so each loading and conversion stage shows up only as a log line. The view is created
 * in onCreate, so every other callback assumes it exists.
 */
package com.selsaria.panoramalib.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.selsaria.panoramalib.PanoramaView;
import com.selsaria.panoramalib.interfaces.IPanoramaListener;

/**
 * Example: shows the panorama at the Uri the activity is started with, and logs its progress.
 */
public class PanoramaActivity extends Activity implements IPanoramaListener {

	private static final String TAG = PanoramaActivity.class.getSimpleName();

	private PanoramaView mPanoramaView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// savedInstanceState is null on a first start; after recreation it carries whatever the
		// view wrote in onSaveInstanceState.
		mPanoramaView = new PanoramaView(this, savedInstanceState, getIntent().getData(), false, this);
		setContentView(mPanoramaView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The view resumes after the activity and pauses before it, so it only runs while the
		// activity is in the resumed state.
		mPanoramaView.onResume();
	}

	@Override
	protected void onPause() {
		mPanoramaView.onPause();
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The view writes into the same bundle after super has saved the view hierarchy state.
		mPanoramaView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// The view is released before the activity finishes tearing down.
		mPanoramaView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onPanoramaImageLoadingSize(int size) {
		// size is the byte count the loader expects; progress is then reported as bytes read so
		// far.
		Log.i(TAG, "Loading " + size + " bytes");
	}

	@Override
	public void onPanoramaImageLoadingSizeError() {
		Log.w(TAG, "Not a panorama: the image must be twice as wide as high");
	}

	@Override
	public void onPanoramaImageLoadingSizeNotFound() {
		Log.i(TAG, "Loading, size unknown");
	}

	@Override
	public void onPanoramaImageLoadingStart() {
		Log.i(TAG, "Loading started");
	}

	@Override
	public void onPanoramaImageLoadingProgress(int bytesRead) {
		Log.i(TAG, "Loaded " + bytesRead + " bytes");
	}

	@Override
	public void onPanoramaImageLoadingCanceled() {
		Log.i(TAG, "Loading canceled");
	}

	@Override
	public void onPanoramaImageLoadingError() {
		Log.w(TAG, "Cannot load the panorama");
	}

	@Override
	public void onPanoramaImageConversionStart(int maxSteps) {
		// maxSteps is the number of conversion steps, and the progress callback reports each
		// finished step.
		Log.i(TAG, "Building " + maxSteps + " faces");
	}

	@Override
	public void onPanoramaImageConversionProgress(int currentStep) {
		Log.i(TAG, "Face " + currentStep + " built");
	}

	@Override
	public void onPanoramaImageConversionCanceled() {
		Log.i(TAG, "Conversion canceled");
	}

	@Override
	public void onPanoramaImageConversionError() {
		Log.w(TAG, "Cannot build the faces");
	}

	@Override
	public void onPanoramaImageConversionDone() {
		Log.i(TAG, "Panorama ready");
	}
}
