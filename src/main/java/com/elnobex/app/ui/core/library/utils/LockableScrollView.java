package com.elnobex.app.ui.core.library.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.elnobex.app.ui.core.library.listener.OnSwipeTouchListener;

/**
 * A scroll view whose scrolling a child can lock while the user swipes on it.
 */
public class LockableScrollView extends ScrollView {

	public LockableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A touch listener for a child: it hands the touch to the swipe listener and, with lockScroll,
	 * keeps this view from scrolling until the finger lifts.
	 */
	public View.OnTouchListener getScrollLockListener(final OnSwipeTouchListener swipeListener, final boolean lockScroll) {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (lockScroll && event.getAction() == MotionEvent.ACTION_DOWN) {
					requestDisallowInterceptTouchEvent(true);
				}
				return swipeListener.onTouch(view, event);
			}
		};
	}
}
