package com.elnobex.app.services.events.actionbar;

import android.view.View;

import java.util.Map;

/**
 * Asks the activity to show an action bar layout with a title and a listener per view id; a null
 * listener hides its view.
 */
public class ChangeActionbarLayout {

	public final String mTitle;
	public final int mLayoutRes;
	public final Map<Integer, View.OnClickListener> mActions;

	public ChangeActionbarLayout(String title, int layoutRes, Map<Integer, View.OnClickListener> actions) {
		mTitle = title;
		mLayoutRes = layoutRes;
		mActions = actions;
	}
}
