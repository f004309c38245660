/*
 * The tours read by VirtualTourConverter, kept in the order of the data.
 */
package com.elnobex.app.modules.smartphone.virtualtour.pojo;

import java.util.ArrayList;

public class TourListPojo {
	public ArrayList<TourPojo> items = new ArrayList<TourPojo>();
}
