/*
 * Renders a select field as a themed single-choice list whose height is fixed so that every option
 * shows. The constructor stores the options, tint, parent page and privacy flag, then calls init.
 * init inflates the layout, builds the list through updateUI and pre-checks the row matching the
 * field's value. Tapping a row stores that option's value in mFieldValue and enables the parent
 * page's button. mOptions must be set before init runs, because updateUI and setDefaultValueInList
 * both read it.
 */
package com.elnobex.app.modules.smartphone.form.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elnobex.app.R;
import com.elnobex.app.modules.smartphone.form.adapters.CheckedArrayAdapter;
import com.elnobex.app.modules.smartphone.form.pages.IFormPage;
import com.elnobex.app.modules.smartphone.form.pojo.FormElementPojo;
import com.elnobex.app.modules.smartphone.form.pojo.OptionsPojo;
import com.elnobex.app.services.theme.TintThemeParam;
import com.elnobex.app.ui.core.library.utils.ConvertDimesion;
import com.elnobex.app.ui.core.library.utils.CustomShapeDrawable;
import com.elnobex.app.utils.compatibility.ViewUtils;

import java.util.ArrayList;

/**
 * Select Form element showing its options in a single-choice list
 * 
 * 
 */
public class SelectFormMultiElement extends BaseFormElement {

	public Context					mContext;
	private RelativeLayout			mElement;
	private ListView				mListView;
	/**
	 * When true, the list gets a 100dp bottom margin instead of 50dp.
	 */
	private boolean					mPrivacy	= false;

	/**
	 * Taken from field.selectOptions; both the adapter and the default lookup walk this list in
	 * the same order, so an index here equals a list position.
	 */
	private ArrayList<OptionsPojo>	mOptions;
	/**
	 * Page whose button is enabled once the user taps an option.
	 */
	private IFormPage				mParent;
	private CheckedArrayAdapter		mAdapter;

	public SelectFormMultiElement(Context context, FormElementPojo field, String tint, IFormPage parent, boolean privacy) {
		super(context);
		mContext = context;
		this.mPrivacy = privacy;
		mParent = parent;
		this.mAppTint = tint;
		mType = FormElementType.SELECT_LIST;
		this.mOptions = field.selectOptions;
		init(field);
		setContainerPadding();
	}

	@Override
	protected void init(FormElementPojo field) {

		mIsRequiredValue = field.required;

		// With attachToRoot true, the layout's views are added under this element, and
		// findViewById below searches them.
		mElement = (RelativeLayout) getLocalInflater().inflate(R.layout.module_form_list_page_layout, this, true);

		mListView = (ListView) mElement.findViewById(R.id.module_form_listview);

		setupElement(mElement, field);

		// Must run before the default is applied: setItemChecked does nothing until the adapter
		// and single-choice mode are in place.
		updateUI();

		// Skipped for a null or empty value.
		if (field.value != null && !"".equals(field.value)) {
			setDefaultValueInList(field.value);
		}

	}

	/**
	 * Checks the row whose label equals the default and stores that option's value. No match
	 * leaves nothing checked and the value unchanged; with duplicate labels, single-choice mode
	 * keeps the last match checked.
	 */
	private void setDefaultValueInList(String defaultValue) {
		int i = 0;
		for (OptionsPojo option : mOptions) {
			if (defaultValue != null && defaultValue.equals(option.label)) {
				mFieldValue = option.value;
				// i counts every option, matched or not, so it stays equal to the row's position
				// in the list.
				mListView.setItemChecked(i, true);
			}
			i++;
		}
	}

	private void updateUI() {

		// Set up list items for each option
		setDrawableBackground();

		mAdapter = new CheckedArrayAdapter(mContext, R.layout.module_form_custom_list_item, mOptions,
				mAppTint, null);

		mAdapter.notifyDataSetChanged();
		mListView.setAdapter(mAdapter);
		// Single choice means checking one row unchecks the previous one, both for the default and
		// for taps.
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Each row gets 40dp, so the list needs no scrolling of its own.
		int height = ConvertDimesion.dpToPx(40, getResources());
		height = height * mAdapter.getCount();
		// Adds (count + 1)dp to cover the 1dp dividers between rows plus two more dp; for example,
		// 3 options at density 2 give 80*3 + 8 = 248px.
		height += ConvertDimesion.dpToPx(mAdapter.getCount() + 1, getResources());

		// Replaces the inflated layout params; setListMargin must come after, because it edits
		// these params.
		mListView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

		setListMargin();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// The clicked row's OptionsPojo supplies the stored value, not its label.
				mFieldValue = ((OptionsPojo) adapter.getItemAtPosition(position)).value;
				mListView.setItemChecked(position, true);
				// Nothing in this class disables the button again, so one tap leaves it enabled.
				mParent.getButton().setEnabled(true);
			}
		});

	}

	@Override
	protected void setDrawableBackground() {

		// Dividers use the tint's border color; their 1dp height matches the per-divider pixels
		// added in updateUI.
		mListView.setDivider(new ColorDrawable(mSettings.getTintValue(mAppTint, TintThemeParam.BORDERS_COLOR)));
		mListView.setDividerHeight(ConvertDimesion.dpToPx(1, getResources()));

		// Background is a rectangle filled with the tint's background color and outlined in its
		// border color, 1dp wide.
		ViewUtils.setBackgroundCompat(mListView, new CustomShapeDrawable(new RectShape(), mSettings.getTintValue(mAppTint,
				TintThemeParam.BACKGROUND_COLOR), mSettings.getTintValue(mAppTint, TintThemeParam.BORDERS_COLOR),
				ConvertDimesion.dpToPx(1, getResources())));

	}

	@Override
	protected void setBackground(View v, Drawable drawable) {
		ViewUtils.setBackgroundCompat(v, drawable);
	}

	protected void setListMargin() {

		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mListView.getLayoutParams();

		// The top margin is always 20dp; only the bottom margin depends on mPrivacy.
		int marginTop = ConvertDimesion.dpToPx(20, mContext.getResources());
		if (this.mPrivacy) {
			params.setMargins(0, marginTop, 0, ConvertDimesion.dpToPx(100, mContext.getResources()));
		} else {
			params.setMargins(0, marginTop, 0, ConvertDimesion.dpToPx(50, mContext.getResources()));
		}
		mListView.setLayoutParams(params);
	}

}
