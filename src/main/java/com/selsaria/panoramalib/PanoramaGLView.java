/*
 * Shows a panorama on a GL surface through a renderer and turns the view either from touch drags
 * or from the accelerometer, never both, since touch handling is skipped while sensor rotation is
 * on. Each drag step rotates the view at once by its pixel delta scaled to the field of view. On
 * release, the most recent samples give a fling speed that is handed to the renderer as kinetic
 * rotation. Accelerometer readings are remapped for display rotation and become kinetic rotation
 * speeds. Listener registration follows enableSensorRotation and onResume/onPause.
 */
package com.selsaria.panoramalib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.selsaria.panoramalib.builder.CubeBuilderNative;
import com.selsaria.panoramalib.utils.PanoramaRenderer;

import java.util.Stack;

public class PanoramaGLView extends GLSurfaceView {

	private PanoramaRenderer mRenderer;
	/**
	 * True from ACTION_DOWN until UP or CANCEL; the sensor listener reads it to ignore readings
	 * during a drag.
	 */
	private boolean mMotionInProgress = false;

	/**
	 * One touch sample; time is MotionEvent.getEventTime in milliseconds, compared against
	 * KINETIC_INTERVAL.
	 */
	class PanoramaMotionEvent {

		public float x;
		public float y;
		public long time;

		public PanoramaMotionEvent(float x, float y, long time) {
			this.x = x;
			this.y = y;
			this.time = time;
		}
	}

	/**
	 * Only samples newer than this window before the release sample count toward the fling speed.
	 */
	private static final long KINETIC_INTERVAL = 200; // Milliseconds
	/**
	 * A fling starts only if the summed drag distance in that window exceeds this.
	 */
	private static final int REST_THRESHOLD = 5; // Pixels
	/**
	 * Recreated on each ACTION_DOWN, nulled on CANCEL, and emptied by the pops in
	 * startKineticRotation.
	 */
	private Stack<PanoramaMotionEvent> mMotionEvents;

	// Sensor rotation
	private SensorManager mSensorManager;
	private SensorEventListener mSensorEventListener;
	private Sensor mAccelerometer;
	private Display mDisplay;
	private boolean mEnableSensorRotation;
	private boolean mSensorManagerRegistered;
	/**
	 * Multiplies the remapped accelerometer values into the speeds passed to the renderer.
	 */
	private float SENSOR_SCALE = 10.0f;
	private float mSensorX;
	private float mSensorZ;

	/*
	 * Public initialization
	 */
	public PanoramaGLView(final Context context, final CubeBuilderNative builder, final boolean enableSensorRotation) {

		super(context);

		mRenderer = new PanoramaRenderer(builder);
		mRenderer.setSharedPreferences(PreferenceManager.getDefaultSharedPreferences(context));
		setRenderer(mRenderer);

		// Initialize sensor rotation
		initSensorRotation(context);
		enableSensorRotation(enableSensorRotation);
	}

	public void enableSensorRotation(final boolean enable) {

		Log.i(PanoramaGLView.class.getSimpleName(), "enableSensorRotation(boolean enable: " + enable + ")");

		mEnableSensorRotation = enable;

		if (mEnableSensorRotation)
			startSensorRotation();
		else
			stopSensorRotation();
	}

	/*
	 * Touch events handling
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {

		// While sensor rotation is on, returns false so the touch is not consumed.
		if (!mEnableSensorRotation) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mMotionInProgress = true;
				stopKineticRotation();
				// A fresh stack per gesture, so a fling never uses samples from an earlier drag.
				mMotionEvents = new Stack<PanoramaMotionEvent>();
				mMotionEvents.push(new PanoramaMotionEvent(event.getX(), event.getY(), event.getEventTime()));
				return true;
			case MotionEvent.ACTION_UP:
				mMotionInProgress = false;
				// The release sample is pushed first so it becomes the newest sample e2 in
				// startKineticRotation.
				mMotionEvents.push(new PanoramaMotionEvent(event.getX(), event.getY(), event.getEventTime()));
				startKineticRotation();
				return true;
			case MotionEvent.ACTION_MOVE:
				// Rotates by the delta from the previous sample, so the view follows the finger
				// step by step.
				if (mMotionEvents.size() > 0) {
					PanoramaMotionEvent lastEvent = mMotionEvents.lastElement();
					float deltaX = event.getX() - lastEvent.x;
					float deltaY = event.getY() - lastEvent.y;
					rotate(deltaX, deltaY);
				}
				mMotionEvents.push(new PanoramaMotionEvent(event.getX(), event.getY(), event.getEventTime()));
				return true;
			case MotionEvent.ACTION_CANCEL:
				mMotionInProgress = false;
				// A cancelled gesture drops its samples and starts no fling.
				mMotionEvents = null;
				return true;
			}
		}

		return false;
	}

	private void stopKineticRotation() {
		mRenderer.stopKineticRotation();
	}

	/**
	 * Walks back from the release sample, summing segment deltas while each older sample is under
	 * 200 ms older than the release; t1 ends as the oldest accepted time. Example: samples x=30 at
	 * 150, x=60 at 300, release x=80 at 350: the 300 sample gives dx=20, the 150 one stops the
	 * loop (350-150=200), so deltaT=0.05 s; with width 1000 and field of view 60, dLon=1.2 and
	 * speedLon=24.
	 */
	private void startKineticRotation() {

		if (mMotionEvents.size() >= 2) {
			PanoramaMotionEvent e2 = mMotionEvents.pop();
			long t2 = e2.time, t1 = t2;
			float dx = 0, dy = 0;
			PanoramaMotionEvent e1 = mMotionEvents.pop();
			while (e1 != null && t2 - e1.time < KINETIC_INTERVAL) {
				t1 = e1.time;
				dx += (e2.x - e1.x);
				dy += (e2.y - e1.y);
				e2 = e1;
				if (mMotionEvents.size() > 0)
					e1 = mMotionEvents.pop();
				else
					e1 = null;
			}
			// Euclidean distance; a drag of 5 pixels or less counts as resting.
			if ((float) Math.sqrt(dx * dx + dy * dy) > REST_THRESHOLD) {
				float deltaT = (float) (t2 - t1) / 1000.0f;
				// Zero when every accepted sample shares the release time; dividing by it is
				// skipped.
				if (deltaT != 0.0f) {
					int width = mRenderer.getSurfaceWidth();
					int height = mRenderer.getSurfaceHeight();
					float horizontalFieldOfView = mRenderer.getHorizontalFieldOfView();
					float verticalFieldOfView = mRenderer.getVerticalFieldOfView();
					float dLon = (dx / width) * horizontalFieldOfView;
					float speedLon = dLon / deltaT;
					float dLat = (dy / height) * verticalFieldOfView;
					float speedLat = dLat / deltaT;

					if (speedLon != 0.0f || speedLat != 0.0f) {
						// Speeds are negated and passed latitude first; the flag is true here and
						// false for sensor input.
						mRenderer.startKineticRotation(-1.0f * speedLat, -1.0f * speedLon, true);
					}
				}
			}
		}
	}

	/**
	 * Turns a pixel drag into angles: dx over width times the horizontal field of view, and dy
	 * over height times a vertical field derived from the aspect ratio. Example: 1000x500 surface,
	 * field 60 gives vertical 30; dx=100, dy=50 subtract 6 and 3. Skipped until the surface has a
	 * nonzero size.
	 */
	public void rotate(float dx, float dy) {

		int width = mRenderer.getSurfaceWidth();
		int height = mRenderer.getSurfaceHeight();

		if (width > 0 && height > 0) {

			float aspectRatio = (float) width / (float) height;
			float rotationLat = mRenderer.getRotationLat();
			float rotationLon = mRenderer.getRotationLon();
			float horizontalFieldOfView = mRenderer.getHorizontalFieldOfView();

			float dLon = (dx / width) * horizontalFieldOfView;
			rotationLon -= dLon;
			float verticalFieldOfView = horizontalFieldOfView / aspectRatio;
			float dLat = (dy / height) * verticalFieldOfView;
			rotationLat -= dLat;
			mRenderer.setRotation(rotationLat, rotationLon);
		}
	}

	/*
	 * Sensor management
	 */
	private void initSensorRotation(final Context context) {

		// The display's rotation is read on each sensor event to remap axes.
		mDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mSensorEventListener = new SensorEventListener() {

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}

			@Override
			public void onSensorChanged(SensorEvent event) {

				// Readings are ignored during a drag or while the renderer reports a touch-started
				// kinetic rotation.
				if (!mMotionInProgress && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER
						&& !mRenderer.isKineticMotionEventRotationActive()) {

					// Picks the accelerometer axis that is horizontal on screen for the current
					// rotation; z is always negated.
					switch (mDisplay.getRotation()) {
					case Surface.ROTATION_0:
						mSensorX = event.values[0];
						mSensorZ = -event.values[2];
						break;
					case Surface.ROTATION_90:
						mSensorX = -event.values[1];
						mSensorZ = -event.values[2];
						break;
					case Surface.ROTATION_180:
						mSensorX = -event.values[0];
						mSensorZ = -event.values[2];
						break;
					case Surface.ROTATION_270:
						mSensorX = event.values[1];
						mSensorZ = -event.values[2];
						break;
					}
					// Each reading restarts kinetic rotation; example: mSensorX=1, mSensorZ=-2
					// gives latitude speed 20 and longitude speed -10.
					mRenderer.startKineticRotation(SENSOR_SCALE * -1.0f * mSensorZ, SENSOR_SCALE * -1.0f * mSensorX, false);
				}
			}
		};
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManagerRegistered = false;
	}

	private void startSensorRotation() {

		Log.i(PanoramaGLView.class.getSimpleName(), "startSensorRotation()");

		// The registered flag blocks double registration, and the enable check keeps onResume from
		// registering while sensor rotation is off.
		if (mEnableSensorRotation && !mSensorManagerRegistered && mSensorManager != null
				&& mSensorEventListener != null && mAccelerometer != null) {
			Log.i(PanoramaGLView.class.getSimpleName(), "Registering listener");
			mSensorManagerRegistered = true;
			mSensorManager.registerListener(mSensorEventListener, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	private void stopSensorRotation() {

		Log.i(PanoramaGLView.class.getSimpleName(), "stopSensorRotation()");

		// Only unregisters what this view registered, so repeated calls are harmless.
		if (mSensorManagerRegistered && mSensorManager != null && mSensorEventListener != null) {
			Log.i(PanoramaGLView.class.getSimpleName(), "Unregistering listener");
			mSensorManager.unregisterListener(mSensorEventListener);
			mSensorManagerRegistered = false;
		}
	}

	/*
	 * Public class state management
	 */
	@Override
	public void onResume() {

		Log.i(PanoramaGLView.class.getSimpleName(), "onResume()");

		super.onResume();
		// The listener is registered after the GL view resumes; onPause unregisters it in the same
		// way.
		startSensorRotation();
	}

	@Override
	public void onPause() {

		Log.i(PanoramaGLView.class.getSimpleName(), "onPause()");

		super.onPause();
		stopSensorRotation();
	}
}
