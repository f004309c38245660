/*
 * A ListPage whose rows are drawn by PdfListAdapter, with the item layout given at construction,
 * the tint's text colour, the app colour and a dark arrow image. The id passed to the constructor
 * becomes the page id that ListPage hands to the module with each picked row.
 */
package com.elnobex.app.modules.smartphone.pdf.pages;

import android.content.Context;
import android.widget.ListAdapter;

import com.elnobex.app.R;
import com.elnobex.app.modules.BaseFragment;
import com.elnobex.app.modules.smartphone.pdf.adapters.PdfListAdapter;
import com.elnobex.app.services.theme.TintThemeParam;
import com.elnobex.app.ui.core.library.ListPage;
import com.elnobex.app.ui.core.library.adapter.pojo.ListPojo;

import java.util.ArrayList;

/**
 * A list of PDF categories and files, drawn by PdfListAdapter.
 */
public class PdfListPage<M extends BaseFragment, T extends ListPojo> extends ListPage {

	private final int mItemLayout;

	public PdfListPage(M module, String id, int itemLayout) {
		super(module);
		mPageId = id;
		mItemLayout = itemLayout;
	}

	@Override
	protected ListAdapter createAdapter(Context context) {
		// The adapter gets its own ArrayList built from mElements, so a later setElements does not
		// change the rows already shown.
		return new PdfListAdapter<T>(context, mSettings.getTintValue(mAppTint, TintThemeParam.TEXT_COLOR),
				mAppColor, mItemLayout, new ArrayList<ListPojo>(mElements), mParent, R.drawable.img_arrowlist_dark);
	}
}
