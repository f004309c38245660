/*
 * Stand-in for the open-source CircleFlowIndicator of ViewFlow, which no registry serves: draws
 * one outlined dot per view of its ViewFlow, the current one filled.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws mCount outlined white dots, centred and spaced three radii apart, and fills the dot at
 * mPosition; ViewFlow sets both values through setPosition.
 */
public class CircleFlowIndicator extends View {

	private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mPosition;
	private int mCount;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFill.setStyle(Paint.Style.FILL);
		mFill.setColor(Color.WHITE);
		mStroke.setStyle(Paint.Style.STROKE);
		mStroke.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		mStroke.setColor(Color.WHITE);
	}

	public void setFillColor(int color) {
		mFill.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		mStroke.setColor(color);
		invalidate();
	}

	void setPosition(int position, int count) {
		mPosition = position;
		mCount = count;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = 4 * getResources().getDisplayMetrics().density;
		float step = radius * 3;
		float left = (getWidth() - step * (mCount - 1)) / 2f;
		for (int i = 0; i < mCount; i++) {
			float x = left + i * step;
			if (i == mPosition) {
				canvas.drawCircle(x, getHeight() / 2f, radius, mFill);
			}
			canvas.drawCircle(x, getHeight() / 2f, radius, mStroke);
		}
	}
}
