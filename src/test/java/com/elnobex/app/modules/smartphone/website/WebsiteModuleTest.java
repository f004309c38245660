/*
 * Tests the website module's web view in the started activity: which URL it loads online and
 * offline, how the back and forward icons follow history, and when the progress overlay shows. No
 * page is really loaded. The tests call the view's WebViewClient and WebChromeClient callbacks by
 * hand through the shadow, with loaded standing in for a finished page.
 */
package com.elnobex.app.modules.smartphone.website;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import com.elnobex.app.AppTest;
import com.elnobex.app.MainActivity;
import com.elnobex.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebsiteModuleTest {

    @Test
    public void connectedLoadsTheModuleUrl() {
        MainActivity activity = AppTest.start();
        WebView web = (WebView) activity.findViewById(R.id.websiteView);
        assertEquals("https://www.example.com/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void offlineLoadsTheShippedOfflinePage() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the module load its offline asset.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = AppTest.start();
        WebView web = (WebView) activity.findViewById(R.id.websiteView);
        assertEquals("file:///android_asset/seat/offline.html", shadowOf(web).getLastLoadedUrl());
        assertNotNull(activity.getAssets().open("seat/offline.html"));
    }

    @Test
    public void backAndForwardFollowTheHistoryAndDimTheirIcons() {
        MainActivity activity = AppTest.start();
        WebView web = (WebView) activity.findViewById(R.id.websiteView);
        ShadowWebView shadow = shadowOf(web);
        View back = activity.findViewById(R.id.navigate_back_button_icon);
        View forward = activity.findViewById(R.id.navigate_forward_button_icon);
        assertNotNull(activity.findViewById(R.id.drawer_button));

        // After the first page there is no history in either direction, so both icons sit at half
        // opacity.
        loaded(web, true);
        assertEquals(0.5f, back.getAlpha(), 0f);
        assertEquals(0.5f, forward.getAlpha(), 0f);

        // Returning true means the module handles the link itself by loading it into the same
        // view.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/page"));
        assertEquals("https://www.example.com/page", shadow.getLastLoadedUrl());
        loaded(web, true);
        assertEquals(1f, back.getAlpha(), 0f);
        assertEquals(0.5f, forward.getAlpha(), 0f);

        // Going back shows no new page, so loaded gets false; the goBack count shows that the
        // button reached the web view.
        activity.findViewById(R.id.navigate_back_button).performClick();
        loaded(web, false);
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(0.5f, back.getAlpha(), 0f);
        assertEquals(1f, forward.getAlpha(), 0f);

        activity.findViewById(R.id.navigate_forward_button).performClick();
        loaded(web, false);
        assertEquals(1f, back.getAlpha(), 0f);
        assertEquals(0.5f, forward.getAlpha(), 0f);
    }

    /** Plays the browser engine's part: a new page is in the history and finished loading. */
    private static void loaded(WebView web, boolean newPage) {
        if (newPage) {
            // Only a new page adds a history entry, so back and forward steps add nothing for a
            // page already in the history.
            shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        }
        // The icon opacities are checked only after this callback, so each step ends with it,
        // passing the URL the view last loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void progressOverlayShowsUpTo80() {
        MainActivity activity = AppTest.start();
        WebView web = (WebView) activity.findViewById(R.id.websiteView);
        View progress = activity.findViewById(R.id.module_web_progress);
        // 80 still shows the overlay; 81 hides it.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 80);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 81);
        assertEquals(View.GONE, progress.getVisibility());
    }
}
