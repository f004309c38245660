package com.elnobex.app.services;

import android.app.Application;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Gives the app's texts by key; they are kept in res/values/strings.xml under the same name.
 */
@Singleton
public class MessagesService {

	@Inject
	protected Application mApplication;

	/**
	 * A key that names no string gives the key itself.
	 */
	public String getMessage(String key) {
		int id = mApplication.getResources().getIdentifier(key, "string", mApplication.getPackageName());
		return id == 0 ? key : mApplication.getString(id);
	}
}
