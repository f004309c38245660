package com.elnobex.app.modules.smartphone.form.events;

/**
 * The camera returned an image for the field whose request code is mFieldIndex.
 */
public class OnImageLoaded {

	public int mFieldIndex;
	public String mImageRef;
	public String mId;

	public OnImageLoaded(int requestCode, String imageRef, String id) {
		mFieldIndex = requestCode;
		mImageRef = imageRef;
		mId = id;
	}
}
