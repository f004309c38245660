/*
 * Copies one page entry from a parsed JSON map into a new PagesListPojo, renaming keys, for
 * example "identifier" to id and "thumbnail" to image.
 */
package com.elnobex.app.modules.smartphone.pages.pojo;

import java.util.ArrayList;
import java.util.HashMap;

public class PagesConverter {

	public static PagesListPojo fromJsonToPojo(final HashMap<String, Object> item) {
		final PagesListPojo pagesPojo = new PagesListPojo();
		
		pagesPojo.id = (String) item.get("identifier");
		pagesPojo.title = (String) item.get("title");
		pagesPojo.subtitle = (String) item.get("subtitle");
		pagesPojo.description = (String) item.get("description");
		pagesPojo.image = (String) item.get("thumbnail");
		// This generic cast is unchecked, so the list's element types are not verified here.
		pagesPojo.images = (ArrayList<HashMap<String,Object>>) item.get("imageList");

		return pagesPojo;
	}
}
