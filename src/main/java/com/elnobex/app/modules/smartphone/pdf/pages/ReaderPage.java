package com.elnobex.app.modules.smartphone.pdf.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnobex.app.R;
import com.elnobex.app.modules.BaseFragment;
import com.elnobex.app.ui.core.library.BasePage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the pages of a file, each an image downloaded into the module's cache; a tapped page
 * opens zoomed.
 */
public class ReaderPage extends BasePage {

	private List<HashMap<String, Object>> mPages = new ArrayList<HashMap<String, Object>>();
	private String mModuleId;
	private LinearLayout mPagesLayout;
	private ImageView mZoom;

	public ReaderPage(BaseFragment parent) {
		super(parent);
	}

	/**
	 * The file's pages, each with the URL of its image under "image".
	 */
	public void setElements(List<HashMap<String, Object>> pages, String moduleId) {
		mPages = pages;
		mModuleId = moduleId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View page = inflatePage(inflater, container, R.layout.module_pdf_reader);
		mPagesLayout = (LinearLayout) page.findViewById(R.id.reader_pages);
		mZoom = (ImageView) page.findViewById(R.id.reader_zoom);
		mZoom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeZoom();
			}
		});
		updateUI();
		return page;
	}

	/**
	 * Shows the pages of the file set last, closing any zoomed page.
	 */
	public void updateUI() {
		if (mPagesLayout == null) {
			return;
		}
		closeZoom();
		mPagesLayout.removeAllViews();
		for (HashMap<String, Object> pageData : mPages) {
			final ImageView image = (ImageView) LayoutInflater.from(mPagesLayout.getContext())
					.inflate(R.layout.module_pdf_reader_page, mPagesLayout, false);
			image.setImageResource(R.drawable.img_copy);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mZoom.setImageDrawable(image.getDrawable());
					mZoom.setVisibility(View.VISIBLE);
				}
			});
			mPagesLayout.addView(image);
			mFileManager.loadImage(mModuleId, (String) pageData.get("image"), image);
		}
	}

	/**
	 * Closes the zoomed page; false when none was open.
	 */
	public boolean closeZoom() {
		if (mZoom == null || mZoom.getVisibility() != View.VISIBLE) {
			return false;
		}
		mZoom.setVisibility(View.GONE);
		return true;
	}
}
