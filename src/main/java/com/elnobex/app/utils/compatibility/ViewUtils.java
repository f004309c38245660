/*
 * View background helpers: one sets a drawable through whichever API the running platform has, the
 * other builds a background that changes only while the view is pressed.
 */
package com.elnobex.app.utils.compatibility;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;

public class ViewUtils {

	@SuppressWarnings("deprecation")
	public static void setBackgroundCompat(View view, Drawable background) {
		// setBackground exists from API 16; older platforms only have setBackgroundDrawable, whose
		// deprecation warning the annotation silences.
		if (Build.VERSION.SDK_INT >= 16) {
			view.setBackground(background);
		} else {
			view.setBackgroundDrawable(background);
		}
	}

	/**
	 * A background that shows pressedColor while pressed and nothing otherwise.
	 */
	public static StateListDrawable getBGSelector(int pressedColor) {
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
		// The empty state set matches any state, so it must come after the pressed entry;
		// StateListDrawable uses the first entry that matches.
		selector.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
		return selector;
	}
}
