/*
 * Reads assets/application.json on the first getAppConfiguration call and returns the same cached
 * ApplicationPojo after that. Jackson parses the file into a map, and the code copies out the
 * styles, the privacy check and the raw modules list. The method is synchronized, so concurrent
 * first calls parse the file only once.
 */
package com.elnobex.app.services;

import android.app.Application;

import com.elnobex.app.services.system.ApplicationPojo;
import com.elnobex.app.services.system.CheckPrivacyPojo;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the app configuration from assets/application.json once.
 */
@Singleton
public class ApplicationService {

	private static final String CONFIGURATION_FILE = "application.json";

	@Inject
	protected Application mApplication;

	private ApplicationPojo mConfiguration;

	@SuppressWarnings("unchecked")
	public synchronized ApplicationPojo getAppConfiguration() {
		// Only the first successful call reads the file; every later call returns the object
		// cached here.
		if (mConfiguration == null) {
			HashMap<String, Object> json;
			try {
				InputStream in = mApplication.getAssets().open(CONFIGURATION_FILE);
				try {
					json = new ObjectMapper().readValue(in, HashMap.class);
				} finally {
					// Closing in finally releases the asset stream even when parsing fails.
					in.close();
				}
			} catch (IOException e) {
				// A missing or unparsable file fails with IllegalStateException, and
				// mConfiguration stays null, so the next call tries again.
				throw new IllegalStateException("Cannot read " + CONFIGURATION_FILE, e);
			}
			ApplicationPojo pojo = new ApplicationPojo();
			HashMap<String, Object> styles = (HashMap<String, Object>) json.get("styles");
			// With no "styles", tint and color stay null, and TintTheme treats a null tint as
			// dark.
			if (styles != null) {
				pojo.styles.tint = (String) styles.get("tint");
				pojo.styles.color = (String) styles.get("color");
			}
			HashMap<String, Object> privacy = (HashMap<String, Object>) json.get("checkPrivacy");
			if (privacy != null) {
				// The check is enabled only when the JSON holds true; with no "checkPrivacy", the
				// field stays null.
				pojo.checkPrivacy = new CheckPrivacyPojo(Boolean.TRUE.equals(privacy.get("enabled")), (String) privacy.get("text"));
			}
			pojo.modules = (ArrayList<HashMap<String, Object>>) json.get("modules");
			mConfiguration = pojo;
		}
		return mConfiguration;
	}
}
