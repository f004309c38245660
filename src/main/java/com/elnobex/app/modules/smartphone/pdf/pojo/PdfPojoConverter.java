package com.elnobex.app.modules.smartphone.pdf.pojo;

import java.util.HashMap;
import java.util.List;

public class PdfPojoConverter {

	/**
	 * Reads a node as a category ("children") or a file ("pages"); children holds the node's list
	 * under that key.
	 */
	@SuppressWarnings("unchecked")
	public static PdfListPojo fromJsonToPojo(HashMap<String, Object> node, String type) {
		PdfListPojo pojo = new PdfListPojo();
		pojo.type = type;
		pojo.title = (String) node.get("title");
		pojo.subtitle = (String) node.get("subtitle");
		pojo.timestamp = node.get("timestamp") != null ? String.valueOf(node.get("timestamp")) : null;
		pojo.fileUrl = (String) node.get("fileUrl");
		pojo.children = (List<HashMap<String, Object>>) node.get(type);
		return pojo;
	}
}
