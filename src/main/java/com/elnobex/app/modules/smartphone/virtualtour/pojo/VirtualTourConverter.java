/*
 * Turns the "tours" list of a module's data into a TourListPojo with one TourPojo per entry, in
 * order, copying the id, title, subtitle, latitude and panorama id.
 */
package com.elnobex.app.modules.smartphone.virtualtour.pojo;

import java.util.HashMap;
import java.util.List;

public class VirtualTourConverter {

	/**
	 * Reads the module's "tours".
	 */
	@SuppressWarnings("unchecked")
	public static TourListPojo fromJsonToPojo(HashMap<String, Object> data) {
		TourListPojo list = new TourListPojo();
		for (HashMap<String, Object> tour : (List<HashMap<String, Object>>) data.get("tours")) {
			TourPojo pojo = new TourPojo();
			pojo.id = (String) tour.get("id");
			pojo.title = (String) tour.get("title");
			pojo.subtitle = (String) tour.get("subtitle");
			// The latitude may arrive as a number or a string; String.valueOf turns 45.5 into
			// "45.5", and a missing value stays null.
			pojo.latitude = tour.get("latitude") != null ? String.valueOf(tour.get("latitude")) : null;
			pojo.panoramaid = (String) tour.get("panoramaid");
			list.items.add(pojo);
		}
		return list;
	}
}
