/*
 * Renders a multi-line text input styled by the app tint. Each constructor records the layout to
 * inflate before calling init, which reads it. init inflates the layout and runs setupElement,
 * then finds the input, colors its text and hint, draws its border, sets the placeholder and
 * pre-fills any non-empty value.
 */
package com.elnobex.app.modules.smartphone.form.views;

import android.content.Context;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.elnobex.app.R;
import com.elnobex.app.modules.smartphone.form.pojo.FormElementPojo;
import com.elnobex.app.services.theme.TintThemeParam;

/**
 * Text Area Form element field type
 * 
 * 
 */
public class TextAreaFormElement extends BaseFormElement {

	public Context	mContext;
	public EditText	mEditText;
	/**
	 * Layout resource inflated by init; set by both constructors before init runs.
	 */
	private int		mLayout;

	// Uses the default textarea layout
	public TextAreaFormElement(Context context, FormElementPojo field, String tint) {
		super(context);
		mContext = context;
		this.mAppTint = tint;
		mType = FormElementType.TEXTAREA;
		mLayout = R.layout.module_form_textarea_layout;
		init(field);
		setContainerPadding();
	}

	// To customize a different textarea layout use this constructor
	public TextAreaFormElement(Context context, FormElementPojo field, String tint, int layout) {
		super(context);
		mContext = context;
		this.mAppTint = tint;
		mType = FormElementType.TEXTAREA;
		mLayout = layout;
		init(field);
		setContainerPadding();
	}

	@Override
	protected void init(FormElementPojo field) {

		mIsRequiredValue = field.required;

		RelativeLayout element = (RelativeLayout) getLocalInflater()
				.inflate(mLayout, this, true);

		setupElement(element, field);

		// A custom layout passed to the second constructor must contain
		// module_form_textarea_input; otherwise findViewById returns null and the next line fails.
		mEditText 	= (EditText) element.findViewById(R.id.module_form_textarea_input);
		
		mEditText.setHintTextColor(mSettings.getTintValue(mAppTint, TintThemeParam.SECONDARY_TEXT_COLOR));
		mEditText.setTextColor(mSettings.getTintValue(mAppTint, TintThemeParam.TEXT_COLOR));

		setBackgroundBorder(mEditText);

		mEditText.setHint(field.placeholder);

		// Null and empty values both leave the input blank, so only the placeholder shows.
		if (field.value != null && !field.value.equals("")) {
			mEditText.setText(field.value);
		}
	}
}
