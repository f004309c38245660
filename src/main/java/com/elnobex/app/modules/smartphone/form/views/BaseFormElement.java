/*
 * Base view for one form field, extended by each field type. The constructor injects the settings
 * and messages services through RoboGuice and stores the context. Each subclass constructor first
 * sets mAppTint and mType and then calls init. init inflates a layout into this view and calls
 * setupElement, which copies the required flag, name and label from the pojo and styles the label
 * and subtitle. The tint colours used by setupElement and setBackgroundBorder come from mAppTint,
 * so it must be set before init runs. The resulting field state is held in public fields.
 */
package com.elnobex.app.modules.smartphone.form.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnobex.app.R;
import com.elnobex.app.modules.smartphone.form.pojo.FormElementPojo;
import com.elnobex.app.services.MessagesService;
import com.elnobex.app.services.SettingsService;
import com.elnobex.app.services.theme.TintThemeParam;
import com.elnobex.app.ui.core.library.richtext.RichTextView;
import com.elnobex.app.ui.core.library.utils.ConvertDimesion;
import com.elnobex.app.ui.core.library.utils.CustomShapeDrawable;
import com.elnobex.app.utils.compatibility.ViewUtils;
import com.google.inject.Inject;

import roboguice.RoboGuice;

public abstract class BaseFormElement extends RelativeLayout {

	public enum FormElementType {
		TEXT,
		TEXTAREA,
		SELECT,
		SELECT_LIST,
		CHECKBOX,
		CHECKBOX_MULTI,
		DATETIME,
		DATE,
		TIME,
		PASSWORD,
		STATIC_TEXT,
		IMAGE
	}

	public FormElementType mType;
	public boolean mIsRequiredValue;
	public String mFieldName;
	public String mFieldLabel;
	public String mFieldValue;
	
	protected Context mContext;
	
	@Inject protected SettingsService mSettings;
	@Inject protected MessagesService mMessages;
	
	protected String mAppTint;
	protected String mFormElementId;
	
	public BaseFormElement(Context context) {
		super(context);
		// Injection is skipped in the layout editor, so mSettings and mMessages stay null there.
		if(!isInEditMode()) RoboGuice.injectMembers(context, this);
		mContext = context;
	}
	
	protected LayoutInflater getLocalInflater(){
		return (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@SuppressWarnings("deprecation")
	protected void setBackgroundBorder(View layoutElement){
		// Draws a rectangle filled with the tint's box colour and stroked with its border colour,
		// with a width of 1 dp converted to pixels for the current screen density.
		ViewUtils.setBackgroundCompat(layoutElement, 
				new CustomShapeDrawable(new RectShape(), 
										mSettings.getTintValue(mAppTint, TintThemeParam.BOX_COLOR),
										mSettings.getTintValue(mAppTint, TintThemeParam.BORDERS_COLOR),
										ConvertDimesion.dpToPx(1, getResources())));
	}
	
	protected void setupElement(RelativeLayout formElement, FormElementPojo formElementPojo){
		mIsRequiredValue = formElementPojo.required;
		mFieldName = formElementPojo.name;
		mFieldLabel = formElementPojo.label;
		
		// The inflated layout must contain the label container, and the label and subtitle views
		// inside it. A missing id gives null here and the later calls fail.
		LinearLayout formLabel	= (LinearLayout)formElement.findViewById(R.id.module_form_label_container);
		TextView formlabelElem	= (TextView)formLabel.findViewById(R.id.module_form_label);
		
		View formSubLabel	= formLabel.findViewById(R.id.module_form_subtitle);
		// The subtitle is shown only when it is non-null and non-empty. A TextView also gets the
		// secondary text colour, while a RichTextView only gets the text. Any other view type is
		// made visible without text.
		if(formElementPojo.subtitle != null && formElementPojo.subtitle.length() > 0){
			if(formSubLabel instanceof TextView){
				TextView sublabelElem = (TextView)formSubLabel;
				sublabelElem.setTextColor(mSettings.getTintValue(mAppTint, TintThemeParam.SECONDARY_TEXT_COLOR));
				sublabelElem.setText(formElementPojo.subtitle);
			}else if(formSubLabel instanceof RichTextView){
				RichTextView sublabelElem = (RichTextView)formSubLabel;
				sublabelElem.setText(formElementPojo.subtitle);
			}			
			formSubLabel.setVisibility(VISIBLE);
		}else{
			formSubLabel.setVisibility(GONE);
		}

		// The label is hidden when hideLabel is set or the label is empty. A required field gets a
		// suffix, so "Email" becomes "Email *".
		if (!formElementPojo.hideLabel && formElementPojo.label != null && formElementPojo.label.length() > 0) {
			formlabelElem.setTextColor(mSettings.getTintValue(mAppTint, TintThemeParam.TEXT_COLOR));
			formlabelElem.setText(formElementPojo.label + ((formElementPojo.required)?" *":""));
		} else {
			formlabelElem.setVisibility(GONE);
		}
		
	}
	
	/**
	 * Inflates the field's layout and fills it from the pojo.
	 */
	protected abstract void init(FormElementPojo formElementPojo);

	/**
	 * The tinted box behind the field.
	 */
	protected void setDrawableBackground() {
		// Applies the border to the whole element rather than to an inner child.
		setBackgroundBorder(this);
	}

	protected void setBackground(View v, Drawable background) {
		ViewUtils.setBackgroundCompat(v, background);
	}

	/**
	 * Empty hook that the shown subclass constructors call after init, so an override runs once
	 * the layout is inflated.
	 */
	protected void setContainerPadding(){
		return;
	}
}
