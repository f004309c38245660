/*
 * Shows its elements in a ListView. onCreateView inflates the list layout, sets the adapter from
 * createAdapter and routes clicks to onItemSelected. onItemSelected passes the page id, the row
 * and its position to the parent, which must implement IListPageModule. Subclasses such as
 * PdfListPage replace only createAdapter.
 */
package com.elnobex.app.ui.core.library;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnobex.app.R;
import com.elnobex.app.modules.BaseFragment;
import com.elnobex.app.services.theme.TintThemeParam;
import com.elnobex.app.ui.core.library.adapter.pojo.ListPojo;
import com.elnobex.app.ui.core.library.interfaces.IListPageModule;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of rows with title and subtitle; picking one tells the module.
 */
public class ListPage extends BasePage {

	/**
	 * Starts empty, so a page created before setElements shows no rows.
	 */
	protected List<? extends ListPojo> mElements = new ArrayList<ListPojo>();

	protected ListView mList;

	/**
	 * Handed to the module with each picked row.
	 */
	protected String mPageId;

	public ListPage(BaseFragment parent) {
		super(parent);
	}

	/**
	 * Call this before onCreateView: the adapter is built from a copy, but clicks read mElements
	 * when they happen, so a later call makes positions point into the new list.
	 */
	public void setElements(List<? extends ListPojo> elements) {
		mElements = elements;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View page = inflatePage(inflater, container, R.layout.library_list_page);
		mList = (ListView) page.findViewById(R.id.list);
		mList.setAdapter(createAdapter(page.getContext()));
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The position indexes mElements, which matches the row only while the list and
				// the adapter's copy share the same order.
				onItemSelected(mElements.get(position), position);
			}
		});
		return page;
	}

	/**
	 * Rows with title and subtitle in the tint's colours.
	 */
	protected ListAdapter createAdapter(Context context) {
		// ArrayAdapter fills the title view with the item's toString, so getView overwrites it
		// with item.title.
		return new ArrayAdapter<ListPojo>(context, R.layout.library_list_item, R.id.title,
				new ArrayList<ListPojo>(mElements)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				ListPojo item = getItem(position);
				TextView title = (TextView) row.findViewById(R.id.title);
				TextView subtitle = (TextView) row.findViewById(R.id.subtitle);
				title.setText(item.title);
				// The colours are looked up from the settings for every row drawn.
				title.setTextColor(mSettings.getTintValue(mAppTint, TintThemeParam.TEXT_COLOR));
				subtitle.setText(item.subtitle);
				subtitle.setTextColor(mSettings.getTintValue(mAppTint, TintThemeParam.SECONDARY_TEXT_COLOR));
				// A null or empty subtitle is set GONE, so its row does not keep a blank line.
				subtitle.setVisibility(item.subtitle != null && item.subtitle.length() > 0 ? View.VISIBLE : View.GONE);
				return row;
			}
		};
	}

	/**
	 * The parent must implement IListPageModule, otherwise the cast throws ClassCastException.
	 */
	protected void onItemSelected(ListPojo item, int position) {
		((IListPageModule) mParent).onItemSelected(mPageId, item, position);
	}
}
