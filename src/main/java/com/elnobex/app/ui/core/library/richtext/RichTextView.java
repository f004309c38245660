/*
 * A WebView that shows an HTML string passed to setText, loaded as UTF-8 text/html with no base
 * URL.
 */
package com.elnobex.app.ui.core.library.richtext;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Shows a text written in HTML.
 */
public class RichTextView extends WebView {

	public RichTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setText(String html) {
		loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
}
