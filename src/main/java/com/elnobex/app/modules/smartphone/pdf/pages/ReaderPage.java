package com.elnobex.app.modules.smartphone.pdf.pages;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnobex.app.R;
import com.elnobex.app.modules.BaseFragment;
import com.elnobex.app.services.theme.TintThemeParam;
import com.elnobex.app.ui.core.library.BasePage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.util.Ln;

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
		LayoutInflater localInflater = container != null ? loadSettings(inflater, container.getContext()) : inflater;
		View page = localInflater.inflate(R.layout.module_pdf_reader, container, false);
		page.setBackgroundColor(mSettings.getTintValue(mAppTint, TintThemeParam.BACKGROUND_COLOR));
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
			loadImage((String) pageData.get("image"), image);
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

	/**
	 * Reads the image from the module's cache, or downloads it there, off the UI thread. It starts
	 * once the page change is done, since the module empties its cache when it sets its action bar.
	 */
	private void loadImage(final String url, final ImageView image) {
		final File file = new File(mFileManager.getCacheDir(mModuleId), "page_" + Integer.toHexString(url.hashCode()));
		final Thread loader = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] bytes;
					if (file.exists()) {
						bytes = read(new FileInputStream(file));
					} else {
						bytes = read(new URL(url).openStream());
						FileOutputStream out = new FileOutputStream(file);
						out.write(bytes);
						out.close();
					}
					final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					if (bitmap != null) {
						image.post(new Runnable() {
							@Override
							public void run() {
								image.setImageBitmap(bitmap);
							}
						});
					}
				} catch (IOException e) {
					Ln.w(e, "Cannot load page " + url);
				}
			}
		});
		image.post(new Runnable() {
			@Override
			public void run() {
				loader.start();
			}
		});
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
