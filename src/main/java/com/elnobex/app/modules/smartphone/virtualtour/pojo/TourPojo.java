package com.elnobex.app.modules.smartphone.virtualtour.pojo;

import com.elnobex.app.ui.core.library.adapter.pojo.ListPojo;

/**
 * A tour: where it is and the panorama that the tour page shows.
 */
public class TourPojo extends ListPojo {
	public String latitude;
	public String panoramaid;
}
