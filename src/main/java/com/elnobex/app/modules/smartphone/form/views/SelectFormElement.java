/*
 * Single-choice field that shows the chosen option in a TextView beside a tinted arrow. A default
 * value is shown only if it matches an option's value, and its index is recorded for the list.
 * Tapping the element pushes a ListOptionsPage through the parent module. The page's callback
 * updates the text, mFieldValue and mSelectedPojo, then notifies the parent.
 */
package com.elnobex.app.modules.smartphone.form.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnobex.app.R;
import com.elnobex.app.modules.BaseFragment;
import com.elnobex.app.modules.smartphone.form.FormModule;
import com.elnobex.app.modules.smartphone.form.listener.FormListenerResponse;
import com.elnobex.app.modules.smartphone.form.pages.ListOptionsPage;
import com.elnobex.app.modules.smartphone.form.pojo.FormElementPojo;
import com.elnobex.app.modules.smartphone.form.pojo.OptionsPojo;
import com.elnobex.app.services.theme.TintThemeParam;
import com.elnobex.app.ui.core.library.interfaces.IFormModule;

import java.util.ArrayList;

import roboguice.util.Ln;

public class SelectFormElement extends BaseFormElement {
	
	public TextView mSelectTextView;

	private ArrayList<OptionsPojo> mOptions;
	
	private IFormModule mParent;
	private String mId;
	private OptionsPojo mSelectedPojo;
	/**
	 * Extra option handed to the list page; the short constructor passes null.
	 */
	private OptionsPojo mFreeTextFieldPojo;
	
	/**
	 * Stays -1 when no option matches the default value. Either way it is passed to the list page.
	 */
	private int mDefaultValuePosition = -1;

	public SelectFormElement(Context context, FormElementPojo formElement, String appTint,
			String id, IFormModule parent, OptionsPojo freeTextFieldPojo) {
		// Unlike the other field types shown, no setContainerPadding call follows init.
		super(context);
		mAppTint = appTint;
		mType = FormElementType.SELECT;
		mId = id;
		mParent = parent;
		mFreeTextFieldPojo = freeTextFieldPojo;
		init(formElement);
	}
	
	public SelectFormElement(Context context, FormElementPojo formElement, String appTint,
			String id, IFormModule parent) {
		this(context, formElement, appTint, id, parent, null);
	}
	
	protected void init(FormElementPojo formElementPojo){		
		mOptions = formElementPojo.selectOptions;
		mIsRequiredValue = formElementPojo.required;
		
		RelativeLayout formElement = (RelativeLayout)getLocalInflater()
				.inflate(R.layout.module_form_select_layout, this, true);
		
		mSelectTextView = (TextView)formElement.findViewById(R.id.module_form_select_text);
		mSelectTextView.setHint(formElementPojo.placeholder);
		
		String defaultLabel = getValidDefaultValue(formElementPojo.value);
		if(defaultLabel != null){
			mSelectTextView.setText(defaultLabel);
			// mFieldValue is set only when the default matches an option. Otherwise it stays unset
			// until the user makes a selection.
			mFieldValue = formElementPojo.value;
		}
		
		setupElement(formElement,formElementPojo);
		
		int textColor = mSettings.getTintValue(mAppTint, TintThemeParam.TEXT_COLOR);
		mSelectTextView.setHintTextColor(textColor);
		mSelectTextView.setTextColor(textColor);
		
		ImageView image = (ImageView)formElement.findViewById(R.id.module_form_select_image);
		// The same arrow image is used for both tints, recoloured with the text colour.
		image.setImageResource(R.drawable.img_arrowlist_dark);
		
		image.setColorFilter(textColor);
		
		// The border goes on the inner select container.
		setBackgroundBorder(formElement.findViewById(R.id.module_form_select_container));
		
		addListener();
		
	}
	
	/**
	 * Returns the label of the first option whose value equals defaultValue, or null when none
	 * matches, defaultValue is null or there are no options. It also records that option's index.
	 */
	private String getValidDefaultValue(String defaultValue){
		String label = null;
		
		if(defaultValue != null && mOptions != null){
			for (OptionsPojo option : mOptions) {
				if(defaultValue.equals(option.value)){
					// This rescans mOptions for the same value, so it records the index of this
					// same first match.
					setDefaultValuePosition(defaultValue);
					label = option.label;
					break;
				}
			}
		}
		return label;
	}
	
	/**
	 * Stores the index of the first match; mDefaultValuePosition stays -1 when none matches.
	 */
	private void setDefaultValuePosition(String defaultValue){
		int i = 0;
		for (OptionsPojo option : mOptions) {
			if(defaultValue.equals(option.value)){
				mDefaultValuePosition = i;
				break;
			}
			i++;
		}
	}
	
	private void addListener() {
		this.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// With no options, a tap only logs an error.
				if(mOptions != null){
					mParent.setCurrentPage(FormModule.SELECT_LIST);
					// The parent must also be a BaseFragment for this cast. The previous selection
					// and the free-text option are passed so the page can start from them.
					final ListOptionsPage listOptionsPage = new ListOptionsPage(mId, (BaseFragment)mParent, mSelectedPojo, mFreeTextFieldPojo);
					listOptionsPage.setListener(new FormListenerResponse() {
						
						@Override
						public void onCallback(OptionsPojo response) {
							Ln.d("onCallback:" + response.label + ", " + response.value);
							// A free-text response shows its typed value, and any other response
							// shows its label. mFieldValue always takes the value.
							mSelectTextView.setText(response.freeText ? response.value : response.label);
							mFieldValue = response.value;
							mSelectedPojo = listOptionsPage.selectedItem;
							
							mParent.onSelectCallback();
						}

					});
					listOptionsPage.setData(mOptions, mMessages.getMessage("request_confirm"));
					listOptionsPage.setDefaultValuePosition(mDefaultValuePosition);
					// Pushed under the tag "select" followed by the id, so id "7" gives "select7".
					mParent.pushListPage(listOptionsPage, "select" + mId, true);
				}else Ln.e("options == null");

			}
		});
		
	}
	
}
