/*
 * Passes each touch to a GestureDetector and turns a fling into one of four swipe callbacks. The
 * callback is chosen by comparing the horizontal and vertical distance between the down and up
 * events. onTouch returns false, so the watched view still handles the touch itself.
 */
package com.elnobex.app.ui.core.library.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tells the four swipe directions of a fling; the touch is left to the view it watches.
 */
public abstract class OnSwipeTouchListener implements View.OnTouchListener {

	private final GestureDetector mGestureDetector;

	public OnSwipeTouchListener(Context context) {
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on the down event lets the detector follow the gesture through to
				// a fling.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// With no down event recorded, there is no start point, so no swipe is reported.
				if (e1 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// Ties go to the vertical branch: dx 30 and dy -30 fail this test, dy is not above
				// 0, so onSwipeTop runs.
				if (Math.abs(dx) > Math.abs(dy)) {
					if (dx > 0) {
						onSwipeRight();
					} else {
						onSwipeLeft();
					}
				} else if (dy > 0) {
					// A positive dy means the finger moved down the screen.
					onSwipeBottom();
				} else {
					onSwipeTop();
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		return false;
	}

	public abstract void onSwipeTop();

	public abstract void onSwipeRight();

	public abstract void onSwipeLeft();

	public abstract void onSwipeBottom();
}
