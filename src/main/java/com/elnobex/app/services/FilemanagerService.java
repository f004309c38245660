package com.elnobex.app.services;

import android.app.Application;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;

/**
 * Keeps the files that a module's pages download in a cache folder of that module.
 */
@Singleton
public class FilemanagerService {

	@Inject
	protected Application mApplication;

	/**
	 * The module's cache folder, created when missing.
	 */
	public File getCacheDir(String moduleId) {
		File dir = new File(mApplication.getCacheDir(), moduleId);
		dir.mkdirs();
		return dir;
	}

	/**
	 * Deletes the files cached for the module.
	 */
	public void cleanCache(String moduleId) {
		File[] files = new File(mApplication.getCacheDir(), moduleId).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
