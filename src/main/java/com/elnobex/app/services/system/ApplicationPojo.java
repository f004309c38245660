package com.elnobex.app.services.system;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app configuration read from assets/application.json.
 */
public class ApplicationPojo {

	public StylesPojo styles = new StylesPojo();

	public CheckPrivacyPojo checkPrivacy;

	/**
	 * One entry per module: id, class, title, alias and data.
	 */
	public ArrayList<HashMap<String, Object>> modules;

	public static class StylesPojo {
		public String tint;
		public String color;
	}
}
