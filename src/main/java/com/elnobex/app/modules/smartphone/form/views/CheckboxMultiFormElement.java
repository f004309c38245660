/*
 * Multiple-choice field that builds one CheckBox per option in a vertical container, spaced by
 * invisible 3 dp dividers. Each checkbox is added in option order, so child i always matches
 * option i. fillChecked later walks the children and joins the checked options into mFieldValue
 * with hyphens, using either labels or values. Button drawable and text colour follow the tint, as
 * in the single checkbox.
 */
package com.elnobex.app.modules.smartphone.form.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnobex.app.R;
import com.elnobex.app.modules.smartphone.form.pojo.FormElementPojo;
import com.elnobex.app.modules.smartphone.form.pojo.OptionsPojo;
import com.elnobex.app.services.theme.TintThemeParam;
import com.elnobex.app.ui.core.library.utils.ConvertDimesion;

import java.util.ArrayList;

import roboguice.util.Ln;

/**
 * One checkbox per option. Child index i of the container matches mOptions index i, and
 * fillChecked relies on that order.
 */
public class CheckboxMultiFormElement extends BaseFormElement {
	
	private LinearLayout mCheckBoxContainer;
	
	private ArrayList<OptionsPojo> mOptions;
	public Context mContext;

	public CheckboxMultiFormElement(Context context, FormElementPojo formElement, String appTint) {
		super(context);
		mContext = context;
		mAppTint = appTint;
		mType = FormElementType.CHECKBOX_MULTI;
		init(formElement);
		setContainerPadding();
	}
	
	protected void init(FormElementPojo formElementPojo){

		RelativeLayout formElement = (RelativeLayout)getLocalInflater()
				.inflate(R.layout.module_form_checkbox_multi_layout, this, true);
		setupElement(formElement,formElementPojo);
		
		mIsRequiredValue = formElementPojo.required;
		
		// The loop below iterates this list directly, so selectOptions must not be null. An empty
		// list yields no checkboxes.
		mOptions = formElementPojo.selectOptions;
		
		mCheckBoxContainer = (LinearLayout)formElement.findViewById(R.id.module_form_checkbox_container);
		//adds a dividers between checkboxes
		mCheckBoxContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		// The divider is transparent and appears only between children, so it only spaces the
		// checkboxes 3 dp apart.
		ShapeDrawable divider = new ShapeDrawable(new RectShape());
        divider.setIntrinsicHeight(ConvertDimesion.dpToPx(3, getResources()));
		
		divider.getPaint().setColor(Color.TRANSPARENT);
        mCheckBoxContainer.setDividerDrawable(divider);
        
        CheckBox checkBox;
		for(OptionsPojo button : mOptions){	
			// attachToRoot is false, so the returned view is the CheckBox itself. It is added at
			// the end of the loop, which keeps the child order equal to the option order.
			checkBox = (CheckBox) getLocalInflater()
					.inflate(R.layout.module_form_checkbox_layout, 
							mCheckBoxContainer, false);
			checkBox.setText(button.label);

			float scale = getResources().getDisplayMetrics().density;
			// Same 5 dp left-padding increase as the single checkbox, rounded to whole pixels.
			checkBox.setPadding(checkBox.getPaddingLeft() + (int) (5.0f * scale + 0.5f),
					checkBox.getPaddingTop(), 
					checkBox.getPaddingRight(),
					checkBox.getPaddingBottom());
			
			setCheckboxButton(checkBox);
			mCheckBoxContainer.addView(checkBox);
		}
		
	}
	

	@SuppressWarnings("deprecation")
	protected void setCheckboxButton(CheckBox checkBox){
		
		// Exact match on "dark"; every other tint, including null, uses the light drawable.
		if("dark".equals(mAppTint)){
			checkBox.setButtonDrawable(R.drawable.checkbox_border_dark);
		}else{
			checkBox.setButtonDrawable(R.drawable.checkbox_border_light);
		}
		
		checkBox.setTextColor(mSettings.getTintValue(mAppTint, TintThemeParam.TEXT_COLOR));
		
	}
	
	/**
	 * Rebuilds mFieldValue from scratch on each call. With options A/a, B/b and C/c, and A and C
	 * checked, it gives "a-c", or "A-C" when fillTextValue is true. With nothing checked it gives
	 * "".
	 */
	public void fillChecked(boolean fillTextValue){
		int cbCount = mCheckBoxContainer.getChildCount();
		
		mFieldValue = "";
		
		CheckBox checkBox;
		for(int i = 0; i < cbCount; i++){
            checkBox = (CheckBox) mCheckBoxContainer.getChildAt(i);
            if(checkBox.isChecked()){
            	if(fillTextValue){
            		mFieldValue += mOptions.get(i).label + "-";
            	}else{
            		mFieldValue += mOptions.get(i).value + "-";
            	}
            }
        }
		Ln.d("@@ fill checked: filled value:" + mFieldValue);
		//remove last -
		if(!mFieldValue.equals("")){
			// Removes the trailing hyphen only when at least one option was added.
			mFieldValue = mFieldValue.substring(0,mFieldValue.length()-1);
		}
		
	}
	
}
