package com.elnobex.app.modules.smartphone.pages.pojo;

import com.elnobex.app.ui.core.library.adapter.pojo.ListPojo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A page with its images, each with its "url".
 */
public class PagesListPojo extends ListPojo {
	public ArrayList<HashMap<String, Object>> images;
}
