package com.elnobex.app.ui.core.library.adapter.pojo;

/**
 * One row of a list page.
 */
public class ListPojo {
	public String id;
	public String title;
	public String subtitle;
	public String description;
	public String image;
}
