package com.elnobex.app.modules.smartphone.panorama;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A web view set up to show a panorama, which it can zoom and pan.
 */
@SuppressLint("SetJavaScriptEnabled")
public class PanoramaWebView extends WebView {

	public PanoramaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setUseWideViewPort(true);
	}

	public void setPanorama(String url) {
		loadUrl(url);
	}
}
