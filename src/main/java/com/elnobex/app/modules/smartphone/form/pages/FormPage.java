/*
 * Draws a form and drives its navigation. A single layout adds every field at once; a multistep
 * layout shows only the field of mCurrentPageNumber, and updatedFormLayout redraws the page for
 * each step. Each field view carries its FormElementPojo as tag. Pressing the button first copies
 * the entered values back into the pojos, then checks the required fields, then either asks the
 * parent module for the next step or reports a send. The button's label and enabled state follow
 * the step, the privacy check and any required list without a choice.
 */
package com.elnobex.app.modules.smartphone.form.pages;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnobex.app.R;
import com.elnobex.app.modules.BaseFragment;
import com.elnobex.app.modules.smartphone.form.FormModule;
import com.elnobex.app.modules.smartphone.form.events.OnButtonSendClickedEvent;
import com.elnobex.app.modules.smartphone.form.events.OnChangePageClickedEvent;
import com.elnobex.app.modules.smartphone.form.pojo.FormElementPojo;
import com.elnobex.app.modules.smartphone.form.pojo.FormPojo;
import com.elnobex.app.modules.smartphone.form.views.BaseFormElement;
import com.elnobex.app.modules.smartphone.form.views.CheckboxFormElement;
import com.elnobex.app.modules.smartphone.form.views.CheckboxMultiFormElement;
import com.elnobex.app.modules.smartphone.form.views.DateTimeFormElement;
import com.elnobex.app.modules.smartphone.form.views.PasswordFormElement;
import com.elnobex.app.modules.smartphone.form.views.SelectFormElement;
import com.elnobex.app.modules.smartphone.form.views.SelectFormMultiElement;
import com.elnobex.app.modules.smartphone.form.views.StaticTextFormElement;
import com.elnobex.app.modules.smartphone.form.views.TextAreaFormElement;
import com.elnobex.app.modules.smartphone.form.views.TextFormElement;
import com.elnobex.app.modules.smartphone.form.views.UploadFormElement;
import com.elnobex.app.services.system.CheckPrivacyPojo;
import com.elnobex.app.services.theme.TintThemeParam;
import com.elnobex.app.ui.core.library.BasePage;
import com.elnobex.app.ui.core.library.interfaces.IFormModule;
import com.elnobex.app.ui.core.library.utils.ConvertDimesion;
import com.elnobex.app.utils.SpannedTextUtils;

/**
 * Shows a form: all its fields at once, or one field per step for a multistep form. Its button
 * goes to the next step, or checks the required fields and sends.
 */
public class FormPage extends BasePage implements IFormPage {

	protected LayoutInflater localInflater;
	protected View mPage;
	protected LinearLayout mFormElementLayout;
	protected Button mButton;
	protected CheckBox mPrivacyCheck;
	protected CheckPrivacyPojo mPrivacy;
	protected IFormModule mParent;
	protected FormPojo mFormPojo;
	protected FormModule.FormLayoutType mLayoutType;
	/**
	 * Picks the send label "form_send_email" over "form_send"; the second constructor always sets
	 * it to true.
	 */
	protected boolean mIsEmail;

	/**
	 * Last step index of a multistep form; it is set from outside and decides when isSendPage
	 * turns true.
	 */
	public int mMaxPageNumber;
	/**
	 * Zero-based step shown in a multistep form; it is also passed to the parent with the send and
	 * next-step calls.
	 */
	public int mCurrentPageNumber;

	public FormPage(Context context, String moduleId, BaseFragment parent, FormModule.FormLayoutType layoutType,
			CheckPrivacyPojo privacy, boolean isEmail) {
		super(parent);
		mContext = context;
		mId = moduleId;
		// The parent must implement IFormModule, or this cast throws ClassCastException.
		mParent = (IFormModule) parent;
		mLayoutType = layoutType;
		mPrivacy = privacy;
		mIsEmail = isEmail;
	}

	public FormPage(Context context, String moduleId, FormPojo formPojo, BaseFragment parent,
			FormModule.FormLayoutType layoutType, CheckPrivacyPojo privacy) {
		this(context, moduleId, parent, layoutType, privacy, true);
		mFormPojo = formPojo;
	}

	public void setElements(FormPojo formPojo) {
		mFormPojo = formPojo;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container, loadSettings is not called and the inflater is used as given.
		localInflater = container != null ? loadSettings(inflater, container.getContext()) : inflater;
		mPage = localInflater.inflate(R.layout.module_form_main_page_layout, container, false);
		mFormElementLayout = (LinearLayout) mPage.findViewById(R.id.module_form_layout);
		mButton = (Button) mPage.findViewById(R.id.module_form_button);
		mPrivacyCheck = (CheckBox) mPage.findViewById(R.id.module_form_privacy);
		// The privacy text is HTML; the link movement method lets its links be tapped inside the
		// checkbox label.
		if (mPrivacy != null && mPrivacy.enabled) {
			mPrivacyCheck.setMovementMethod(LinkMovementMethod.getInstance());
			mPrivacyCheck.setText(SpannedTextUtils.trim(Html.fromHtml(mPrivacy.text)));
		}
		mButton.setBackgroundColor(mAppColor);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pressFormButton();
			}
		});
		setSpaceCheckBox();
		setTint();
		// A multistep form draws its current step, which updatedFormLayout may have stored before
		// the view existed.
		if (mLayoutType == FormModule.FormLayoutType.MULTI) {
			updatedFormLayout(mCurrentPageNumber, mFormPojo);
		} else {
			createSingleFormList();
			// A single-layout page is always the send page, so this sets the send label and the
			// privacy state.
			updateButton();
		}
		return mPage;
	}

	/**
	 * Adds a view for each field of the form.
	 */
	protected void createSingleFormList() {
		// Cleared first so that a repeated onCreateView does not duplicate fields.
		mFormElementLayout.removeAllViews();
		for (FormElementPojo element : mFormPojo.formElementPojoList) {
			addField(element);
		}
	}

	/**
	 * Shows the field of that step; before the page has its view, the step is kept for it.
	 */
	public void updatedFormLayout(int pageNumber, FormPojo formPojo) {
		mCurrentPageNumber = pageNumber;
		mFormPojo = formPojo;
		if (mFormElementLayout != null) {
			mFormElementLayout.removeAllViews();
			// One field per step: the step number indexes formElementPojoList directly, so it must
			// be below the list's size.
			addField(formPojo.formElementPojoList.get(pageNumber));
			// Runs only once the view exists; otherwise onCreateView applies the stored step
			// later.
			updateButton();
		}
	}

	/**
	 * The field's view keeps its FormElementPojo as tag, so that the entered values can be copied
	 * back; a type that addInputField does not show adds nothing.
	 */
	private void addField(FormElementPojo element) {
		// Child count before adding; if it grows, the new view sits at this index and gets the
		// tag.
		int count = mFormElementLayout.getChildCount();
		addInputField(element);
		if (mFormElementLayout.getChildCount() > count) {
			mFormElementLayout.getChildAt(count).setTag(element);
		}
	}

	protected void addInputField(FormElementPojo inputField) {
		String type = inputField.type;
		View field;
		if ("textarea".equals(type)) {
			field = new TextAreaFormElement(mContext, inputField, mAppTint);
		} else if ("password".equals(type)) {
			field = new PasswordFormElement(mContext, inputField, mAppTint);
		} else if ("select".equals(type)) {
			field = new SelectFormElement(mContext, inputField, mAppTint, mId, mParent);
		} else if ("selectlist".equals(type)) {
			field = new SelectFormMultiElement(mContext, inputField, mAppTint, this, mPrivacy != null && mPrivacy.enabled);
		} else if ("checkbox".equals(type)) {
			field = new CheckboxFormElement(mContext, inputField, mAppTint);
		} else if ("checkboxmulti".equals(type)) {
			field = new CheckboxMultiFormElement(mContext, inputField, mAppTint);
		} else if ("date".equals(type)) {
			field = new DateTimeFormElement(mContext, inputField, mAppTint, BaseFormElement.FormElementType.DATE);
		} else if ("datetime".equals(type)) {
			field = new DateTimeFormElement(mContext, inputField, mAppTint, BaseFormElement.FormElementType.DATETIME);
		} else if ("time".equals(type)) {
			field = new DateTimeFormElement(mContext, inputField, mAppTint, BaseFormElement.FormElementType.TIME);
		} else if ("statictext".equals(type)) {
			field = new StaticTextFormElement(mContext, inputField, mAppTint);
		} else if ("image".equals(type)) {
			field = new UploadFormElement(mContext, inputField, mAppTint, mParent, mId);
		} else {
			// Any other or missing type falls back to a plain text field.
			field = new TextFormElement(mContext, inputField, mAppTint);
		}
		mFormElementLayout.addView(field);
	}

	/**
	 * Sets the button for this step: its label, the privacy check on the send page, and disabled
	 * while a required list on screen has no choice.
	 */
	private void updateButton() {
		// Label key: "form_next" before the last step, otherwise "form_send_email" or "form_send"
		// depending on mIsEmail.
		mButton.setText(mMessages.getMessage(!isSendPage() ? "form_next" : mIsEmail ? "form_send_email" : "form_send"));
		checkPrivacy(isSendPage());
		// Runs after checkPrivacy, so a required list field with no value keeps the button
		// disabled whether or not privacy is asked or ticked.
		for (int i = 0; i < mFormElementLayout.getChildCount(); i++) {
			View field = mFormElementLayout.getChildAt(i);
			if (field instanceof SelectFormMultiElement && ((BaseFormElement) field).mIsRequiredValue
					&& ((BaseFormElement) field).mFieldValue == null) {
				mButton.setEnabled(false);
			}
		}
	}

	protected boolean isSendPage() {
		// Example: with mMaxPageNumber 2, steps 0 and 1 go to the next step and step 2 sends; a
		// form that is not multistep always sends.
		return mLayoutType != FormModule.FormLayoutType.MULTI || mCurrentPageNumber >= mMaxPageNumber;
	}

	/**
	 * On the send page with the privacy check enabled, the box shows and the button stays
	 * disabled until it is ticked.
	 */
	protected void checkPrivacy(boolean isSendPage) {
		final boolean ask = isSendPage && mPrivacy != null && mPrivacy.enabled;
		mPrivacyCheck.setVisibility(ask ? View.VISIBLE : View.GONE);
		// The listener is set even while the box is hidden; ticking or unticking then enables or
		// disables the button directly.
		mPrivacyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mButton.setEnabled(isChecked);
			}
		});
		// With no privacy asked, the button is enabled here; otherwise it follows the box's
		// current state.
		mButton.setEnabled(!ask || mPrivacyCheck.isChecked());
	}

	/**
	 * Copies what the user entered into each shown field's FormElementPojo.value.
	 */
	public void updateFormPojoWithFilledValues() {
		if (mFormElementLayout == null) {
			return;
		}
		for (int i = 0; i < mFormElementLayout.getChildCount(); i++) {
			View field = mFormElementLayout.getChildAt(i);
			// Only views tagged by addField are read; a null value is stored as "" so later length
			// checks do not fail.
			if (field.getTag() instanceof FormElementPojo) {
				String value = getFilledValue(field);
				((FormElementPojo) field.getTag()).value = value == null ? "" : value;
			}
		}
	}

	private String getFilledValue(View field) {
		if (field instanceof TextFormElement) {
			return ((TextFormElement) field).mEditText.getText().toString();
		} else if (field instanceof PasswordFormElement) {
			return ((PasswordFormElement) field).mEditText.getText().toString();
		} else if (field instanceof TextAreaFormElement) {
			return ((TextAreaFormElement) field).mEditText.getText().toString();
		} else if (field instanceof CheckboxFormElement) {
			// A ticked box yields "true" and an unticked one "", which the required check treats
			// as empty.
			return ((CheckboxFormElement) field).mCheckBox.isChecked() ? "true" : "";
		} else if (field instanceof CheckboxMultiFormElement) {
			((CheckboxMultiFormElement) field).fillChecked(false);
		} else if (field instanceof DateTimeFormElement) {
			return ((DateTimeFormElement) field).mDateTimeValue.getText().toString();
		}
		// Other element types, and the multi-checkbox after fillChecked, report the value kept in
		// mFieldValue.
		return ((BaseFormElement) field).mFieldValue;
	}

	/**
	 * Goes to the next step, or sends; a required field left empty stops both and tells the user.
	 */
	protected void pressFormButton() {
		// Values are copied first so that the required check below sees what is on screen now.
		updateFormPojoWithFilledValues();
		for (int i = 0; i < mFormElementLayout.getChildCount(); i++) {
			Object tag = mFormElementLayout.getChildAt(i).getTag();
			if (tag instanceof FormElementPojo && ((FormElementPojo) tag).required
					&& ((FormElementPojo) tag).value.length() == 0) {
				Toast.makeText(mContext, mMessages.getMessage("form_required") + " " + ((FormElementPojo) tag).label,
						Toast.LENGTH_LONG).show();
				return;
			}
		}
		if (isSendPage()) {
			mParent.onButtonSendClicked(new OnButtonSendClickedEvent(), mCurrentPageNumber);
		} else {
			// The parent moves the form on; it receives the current step and the pojo with the
			// values filled in.
			mParent.onChangePage(new OnChangePageClickedEvent(OnChangePageClickedEvent.PageDirection.NEXT,
					mCurrentPageNumber, mFormPojo));
		}
	}

	/**
	 * Moves the privacy text away from its box, as the form's checkboxes are.
	 */
	protected void setSpaceCheckBox() {
		mPrivacyCheck.setPadding(mPrivacyCheck.getPaddingLeft() + ConvertDimesion.dpToPx(5, getResources()),
				mPrivacyCheck.getPaddingTop(), mPrivacyCheck.getPaddingRight(), mPrivacyCheck.getPaddingBottom());
	}

	protected void setTint() {
		mPage.setBackgroundColor(mSettings.getTintValue(mAppTint, TintThemeParam.BACKGROUND_COLOR));
		mPrivacyCheck.setTextColor(mSettings.getTintValue(mAppTint, TintThemeParam.TEXT_COLOR));
		mPrivacyCheck.setLinkTextColor(mAppColor);
		// Any tint other than "dark" uses the light border.
		mPrivacyCheck.setButtonDrawable("dark".equals(mAppTint) ? R.drawable.checkbox_border_dark
				: R.drawable.checkbox_border_light);
	}

	@Override
	public Button getButton() {
		return mButton;
	}
}
