package com.elnobex.app.services;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import roboguice.util.Ln;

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

	/**
	 * Shows the image, read from the module's cache or downloaded there, off the UI thread. It
	 * starts once the page change is done, since a module may empty its cache when it sets its
	 * action bar.
	 */
	public void loadImage(String moduleId, final String url, final ImageView image) {
		final File file = new File(getCacheDir(moduleId), "page_" + Integer.toHexString(url.hashCode()));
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
					Ln.w(e, "Cannot load image " + url);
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
