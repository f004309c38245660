/*
 * Password field made of one EditText, which gets the placeholder hint, any prefilled value, tint
 * colours and a bordered background.
 */
package com.elnobex.app.modules.smartphone.form.views;

import android.content.Context;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.elnobex.app.R;
import com.elnobex.app.modules.smartphone.form.pojo.FormElementPojo;
import com.elnobex.app.services.theme.TintThemeParam;

public class PasswordFormElement extends BaseFormElement {
	
	public EditText mEditText;

	public PasswordFormElement(Context context, FormElementPojo formElement, String appTint) {
		super(context);
		mContext = context;
		mAppTint = appTint;
		mType = FormElementType.PASSWORD;
		init(formElement);
		setContainerPadding();
	}
	
	protected void init(FormElementPojo formElementPojo){
		RelativeLayout formElement = (RelativeLayout)getLocalInflater().inflate(R.layout.module_form_password_layout, this, true);
		setupElement(formElement,formElementPojo);

		mEditText = (EditText)formElement.findViewById(R.id.module_form_text_input);
		mEditText.setHint(formElementPojo.placeholder);
		
		// Written as "".equals so that a null value does not throw. Only an exactly empty value
		// skips setText.
		if(!"".equals(formElementPojo.value)){
			mEditText.setText(formElementPojo.value);
		}
		
		mEditText.setTextColor(mSettings.getTintValue(mAppTint, TintThemeParam.TEXT_COLOR));
		mEditText.setHintTextColor(mSettings.getTintValue(mAppTint, TintThemeParam.SECONDARY_TEXT_COLOR));
		
		// The border goes on the EditText itself.
		setBackgroundBorder(mEditText);
	}

}
