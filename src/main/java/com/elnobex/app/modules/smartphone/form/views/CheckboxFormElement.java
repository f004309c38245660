/*
 * Single checkbox field whose own text carries the label. After setupElement runs, the shared
 * label container is hidden so the label is not shown twice. The tint picks a dark or light button
 * drawable and the text colour.
 */
package com.elnobex.app.modules.smartphone.form.views;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnobex.app.R;
import com.elnobex.app.modules.smartphone.form.pojo.FormElementPojo;
import com.elnobex.app.services.theme.TintThemeParam;

public class CheckboxFormElement extends BaseFormElement {
	
	public CheckBox mCheckBox;
	public Context mContext;

	public CheckboxFormElement(Context context, FormElementPojo formElement, String appTint) {
		super(context);
		mContext = context;
		mAppTint = appTint;
		mType = FormElementType.CHECKBOX;
		init(formElement);
		setContainerPadding();
	}
	
	protected void init(FormElementPojo formElementPojo){
		// The layout is attached to this view, so the lookup at the label container below can
		// search this view directly.
		RelativeLayout formElement = (RelativeLayout)getLocalInflater().inflate(R.layout.module_form_checkbox_single_layout, this, true);
		mIsRequiredValue = formElementPojo.required;
		
		mCheckBox = (CheckBox)formElement.findViewById(R.id.module_form_checkbox);
		float scale = getResources().getDisplayMetrics().density;
		// Adds 5 dp, rounded, to the left padding. At density 2.0 this is 5 × 2 + 0.5 = 10.5,
		// which truncates to 10 px.
		mCheckBox.setPadding(mCheckBox.getPaddingLeft() + (int) (5.0f * scale + 0.5f),
				mCheckBox.getPaddingTop(), 
				mCheckBox.getPaddingRight(),
				mCheckBox.getPaddingBottom());	
		
		// setupElement still records the required flag, name and label. The hidden label container
		// means the required " *" suffix is not shown for this field.
		setupElement(formElement,formElementPojo);
		
		LinearLayout formContainer = (LinearLayout) findViewById(R.id.module_form_label_container);

		formContainer.setVisibility(View.GONE);
		mCheckBox.setText(formElementPojo.label);
		
		setCheckboxButton();
	}
	
	@SuppressWarnings("deprecation")
	protected void setCheckboxButton(){
		// The check is an exact, case-sensitive match. Any other tint, including null, gets the
		// light drawable.
		if("dark".equals(mAppTint)){
			mCheckBox.setButtonDrawable(R.drawable.checkbox_border_dark);	
		}else{
			mCheckBox.setButtonDrawable(R.drawable.checkbox_border_light);
		}
		
		mCheckBox.setTextColor(mSettings.getTintValue(mAppTint, TintThemeParam.TEXT_COLOR));	
		
	}
	
}
