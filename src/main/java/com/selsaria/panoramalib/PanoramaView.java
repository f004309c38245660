/*
 * Hosts a panorama in a RelativeLayout. It rebuilds six cube face bitmaps from saved state, or
 * else downloads the image at a Uri and converts it into faces sized for the display and texture
 * limit, then adds a PanoramaGLView for them. Download and conversion run as tasks whose callbacks
 * are posted to an IPanoramaListener. The host must relay onPause, onResume, onSaveInstanceState
 * and onDestroy. Saved state holds the six faces in a Bundle, and onDestroy recycles the faces
 * only if no state was saved.
 */
package com.selsaria.panoramalib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.widget.RelativeLayout;

import com.selsaria.panoramalib.builder.CubeBuilderNative;
import com.selsaria.panoramalib.builder.CubeBuilderNative.Faces;
import com.selsaria.panoramalib.interfaces.IConstants;
import com.selsaria.panoramalib.interfaces.IPanoramaConversionListener;
import com.selsaria.panoramalib.interfaces.IPanoramaDownloadListener;
import com.selsaria.panoramalib.interfaces.IPanoramaListener;
import com.selsaria.panoramalib.utils.PanoramaConversionTask;
import com.selsaria.panoramalib.utils.PanoramaDownloadTask;

public class PanoramaView extends RelativeLayout implements IConstants {

	/**
	 * One Bundle key per cube face; init rebuilds only when all six are present.
	 */
	private static final String FRONT_BITMAP_KEY = "frontBitmap";
	private static final String BACK_BITMAP_KEY = "backBitmap";
	private static final String TOP_BITMAP_KEY = "topBitmap";
	private static final String BOTTOM_BITMAP_KEY = "bottomBitmap";
	private static final String LEFT_BITMAP_KEY = "leftBitmap";
	private static final String RIGHT_BITMAP_KEY = "rightBitmap";

	/**
	 * Null until faces exist, so onPause/onResume do nothing before that.
	 */
	private PanoramaGLView mPanoramaGLView = null;

	/**
	 * The downloaded source bitmap, set on download completion and used as the input to
	 * conversion.
	 */
	private Bitmap mBmp = null;

	private CubeBuilderNative mBuilder = null;

	protected Uri mPanoramaUri;

	private PanoramaDownloadTask mDownloadTask = null;
	private PanoramaConversionTask mConversionTask = null;

	private IPanoramaListener mListener = null;
	private boolean mEnableSensorRotation;
	/**
	 * Set once faces are written to a Bundle and reset by init; it stops onDestroy from recycling
	 * faces the Bundle still refers to.
	 */
	private boolean mStateSaved;

	/**
	 * Returns the smaller of a source-limited size (a quarter of the image width scaled by
	 * 90/field) and a display-limited size, each rounded by +0.5. Example: display 1920, image
	 * 4096, field 60: 1536 versus 2880, so 1536.
	 */
	public static int getOptimalFaceSize(final int displaySize, final int equirectImgSize, final double horizontalFieldOfView) {

		int orgFaceSize = (int) (0.25 * equirectImgSize * 90.0 / horizontalFieldOfView + 0.5);
		int newFaceSize = (int) (90.0 / horizontalFieldOfView * displaySize + 0.5);
		if (newFaceSize < orgFaceSize) {
			return newFaceSize;
		}
		return orgFaceSize;
	}

	/**
	 * Example: display 1080 at field 90 gives 4320.
	 */
	public static int getOptimalEquirectSize(final int displaySize, final double horizontalFieldOfView) {

		return (int) (360.0 / horizontalFieldOfView * displaySize + 0.5);
	}

	public PanoramaView(final Context context, final Bundle savedInstanceState, final Uri panoramaUri,
			final boolean enableSensorRotation, final IPanoramaListener listener) {

		super(context);

		mPanoramaUri = panoramaUri;
		mListener = listener;

		// init may build the GL view before enableSensorRotation runs; that call then forwards the
		// flag to the view.
		init(savedInstanceState);
		enableSensorRotation(enableSensorRotation);
	}

	public void enableSensorRotation(final boolean enable) {

		mEnableSensorRotation = enable;
		if (mPanoramaGLView != null) {
			mPanoramaGLView.enableSensorRotation(mEnableSensorRotation);
		}
	}

	/*
	 * Init, data and state methods
	 */
	public void init(Bundle savedInstanceState) {

		// Cleared so the state of this load must be saved again before onDestroy skips recycling.
		mStateSaved = false;

		Bitmap frontBitmap = null;
		Bitmap backBitmap = null;
		Bitmap topBitmap = null;
		Bitmap bottomBitmap = null;
		Bitmap leftBitmap = null;
		Bitmap rightBitmap = null;

		if (savedInstanceState != null) {
			// Each face is read separately; a missing one stays null.
			Parcelable bmp = savedInstanceState.getParcelable(FRONT_BITMAP_KEY);
			if (bmp != null) {
				frontBitmap = (Bitmap) bmp;
			}
			bmp = savedInstanceState.getParcelable(BACK_BITMAP_KEY);
			if (bmp != null) {
				backBitmap = (Bitmap) bmp;
			}
			bmp = savedInstanceState.getParcelable(TOP_BITMAP_KEY);
			if (bmp != null) {
				topBitmap = (Bitmap) bmp;
			}
			bmp = savedInstanceState.getParcelable(BOTTOM_BITMAP_KEY);
			if (bmp != null) {
				bottomBitmap = (Bitmap) bmp;
			}
			bmp = savedInstanceState.getParcelable(LEFT_BITMAP_KEY);
			if (bmp != null) {
				leftBitmap = (Bitmap) bmp;
			}
			bmp = savedInstanceState.getParcelable(RIGHT_BITMAP_KEY);
			if (bmp != null) {
				rightBitmap = (Bitmap) bmp;
			}
		}

		// A full set of six rebuilds the cube directly. A partial set is recycled and the panorama
		// is downloaded again.
		if (frontBitmap != null && backBitmap != null && topBitmap != null && bottomBitmap != null &&
				leftBitmap != null && rightBitmap != null) {

			mBuilder = new CubeBuilderNative(frontBitmap, backBitmap, topBitmap, bottomBitmap, leftBitmap, rightBitmap);
			setupGLView();
		} else {

			if (frontBitmap != null) {
				frontBitmap.recycle();
			}
			if (backBitmap != null) {
				backBitmap.recycle();
			}
			if (topBitmap != null) {
				topBitmap.recycle();
			}
			if (bottomBitmap != null) {
				bottomBitmap.recycle();
			}
			if (leftBitmap != null) {
				leftBitmap.recycle();
			}
			if (rightBitmap != null) {
				rightBitmap.recycle();
			}
			downloadPanorama();
		}
	}

	public void onPause() {

		if (mPanoramaGLView != null) {
			mPanoramaGLView.onPause();
		}
	}

	public void onResume() {

		if (mPanoramaGLView != null) {
			mPanoramaGLView.onResume();
		}
	}

	private void setupGLView() {

		// getContext() must be an Activity or the cast throws. removeAllViews replaces any earlier
		// GL view.
		mPanoramaGLView = new PanoramaGLView((Activity) getContext(), mBuilder, mEnableSensorRotation);
		removeAllViews();
		addView(mPanoramaGLView);
	}

	private void downloadPanorama() {

		// With a null Uri nothing loads and the listener hears nothing.
		if (mPanoramaUri != null) {

			// Requests a collection before the download task allocates the image.
			System.gc();
			mDownloadTask = new PanoramaDownloadTask(getContext().getContentResolver(), new IPanoramaDownloadListener() {

				@Override
				public void onPanoramaImageLoadingStart() {
					// Each callback is posted to the view's thread; the null check uses the
					// listener as it is when the callback fires.
					if (mListener != null) {
						post(new Runnable() {

							@Override
							public void run() {
								mListener.onPanoramaImageLoadingStart();
							}
						});
					}
				}

				@Override
				public void onPanoramaImageLoadingSizeNotFound() {
					if (mListener != null) {
						post(new Runnable() {

							@Override
							public void run() {
								mListener.onPanoramaImageLoadingSizeNotFound();
							}
						});
					}
				}

				@Override
				public void onPanoramaImageLoadingSizeError() {
					if (mListener != null) {
						post(new Runnable() {

							@Override
							public void run() {
								mListener.onPanoramaImageLoadingSizeError();
							}
						});
					}
				}

				@Override
				public void onPanoramaImageLoadingSize(final int imageSize) {
					if (mListener != null) {
						post(new Runnable() {

							@Override
							public void run() {
								mListener.onPanoramaImageLoadingSize(imageSize);
							}
						});
					}
				}

				@Override
				public void onPanoramaImageLoadingProgress(final int progress) {
					if (mListener != null) {
						post(new Runnable() {

							@Override
							public void run() {
								mListener.onPanoramaImageLoadingProgress(progress);
							}
						});
					}
				}

				@Override
				public void onPanoramaImageLoadingError() {
					if (mListener != null) {
						post(new Runnable() {

							@Override
							public void run() {
								mListener.onPanoramaImageLoadingError();
							}
						});
					}
				}

				@Override
				public void onPanoramaImageLoadingCompleted(final Bitmap bmp) {
					// Completion is not forwarded to the listener; it goes straight to conversion,
					// whose callbacks report progress.
					mBmp = bmp;
					convertPanorama();
				}

				@Override
				public void onPanoramaImageLoadingCanceled() {
					if (mListener != null) {
						post(new Runnable() {

							@Override
							public void run() {
								mListener.onPanoramaImageLoadingCanceled();
							}
						});
					}
				}
			});
			mDownloadTask.execute(mPanoramaUri);
		}
	}

	private void convertPanorama() {

		// Get the stored maximum texture size
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		// A stored value overrides MAX_TEXTURE_SIZE unless it equals the default marker; an
		// unparsable value keeps the constant.
		String maxTextureSizeStr = prefs.getString(SHARED_PREFS_TEXTURE_ID, SHARED_PREFS_TEXTURE_DEF_VALUE);
		int maxTextureSize = MAX_TEXTURE_SIZE;
		if (!maxTextureSizeStr.equals(SHARED_PREFS_TEXTURE_DEF_VALUE)) {

			try {
				maxTextureSize = Integer.parseInt(maxTextureSizeStr);
			} catch (NumberFormatException e) {

			}
		}

		// Calculate optimal face size
		int displayWidth = getResources().getDisplayMetrics().widthPixels;
		int displayHeight = getResources().getDisplayMetrics().heightPixels;
		// Uses the larger display side so one face size fits either orientation.
		int displayMax = displayWidth > displayHeight ? displayWidth : displayHeight;
		int faceSize = getOptimalFaceSize(displayMax, mBmp.getWidth(), FIELD_OF_VIEW);
		// Rounded up and then clamped: 1536 becomes 2048 and stays with a limit of 2048, but a
		// stored limit that is not a power of two yields a face of that size.
		faceSize = powerOfTwo(faceSize);

		// Limit max size
		if (faceSize > maxTextureSize)
			faceSize = maxTextureSize;

		mConversionTask = new PanoramaConversionTask(faceSize, mBmp, new IPanoramaConversionListener() {

			@Override
			public void onPanoramaImageConversionStart(final int imageSize) {
				if (mListener != null) {
					post(new Runnable() {

						@Override
						public void run() {
							mListener.onPanoramaImageConversionStart(imageSize);
						}
					});
				}
			}

			@Override
			public void onPanoramaImageConversionProgress(final int progress) {
				if (mListener != null) {
					post(new Runnable() {

						@Override
						public void run() {
							mListener.onPanoramaImageConversionProgress(progress);
						}
					});
				}
			}

			@Override
			public void onPanoramaImageConversionError() {
				if (mListener != null) {
					post(new Runnable() {

						@Override
						public void run() {
							mListener.onPanoramaImageConversionError();
						}
					});
				}
			}

			@Override
			public void onPanoramaImageConversionDone(final CubeBuilderNative builder) {

				// The builder is stored before setupGLView because that method reads mBuilder; the
				// listener is told afterwards.
				mBuilder = builder;
				setupGLView();
				if (mListener != null) {
					post(new Runnable() {

						@Override
						public void run() {
							mListener.onPanoramaImageConversionDone();
						}
					});
				}
			}

			@Override
			public void onPanoramaImageConversionCanceled() {
				if (mListener != null) {
					post(new Runnable() {

						@Override
						public void run() {
							mListener.onPanoramaImageConversionCanceled();
						}
					});
				}
			}
		});
		mConversionTask.execute(mBmp);
	}

	/**
	 * Smallest power of two not below n; 1024 stays 1024, 1536 gives 2048, and n<=1 gives 1.
	 */
	private int powerOfTwo(int n) {
		int pow = 1;
		while (pow < n) {
			pow *= 2;
		}
		return pow;
	}

	/**
	 * Writes faces only once a builder exists.
	 */
	public void onSaveInstanceState(Bundle currentBundle) {

		if (mBuilder != null) {
			currentBundle.putParcelable(FRONT_BITMAP_KEY, mBuilder.getFace(Faces.front));
			currentBundle.putParcelable(BACK_BITMAP_KEY, mBuilder.getFace(Faces.back));
			currentBundle.putParcelable(TOP_BITMAP_KEY, mBuilder.getFace(Faces.top));
			currentBundle.putParcelable(BOTTOM_BITMAP_KEY, mBuilder.getFace(Faces.bottom));
			currentBundle.putParcelable(LEFT_BITMAP_KEY, mBuilder.getFace(Faces.left));
			currentBundle.putParcelable(RIGHT_BITMAP_KEY, mBuilder.getFace(Faces.right));
			mStateSaved = true;
		}
	}

	public void onDestroy() {

		// Both tasks are stopped before the faces are recycled.
		if (mDownloadTask != null) {
			mDownloadTask.destroy();
		}

		if (mConversionTask != null) {
			mConversionTask.destroy();
		}

		// Faces are recycled only when no Bundle refers to them; the builder is then dropped and a
		// collection requested.
		if (mBuilder != null && mStateSaved == false) {

			mBuilder.getFace(Faces.front).recycle();
			mBuilder.getFace(Faces.back).recycle();
			mBuilder.getFace(Faces.top).recycle();
			mBuilder.getFace(Faces.bottom).recycle();
			mBuilder.getFace(Faces.left).recycle();
			mBuilder.getFace(Faces.right).recycle();
			mBuilder = null;
			System.gc();
		}
	}
}
