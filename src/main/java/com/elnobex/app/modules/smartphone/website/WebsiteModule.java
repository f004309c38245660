/*
 * Shows a configured website in a WebView, with a progress overlay and back and forward buttons in
 * the action bar. onCreateView inflates the layout and configures the WebView. onSettingsLoaded
 * reads "url" from the settings' "data" map and loads it, or loads a bundled offline page when
 * CheckConnection reports no connection. The WebViewClient keeps every link inside the same
 * WebView, and after each finished page setupButtons dims the icons for directions with no
 * history. setupActionbar installs a custom bar whose drawer, back and forward buttons act on the
 * shared mWebView.
 */
package com.elnobex.app.modules.smartphone.website;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.elnobex.app.R;
import com.elnobex.app.modules.smartphone.BaseSmartphoneFragment;
import com.elnobex.app.services.events.OpenDrawerEvent;
import com.elnobex.app.services.events.actionbar.ChangeActionbarLayout;
import com.elnobex.app.utils.CheckConnection;

import java.util.HashMap;
import java.util.Map;

import roboguice.util.Ln;

@SuppressLint("SetJavaScriptEnabled")
public class WebsiteModule extends BaseSmartphoneFragment {
	
	private static final String NOCONNECTION_HTML = "file:///android_asset/seat/offline.html";
	protected View mModuleview;
	protected WebView mWebView;
	protected View mProgressView;
	
	public WebsiteModule(HashMap<String, Object> module) {
		super(module);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LayoutInflater localInflater;
		
		if (container != null) {
			localInflater = loadSettings(inflater, container.getContext());
		} else {
			localInflater = inflater;
		}
		mModuleview = localInflater.inflate(R.layout.module_website, container, false);
		
		mWebView = (WebView) mModuleview.findViewById(R.id.websiteView);
		mProgressView = mModuleview.findViewById(R.id.module_web_progress);
		// An alpha of 80 out of 255 leaves the overlay background mostly transparent.
		mProgressView.getBackground().setAlpha(80);
		
		// This plain chrome client is replaced by the one set further down, because a WebView
		// holds only one WebChromeClient at a time.
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setFocusable(true);
		mWebView.setFocusableInTouchMode(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		mWebView.setWebViewClient(new WebViewClient() {
			// Loading the URL in the same view and returning true keeps navigation inside this
			// WebView instead of handing the link to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				
				return true;
			}

            public void onPageFinished(WebView view, String url)
            {
                // Refreshes the icon dimming after each page finishes, when canGoBack and
                // canGoForward reflect the new history.
                setupButtons(getActivity());
                super.onPageFinished(view, url);
            }
		});
		
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				// The overlay hides once progress passes 80. A progress of 81 hides it, while 80
				// still shows it.
				if (progress > 80) {
					mProgressView.setVisibility(View.GONE);
				} else {
					mProgressView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		return mModuleview;
	}
	
	@Override
	protected void onSettingsLoaded(HashMap<String, Object> settings) {
		logEvent(mAlias, "apertura " + mAlias, mAlias);
		
		HashMap<String, Object> data = (HashMap<String, Object>) settings.get("data");
		String url = (String) data.get("url");
		Ln.d("Load Website at url:" + url);
		// Connectivity is checked once, when the settings arrive. setupButtons runs on both paths,
		// so with no history yet both icons start at 0.5 alpha.
		boolean isConnected = CheckConnection.check(mWebView.getContext());
		
		if (isConnected) {
            setupButtons(getActivity());
			mWebView.loadUrl(url);
		} else {
            setupButtons(getActivity());
			mWebView.loadUrl(NOCONNECTION_HTML);
		}
	}
	
	@Override
	public void setupActionbar() {
		// Keys are view ids from R.layout.actionbar_website; ChangeActionbarLayout carries the
		// title, that layout and these listeners.
		Map<Integer, View.OnClickListener> actions = new HashMap<Integer, View.OnClickListener>();
		
		actions.put(R.id.drawer_button, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mEventManager.fire(new OpenDrawerEvent());
			}
		});

        actions.put(R.id.navigate_back_button, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check covers taps that arrive before onCreateView has created mWebView;
                // with no history, a tap does nothing.
                if(mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }

        });

        actions.put(R.id.navigate_forward_button, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mWebView != null && mWebView.canGoForward()) {
                    mWebView.goForward();
                }
            }

        });

		mEventManager.fire(new ChangeActionbarLayout(mTitle, R.layout.actionbar_website, actions));
	}

    /**
     * Full alpha marks a direction that can be used and 0.5 one that cannot. A null activity skips
     * everything, a missing icon is skipped, and a null mWebView counts as having no history.
     */
    private void setupButtons(Activity activity)
    {
        if(activity != null)
        {
            ImageView backButton = (ImageView) activity.findViewById(R.id.navigate_back_button_icon);
            ImageView forwardButton = (ImageView) activity.findViewById(R.id.navigate_forward_button_icon);

            if(backButton != null) {
                if (mWebView != null && mWebView.canGoBack()) {
                    backButton.setAlpha(1f);
                } else {
                    backButton.setAlpha(0.5f);
                }
            }

            if(forwardButton != null) {
                if (mWebView != null && mWebView.canGoForward()) {
                    forwardButton.setAlpha(1f);
                } else {
                    forwardButton.setAlpha(0.5f);
                }
            }
        }
    }
}
