/*
 * Shows a tappable area that picks an image and then shows it as a preview. A tap asks the module
 * parent to open a file chooser for this field's index. The result arrives later as an
 * OnImageLoaded event, which onImageLoaded accepts only when the event's id and prefixed index
 * match this element. On a match, the image reference becomes the field value and is resolved
 * through the content resolver to a file path. The decoded bitmap, scaled to 800x600, becomes the
 * area's background.
 */
package com.elnobex.app.modules.smartphone.form.views;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnobex.app.R;
import com.elnobex.app.modules.smartphone.form.FormModule;
import com.elnobex.app.modules.smartphone.form.events.OnImageLoaded;
import com.elnobex.app.modules.smartphone.form.pojo.FormElementPojo;
import com.elnobex.app.services.theme.TintThemeParam;
import com.elnobex.app.ui.core.library.interfaces.IFormModule;
import com.elnobex.app.utils.compatibility.ViewUtils;

import roboguice.event.Observes;

/**
 * Form element to pick an image and show a preview of it
 * 
 * 
 */
public class UploadFormElement extends BaseFormElement {

	private RelativeLayout	mUploadImage;
	private int				mLayout;
	private ImageView		mUploadIcon;
	private IFormModule		mModuleParent;
	/**
	 * Field index, compared against the event's index less FormModule.INDEX_PREFIX.
	 */
	private int				mFieldIndex;
	/**
	 * Identifies this form, so that events for the same field index in another form are ignored.
	 */
	private String			mId;

	public UploadFormElement(Context context, FormElementPojo field, String tint, IFormModule moduleParent, String id) {
		super(context);
		mContext = context;
		mAppTint = tint;
		mType = FormElementType.IMAGE;
		mLayout = R.layout.module_form_upload_layout;

		// init runs before mModuleParent is assigned; this works because the click listener reads
		// mModuleParent only when tapped.
		init(field);

		this.mModuleParent = moduleParent;
		this.mId = id;
		this.mFieldIndex = field.mIndex;

		setContainerPadding();

	}

	@Override
	protected void init(final FormElementPojo field) {
		mIsRequiredValue = field.required;

		RelativeLayout element = (RelativeLayout) getLocalInflater().inflate(mLayout, this, true);

		setupElement(element, field);

		mUploadImage = (RelativeLayout) element.findViewById(R.id.module_form_upload_image);
		mUploadIcon = (ImageView) element.findViewById(R.id.module_form_upload_icon);

		int background = mSettings.getTintValue(mAppTint, TintThemeParam.SECONDARY_TEXT_COLOR);

		ViewUtils.setBackgroundCompat(mUploadImage, new ColorDrawable(background));

		mUploadImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the plain field index; the matching event is expected to carry
				// INDEX_PREFIX plus that index.
				mModuleParent.showFileChooser(field.mIndex);
			}
		});
	}

	public void onImageLoaded(@Observes OnImageLoaded event) {

		// For a field index of 2, the event must carry INDEX_PREFIX + 2 and the same id as this
		// element.
		if (mId.equals(event.mId) && event.mFieldIndex == FormModule.INDEX_PREFIX + mFieldIndex) {
			mUploadIcon.setVisibility(INVISIBLE);
			// The value is set even when the image fails to decode below.
			mFieldValue = event.mImageRef;

			String imagePath = getRealPathFromURI(getContext(), mFieldValue);
			//TODO check correct size of uploaded image
			Bitmap bmp = BitmapFactory.decodeFile(imagePath);
			if (bmp != null) {
				// Scales to a fixed 800x600 whatever the source's aspect ratio; true enables
				// filtering.
				Bitmap scaleBmp = Bitmap.createScaledBitmap(bmp, 800, 600, true);
				
				mUploadImage.setBackground(new BitmapDrawable(getResources(), scaleBmp));
			}
		}
	}

	/**
	 * Queries the "_data" column for the URI and returns the first row's value;
	 * getColumnIndexOrThrow throws if that column is absent.
	 */
	public  String getRealPathFromURI(Context context, String contentUri) {
	    Cursor cursor = null;
	    try { 
	        String[] proj = { "_data" };
	        cursor = context.getContentResolver().query(Uri.parse(contentUri),  proj, null, null, null);
	        int columnIndex = cursor.getColumnIndexOrThrow("_data");
	        cursor.moveToFirst();
	        return cursor.getString(columnIndex);
	    } finally {
	        // Closing in finally releases the cursor whether the lookup returns or throws.
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	}

}
