package com.elnobex.app.modules.smartphone.pdf.pojo;

import com.elnobex.app.ui.core.library.adapter.pojo.ListPojo;

import java.util.HashMap;
import java.util.List;

/**
 * A category ("children": children are its rows) or a file ("pages": children are its pages).
 */
public class PdfListPojo extends ListPojo {
	public String type;
	public String timestamp;
	public String fileUrl;
	public List<HashMap<String, Object>> children;
}
