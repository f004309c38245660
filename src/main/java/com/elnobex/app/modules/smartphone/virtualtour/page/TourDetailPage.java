/*
 * Displays one virtual tour in a WebView by loading a bundled HTML page whose URL fragment is the
 * tour's panoramaid. The constructor only stores the tour. onCreateView configures the WebView and
 * then calls updateUI. updateUI can be called again later to switch tours on the same view.
 */
package com.elnobex.app.modules.smartphone.virtualtour.page;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elnobex.app.R;
import com.elnobex.app.modules.BaseFragment;
import com.elnobex.app.modules.smartphone.virtualtour.pojo.TourPojo;
import com.elnobex.app.ui.core.library.BasePage;

@SuppressLint("SetJavaScriptEnabled")
public class TourDetailPage extends BasePage {
	
	private View mPage;
	private int mResId = R.layout.module_virtualtour;
	private WebView mTourcontainer;
	private TourPojo mPojo;
	
	public TourDetailPage(BaseFragment module, TourPojo pojo) {
		super(module);
		mPojo = pojo;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LayoutInflater localInflater;
		
		if (container != null) {
			
			localInflater = loadSettings(inflater, container.getContext());
		} else {
			localInflater = inflater;
		}
		
		mPage = localInflater.inflate(mResId, container, false);
		
		mTourcontainer = (WebView) mPage.findViewById(R.id.tourcontainer);
		mTourcontainer.getSettings().setAllowContentAccess(true);
		mTourcontainer.getSettings().setAllowFileAccess(true);
		mTourcontainer.getSettings().setJavaScriptEnabled(true);
		mTourcontainer.loadUrl("");
		updateUI(mPojo);
		return mPage;
	}
	
	public void updateUI(TourPojo item) {
		mPojo = item;
		mTourcontainer.loadUrl("");
		mTourcontainer.loadUrl("file:///android_asset/virtualtour/index.html#" + item.panoramaid);
	}
	
	/**
	 * These lifecycle overrides only delegate to BasePage.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
}
