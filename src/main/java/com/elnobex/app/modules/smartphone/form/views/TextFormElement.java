/*
 * Renders a single-line text input: init inflates the text layout, runs setupElement, then sets
 * the placeholder, any initial value, the tint's text and hint colors and a border. The
 * constructor sets the tint and the TEXT type before init, because init reads the tint.
 */
package com.elnobex.app.modules.smartphone.form.views;

import android.content.Context;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.elnobex.app.R;
import com.elnobex.app.modules.smartphone.form.pojo.FormElementPojo;
import com.elnobex.app.services.theme.TintThemeParam;

/**
 * Text Form element field type
 * 
 * 
 */
public class TextFormElement extends BaseFormElement {
	
	public EditText	mEditText;

	public TextFormElement(Context context, FormElementPojo field, String tint) {
		super(context);
		mContext = context;
		this.mAppTint = tint;
		mType = FormElementType.TEXT;
		init(field);
		setContainerPadding();
	}

	@Override
	protected void init(FormElementPojo field) {

		mIsRequiredValue 		= field.required;

		RelativeLayout element 	= (RelativeLayout) getLocalInflater()
				.inflate(R.layout.module_form_text_layout, this, true);
		
		setupElement(element, field);
		
		mEditText 				= (EditText) element.findViewById(R.id.module_form_text_input);
		mEditText.setHint(field.placeholder);
		
		// Only the empty string skips this step; a null value still reaches setText.
		if (!"".equals(field.value)){
			mEditText.setText(field.value);
		}
		
		mEditText.setTextColor(mSettings.getTintValue(mAppTint, TintThemeParam.TEXT_COLOR));
		mEditText.setHintTextColor(mSettings.getTintValue(mAppTint, TintThemeParam.SECONDARY_TEXT_COLOR));
		
		// The border is drawn after the colors are set, on the same input view.
		setBackgroundBorder(mEditText);
		
	}
}
