/*
 * Shows a read-only text element: the constructor records the tint and the STATIC_TEXT type, and
 * init inflates the static text layout and passes it to setupElement. Container padding is applied
 * afterwards.
 */
package com.elnobex.app.modules.smartphone.form.views;

import android.content.Context;
import android.widget.RelativeLayout;

import com.elnobex.app.R;
import com.elnobex.app.modules.smartphone.form.pojo.FormElementPojo;

/**
 * Static Text Form element
 * 
 * 
 */
public class StaticTextFormElement extends BaseFormElement {

	public StaticTextFormElement(Context context, FormElementPojo field, String tint) {
		super(context);
		mContext = context;
		this.mAppTint = tint;
		mType = FormElementType.STATIC_TEXT;
		init(field);
		setContainerPadding();
	}

	@Override
	protected void init(FormElementPojo field) {
		RelativeLayout element 	= (RelativeLayout) getLocalInflater()
				.inflate(R.layout.module_form_static_text_layout, this, true);
		// A static element still copies the required flag, like the other element types.
		mIsRequiredValue 		= field.required; 
		setupElement(element, field);
	}

}
