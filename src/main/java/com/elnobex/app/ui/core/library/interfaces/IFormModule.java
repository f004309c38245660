package com.elnobex.app.ui.core.library.interfaces;

import com.elnobex.app.modules.smartphone.form.events.OnButtonSendClickedEvent;
import com.elnobex.app.modules.smartphone.form.events.OnChangePageClickedEvent;
import com.elnobex.app.modules.smartphone.form.pages.ListOptionsPage;

/**
 * What the form pages and fields ask of the module that shows them.
 */
public interface IFormModule {
	void setCurrentPage(int page);

	void onChangePage(OnChangePageClickedEvent event);

	void onButtonSendClicked(OnButtonSendClickedEvent event, int pageNumber);

	void onSelectCallback();

	void pushListPage(ListOptionsPage listOptionsPage, String listTitle, boolean addToCached);

	void showFileChooser(int fieldIndex);
}
