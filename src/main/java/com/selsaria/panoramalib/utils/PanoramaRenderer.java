package com.selsaria.panoramalib.utils;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import com.selsaria.panoramalib.builder.CubeBuilderNative;
import com.selsaria.panoramalib.builder.CubeBuilderNative.Faces;
import com.selsaria.panoramalib.interfaces.IConstants;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the six faces as a cube seen from its centre, turned by latitude and longitude in degrees.
 * A kinetic rotation turns it on each frame: one started by touch slows down until it stops, one
 * started by the sensor keeps its speed until the next.
 */
public class PanoramaRenderer implements GLSurfaceView.Renderer, IConstants {

	/** Share of a touch rotation's speed that is left after one second. */
	private static final float KINETIC_DAMPING = 0.1f;
	/** Speed in degrees per second under which a touch rotation stops. */
	private static final float KINETIC_STOP_SPEED = 1.0f;

	/**
	 * Face corners in the order of a triangle strip: top left, bottom left, top right, bottom
	 * right of the face image, given as (a, b) with a to the right and b down the face.
	 */
	private static final float[][] CORNERS = {{-1, -1}, {-1, 1}, {1, -1}, {1, 1}};

	private final CubeBuilderNative mBuilder;
	private final int[] mTextures = new int[Faces.values().length];
	private boolean mTexturesLoaded;
	private SharedPreferences mPreferences;

	private int mSurfaceWidth;
	private int mSurfaceHeight;
	private float mRotationLat;
	private float mRotationLon;

	private boolean mKineticActive;
	private boolean mKineticFromTouch;
	private float mSpeedLat;
	private float mSpeedLon;
	private long mLastFrameTime;

	public PanoramaRenderer(CubeBuilderNative builder) {
		mBuilder = builder;
	}

	/**
	 * Where the GL maximum texture size is stored, under IConstants.SHARED_PREFS_TEXTURE_ID.
	 */
	public void setSharedPreferences(SharedPreferences preferences) {
		mPreferences = preferences;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		int[] maxTextureSize = new int[1];
		gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
		if (mPreferences != null && maxTextureSize[0] > 0) {
			mPreferences.edit().putString(SHARED_PREFS_TEXTURE_ID, String.valueOf(maxTextureSize[0])).apply();
		}
		mTexturesLoaded = false;
		gl.glClearColor(0, 0, 0, 1);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_DEPTH_TEST);
	}

	@Override
	public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
		mSurfaceWidth = width;
		mSurfaceHeight = height;
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		float near = 0.1f;
		float halfWidth = near * (float) Math.tan(Math.toRadians(getHorizontalFieldOfView() / 2));
		float halfHeight = near * (float) Math.tan(Math.toRadians(getVerticalFieldOfView() / 2));
		gl.glFrustumf(-halfWidth, halfWidth, -halfHeight, halfHeight, near, 10f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (!mTexturesLoaded) {
			loadTextures(gl);
		}
		float lat;
		float lon;
		synchronized (this) {
			advanceKineticRotation();
			lat = mRotationLat;
			lon = mRotationLon;
		}
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glLoadIdentity();
		gl.glRotatef(lat, 1, 0, 0);
		gl.glRotatef(lon, 0, 1, 0);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		for (Faces face : Faces.values()) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[face.ordinal()]);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, faceVertices(face));
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, faceTextureCoordinates());
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, CORNERS.length);
		}
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

	/**
	 * Each face's bitmap as a texture, rows uploaded from the top as RGBA bytes.
	 */
	private void loadTextures(GL10 gl) {
		gl.glGenTextures(mTextures.length, mTextures, 0);
		for (Faces face : Faces.values()) {
			Bitmap bitmap = mBuilder.getFace(face);
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			ByteBuffer rgba = ByteBuffer.allocateDirect(pixels.length * 4);
			for (int pixel : pixels) {
				rgba.put((byte) (pixel >> 16)).put((byte) (pixel >> 8)).put((byte) pixel).put((byte) (pixel >>> 24));
			}
			rgba.position(0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[face.ordinal()]);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA,
					GL10.GL_UNSIGNED_BYTE, rgba);
		}
		mTexturesLoaded = true;
	}

	/**
	 * The face's corners on the cube, in the directions that the native face builder samples.
	 */
	private static FloatBuffer faceVertices(Faces face) {
		FloatBuffer vertices = floatBuffer(CORNERS.length * 3);
		for (float[] corner : CORNERS) {
			float a = corner[0];
			float b = corner[1];
			switch (face) {
				case front:
					vertices.put(a).put(-b).put(-1);
					break;
				case back:
					vertices.put(-a).put(-b).put(1);
					break;
				case top:
					vertices.put(a).put(1).put(-b);
					break;
				case bottom:
					vertices.put(a).put(-1).put(b);
					break;
				case left:
					vertices.put(-1).put(-b).put(-a);
					break;
				default:
					vertices.put(1).put(-b).put(a);
					break;
			}
		}
		vertices.position(0);
		return vertices;
	}

	private static FloatBuffer faceTextureCoordinates() {
		FloatBuffer coordinates = floatBuffer(CORNERS.length * 2);
		for (float[] corner : CORNERS) {
			coordinates.put((corner[0] + 1) / 2).put((corner[1] + 1) / 2);
		}
		coordinates.position(0);
		return coordinates;
	}

	private static FloatBuffer floatBuffer(int size) {
		return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	private void advanceKineticRotation() {
		long now = SystemClock.uptimeMillis();
		if (mKineticActive) {
			float seconds = (now - mLastFrameTime) / 1000f;
			mRotationLat += mSpeedLat * seconds;
			mRotationLon += mSpeedLon * seconds;
			if (mKineticFromTouch) {
				float damping = (float) Math.pow(KINETIC_DAMPING, seconds);
				mSpeedLat *= damping;
				mSpeedLon *= damping;
				if (Math.abs(mSpeedLat) < KINETIC_STOP_SPEED && Math.abs(mSpeedLon) < KINETIC_STOP_SPEED) {
					mKineticActive = false;
				}
			}
		}
		mLastFrameTime = now;
	}

	public synchronized int getSurfaceWidth() {
		return mSurfaceWidth;
	}

	public synchronized int getSurfaceHeight() {
		return mSurfaceHeight;
	}

	public float getHorizontalFieldOfView() {
		return FIELD_OF_VIEW;
	}

	/**
	 * The horizontal field of view scaled by the surface's aspect ratio, as PanoramaGLView turns
	 * it.
	 */
	public synchronized float getVerticalFieldOfView() {
		return mSurfaceWidth > 0 && mSurfaceHeight > 0 ? FIELD_OF_VIEW * mSurfaceHeight / mSurfaceWidth : FIELD_OF_VIEW;
	}

	public synchronized float getRotationLat() {
		return mRotationLat;
	}

	public synchronized float getRotationLon() {
		return mRotationLon;
	}

	public synchronized void setRotation(float rotationLat, float rotationLon) {
		mRotationLat = rotationLat;
		mRotationLon = rotationLon;
	}

	/**
	 * Speeds in degrees per second; fromTouch makes the rotation slow down until it stops.
	 */
	public synchronized void startKineticRotation(float speedLat, float speedLon, boolean fromTouch) {
		mSpeedLat = speedLat;
		mSpeedLon = speedLon;
		mKineticFromTouch = fromTouch;
		mKineticActive = true;
		mLastFrameTime = SystemClock.uptimeMillis();
	}

	public synchronized void stopKineticRotation() {
		mKineticActive = false;
	}

	/**
	 * True while a rotation started by touch is turning the view.
	 */
	public synchronized boolean isKineticMotionEventRotationActive() {
		return mKineticActive && mKineticFromTouch;
	}
}
