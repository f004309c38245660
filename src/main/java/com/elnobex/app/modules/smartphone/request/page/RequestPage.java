/*
 * Builds the request form screen: onCreateView inflates the request layout, spaces the form
 * container with transparent dividers, fills it through createSingleFormList, then wires the
 * submit button and the privacy checkbox. The overridden addInputField turns one form element into
 * a view. It handles only the "textarea" and "select" types and adds nothing for any other type.
 * The privacy checkbox is shown only when privacy settings exist and are enabled.
 */
package com.elnobex.app.modules.smartphone.request.page;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.elnobex.app.R;
import com.elnobex.app.modules.BaseFragment;
import com.elnobex.app.modules.smartphone.form.FormModule;
import com.elnobex.app.modules.smartphone.form.pages.FormPage;
import com.elnobex.app.modules.smartphone.form.pojo.FormElementPojo;
import com.elnobex.app.modules.smartphone.form.pojo.OptionsPojo;
import com.elnobex.app.modules.smartphone.form.views.SelectFormElement;
import com.elnobex.app.modules.smartphone.form.views.TextAreaFormElement;
import com.elnobex.app.services.system.CheckPrivacyPojo;
import com.elnobex.app.ui.core.library.utils.ConvertDimesion;
import com.elnobex.app.utils.SpannedTextUtils;

public class RequestPage extends FormPage {
	
	public RequestPage(Context context, String moduleId, BaseFragment parent, FormModule.FormLayoutType layoutType, CheckPrivacyPojo privacy, boolean isEmail) {
		super(context, moduleId, parent, layoutType, privacy, isEmail);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a container, loadSettings supplies the inflater from the container's context;
		// without one, the given inflater is used unchanged.
		if (container != null) {
			localInflater = loadSettings(inflater, container.getContext());
		} else {
			localInflater = inflater;
		}
		
		mPage = localInflater.inflate(R.layout.module_request_main_page_layout, container, false);
		
		mFormElementLayout = (LinearLayout) mPage.findViewById(R.id.module_form_layout);
		
		// Dividers appear only between children, so the transparent 9 dp shape acts as vertical
		// spacing between fields, with no gap above the first field or below the last.
		mFormElementLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		ShapeDrawable divider = new ShapeDrawable(new RectShape());
		divider.setIntrinsicHeight(ConvertDimesion.dpToPx(9, getResources()));
		divider.getPaint().setColor(Color.TRANSPARENT);
		mFormElementLayout.setDividerDrawable(divider);
		
		// Runs before the button and the checkbox are looked up, so the field views are already in
		// mFormElementLayout when the rest is wired.
		createSingleFormList();
		
		mButton = (Button) mPage.findViewById(R.id.module_form_button);
		mPrivacyCheck = (CheckBox) mPage.findViewById(R.id.module_form_privacy);
		
		// A null mPrivacy and a disabled one both hide the checkbox with GONE, so it takes no
		// space in the layout.
		if (mPrivacy != null && mPrivacy.enabled) {
			// LinkMovementMethod makes links in the HTML privacy text clickable; the parsed text
			// is trimmed before it is set.
			mPrivacyCheck.setMovementMethod(LinkMovementMethod.getInstance());
			mPrivacyCheck.setText(SpannedTextUtils.trim(Html.fromHtml(mPrivacy.text)));
			mPrivacyCheck.setVisibility(View.VISIBLE);
		} else {
			mPrivacyCheck.setVisibility(View.GONE);
		}
		
		mButton.setBackgroundColor(mAppColor);
		checkPrivacy(this.isSendPage());
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pressFormButton();
			}
		});
		
		setSpaceCheckBox();
		setTint();
		return mPage;
	}

	@Override
	protected void addInputField (FormElementPojo inputField) {
		String type = inputField.type;
		
		// Types are matched exactly and case-sensitively; an unmatched type adds no view.
		if (type.equals("textarea")) {
			TextAreaFormElement textArea = new TextAreaFormElement(mContext, inputField, mAppTint, R.layout.module_request_textarea_layout);
			mFormElementLayout.addView(textArea);
		} else if (type.equals("select")) {
			// Every select gets an extra free-text option, labelled with the "request_other"
			// message and holding an empty value, which SelectFormElement receives along with mId
			// and mParent.
			OptionsPojo freeTextFieldPojo = new OptionsPojo(mMessages.getMessage("request_other"), "", true);
			SelectFormElement select = new SelectFormElement(mContext, inputField, mAppTint, mId, mParent, freeTextFieldPojo);
			mFormElementLayout.addView(select);
		}
	}
}
