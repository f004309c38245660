/*
 * Stand-in for the open-source ViewFlow widget, which no registry serves: a small working
 * replacement that shows the adapter's views one at a time, moves between them with a horizontal
 * swipe and keeps its CircleFlowIndicator on the current view.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ViewFlow extends FrameLayout {

	/** Index of the view on screen. */
	public int mCurrentAdapterIndex;

	/** Index of the last view. */
	public int maxPosition;

	private Adapter mAdapter;
	private CircleFlowIndicator mIndicator;
	private final GestureDetector mGestures;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			show(Math.min(mCurrentAdapterIndex, mAdapter.getCount() - 1));
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
					return false;
				}
				int next = mCurrentAdapterIndex + (e2.getX() < e1.getX() ? 1 : -1);
				if (next >= 0 && next <= maxPosition) {
					show(next);
				}
				return true;
			}
		});
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
	}

	public void setAdapter(Adapter adapter, int position) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		show(position);
	}

	private void show(int position) {
		maxPosition = mAdapter.getCount() - 1;
		mCurrentAdapterIndex = Math.max(position, 0);
		removeAllViews();
		if (maxPosition >= 0) {
			addView(mAdapter.getView(mCurrentAdapterIndex, null, this));
		}
		if (mIndicator != null) {
			mIndicator.setPosition(mCurrentAdapterIndex, mAdapter.getCount());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestures.onTouchEvent(event);
	}
}
