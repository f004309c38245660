/*
 * Reuses the FormModule flow and changes only the page that it builds. createFormPage returns a
 * RequestPage in the single layout, passing it the context, the module id, this module, the
 * privacy check and the email flag.
 */
package com.elnobex.app.modules.smartphone.request;

import com.elnobex.app.modules.smartphone.form.FormModule;
import com.elnobex.app.modules.smartphone.form.pages.FormPage;
import com.elnobex.app.modules.smartphone.request.page.RequestPage;
import com.elnobex.app.services.system.CheckPrivacyPojo;

import java.util.HashMap;

/**
 * A form module whose forms show as request pages.
 */
public class RequestModule extends FormModule {

	public RequestModule(HashMap<String, Object> module) {
		super(module);
	}

	@Override
	protected FormPage createFormPage(CheckPrivacyPojo privacy) {
		return new RequestPage(mContext, mId, this, FormLayoutType.SINGLE, privacy, mIsEmail);
	}
}
