/*
 * Draws options as checkable rows coloured by the app tint and reuses recycled rows; the free-text
 * option shows its typed value next to its label.
 */
package com.elnobex.app.modules.smartphone.form.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.elnobex.app.R;
import com.elnobex.app.modules.smartphone.form.pojo.OptionsPojo;
import com.elnobex.app.services.SettingsService;
import com.elnobex.app.services.theme.TintThemeParam;

import java.util.ArrayList;

import roboguice.RoboGuice;

/**
 * Options as checkable rows in the tint's colours; the free-text option shows what was typed for
 * it.
 */
public class CheckedArrayAdapter extends ArrayAdapter<OptionsPojo> {

	private final int mLayout;
	private final String mAppTint;
	/**
	 * getView compares against this by identity, so only this exact object counts as free text.
	 */
	private final OptionsPojo mFreeText;
	private final SettingsService mSettings;

	public CheckedArrayAdapter(Context context, int layout, ArrayList<OptionsPojo> options, String tint,
			OptionsPojo freeText) {
		super(context, layout, options);
		mLayout = layout;
		mAppTint = tint;
		mFreeText = freeText;
		mSettings = RoboGuice.getInjector(context).getInstance(SettingsService.class);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(mLayout, parent, false));
		OptionsPojo option = getItem(position);
		// Only the free-text option with a non-empty value gets the suffix: label "Other" with
		// value "blue" shows "Other: blue", and an empty value shows just "Other".
		boolean typed = option == mFreeText && option.value != null && option.value.length() > 0;
		row.setText(typed ? option.label + ": " + option.value : option.label);
		row.setTextColor(mSettings.getTintValue(mAppTint, TintThemeParam.TEXT_COLOR));
		// Any tint other than "dark" gets the light checkbox border.
		row.setCheckMarkDrawable("dark".equals(mAppTint) ? R.drawable.checkbox_border_dark
				: R.drawable.checkbox_border_light);
		return row;
	}
}
