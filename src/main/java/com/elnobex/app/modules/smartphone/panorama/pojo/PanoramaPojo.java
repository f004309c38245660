package com.elnobex.app.modules.smartphone.panorama.pojo;

import com.elnobex.app.ui.core.library.adapter.pojo.ListPojo;

/**
 * A panorama and the URL of its image.
 */
public class PanoramaPojo extends ListPojo {
	public String url;
}
