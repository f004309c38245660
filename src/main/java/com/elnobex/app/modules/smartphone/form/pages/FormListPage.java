package com.elnobex.app.modules.smartphone.form.pages;

import com.elnobex.app.modules.smartphone.form.FormModule;
import com.elnobex.app.modules.smartphone.form.pojo.FormPojo;
import com.elnobex.app.ui.core.library.ListPage;
import com.elnobex.app.ui.core.library.adapter.pojo.ListPojo;

/**
 * The list of a module's forms, by title; picking one opens it.
 */
public class FormListPage extends ListPage {

	public FormListPage(FormModule module, String id) {
		super(module);
		mPageId = id;
	}

	@Override
	protected void onItemSelected(ListPojo item, int position) {
		((FormModule) mParent).onItemSelected(mPageId, (FormPojo) item, position);
	}
}
