/*
 * Adapter over a list of photo URLs. getView reuses or inflates the item layout, sets the scale
 * type, paints the tint's box colour as the background and asks FilemanagerService to load the
 * photo into the module's cache. Both services are fetched on each call from the RoboGuice
 * injector of the parent's activity, so the parent must be attached.
 */
package com.elnobex.app.ui.core.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elnobex.app.R;
import com.elnobex.app.modules.BaseFragment;
import com.elnobex.app.services.FilemanagerService;
import com.elnobex.app.services.SettingsService;
import com.elnobex.app.services.theme.TintThemeParam;

import java.util.List;

import roboguice.RoboGuice;

/**
 * The photos of a page, each downloaded into the module's cache and shown on the tint's box
 * colour, cropped to fill its view or fitted inside it.
 */
public class ImageAdapter extends BaseAdapter {

	private final Context mContext;
	private final BaseFragment mParent;
	private final String mId;
	private final List<String> mPhotos;
	private final int mLayout;
	private final String mAppTint;
	private final boolean mCenterCrop;

	public ImageAdapter(Context context, BaseFragment parent, String id, List<String> photos, int layout, String tint,
			boolean centerCrop) {
		mContext = context;
		mParent = parent;
		mId = id;
		mPhotos = photos;
		mLayout = layout;
		mAppTint = tint;
		mCenterCrop = centerCrop;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem is never reached for it.
		return mPhotos == null ? 0 : mPhotos.size();
	}

	@Override
	public String getItem(int position) {
		return mPhotos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is; the layout must contain a view with the id image.
		View item = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(mLayout, parent, false);
		ImageView image = (ImageView) item.findViewById(R.id.image);
		// CENTER_CROP fills the view and crops the overflow; FIT_CENTER shows the whole photo and
		// leaves the background visible around it.
		image.setScaleType(mCenterCrop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
		// The box colour shows wherever the photo does not cover the view, and before the photo
		// loads.
		image.setBackgroundColor(RoboGuice.getInjector(mParent.getActivity()).getInstance(SettingsService.class)
				.getTintValue(mAppTint, TintThemeParam.BOX_COLOR));
		// The module id names the cache folder that the file is kept in.
		RoboGuice.getInjector(mParent.getActivity()).getInstance(FilemanagerService.class)
				.loadImage(mId, getItem(position), image);
		return item;
	}
}
