package com.elnobex.app.modules.smartphone.pdf;

/**
 * A module told when the user downloads one of its files.
 */
public interface IPdfPageModule {
	void onItemDownload(String pdfName);
}
