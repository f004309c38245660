package com.elnobex.app.ui.core.library.interfaces;

import com.elnobex.app.ui.core.library.adapter.pojo.ListPojo;

/**
 * A module that shows list pages and is told which row was picked.
 */
public interface IListPageModule {
	void onItemSelected(String pageId, ListPojo item, int position);
}
