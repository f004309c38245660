package com.elnobex.app.modules.smartphone.form.pojo;

import com.elnobex.app.ui.core.library.adapter.pojo.ListPojo;

import java.util.ArrayList;

/**
 * A form: its layout ("multistep" or single), the recipient (mAction) and subject of the mail it
 * sends, and its fields. The title names it in the list of forms.
 */
public class FormPojo extends ListPojo {
	public String mLayoutType;
	public String mAction;
	public String mEmailSubject;
	public ArrayList<FormElementPojo> formElementPojoList;
}
