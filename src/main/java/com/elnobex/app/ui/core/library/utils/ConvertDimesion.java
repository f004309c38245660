package com.elnobex.app.ui.core.library.utils;

import android.content.res.Resources;

public class ConvertDimesion {

	/**
	 * Density-independent pixels to pixels, rounded: 5dp at density 1.5 gives 8.
	 */
	public static int dpToPx(int dp, Resources resources) {
		return Math.round(dp * resources.getDisplayMetrics().density);
	}
}
