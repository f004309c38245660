/*
 * Draws its shape twice: first with a fill paint, then with a stroke paint for the border. Both
 * paints start as copies of the drawable's own paint, so the border shares every setting except
 * style, width and colour.
 */
package com.elnobex.app.ui.core.library.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * A shape filled with one colour and outlined with another.
 */
public class CustomShapeDrawable extends ShapeDrawable {

	private final Paint mFillPaint;
	private final Paint mBorderPaint;

	public CustomShapeDrawable(Shape shape, int fill, int border, int borderWidth) {
		super(shape);
		mFillPaint = new Paint(getPaint());
		mFillPaint.setColor(fill);
		// Copied from the fill paint after its colour is set, then given its own style, width and
		// colour.
		mBorderPaint = new Paint(mFillPaint);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(borderWidth);
		mBorderPaint.setColor(border);
	}

	@Override
	protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
		// The fill is drawn first so the border stays visible on top of it.
		shape.draw(canvas, mFillPaint);
		shape.draw(canvas, mBorderPaint);
	}
}
