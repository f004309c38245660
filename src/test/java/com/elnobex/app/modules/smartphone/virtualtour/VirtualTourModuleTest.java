/*
 * Checks navigation in the virtual tour module. The list page shows the tours, tapping one swaps
 * in a detail page whose web view loads the bundled tour page, and back returns to the list. The
 * page helper reads the child fragment tagged with module.currentPage, and loaded reads the last
 * URL that page's web view loaded.
 */
package com.elnobex.app.modules.smartphone.virtualtour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ListView;

import com.elnobex.app.AppTest;
import com.elnobex.app.MainActivity;
import com.elnobex.app.R;
import com.elnobex.app.modules.smartphone.virtualtour.page.TourDetailPage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VirtualTourModuleTest {

    static Fragment page(VirtualTourModule module) {
        return module.getChildFragmentManager().findFragmentByTag(module.currentPage);
    }

    static String loaded(Fragment page) {
        return shadowOf((WebView) page.getView().findViewById(R.id.tourcontainer)).getLastLoadedUrl();
    }

    @Test
    public void listOpensToursAndReusesTheDetailPage() throws Exception {
        MainActivity activity = AppTest.start();
        VirtualTourModule module = AppTest.open(activity, VirtualTourModule.class);
        ListView list = (ListView) page(module).getView().findViewById(R.id.list);
        assertEquals(3, list.getCount());

        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment detail = page(module);
        assertTrue(detail instanceof TourDetailPage);
        // The tour is chosen by the hash after index.html, so both tours load the same HTML asset.
        assertEquals("file:///android_asset/virtualtour/index.html#chiostro", loaded(detail));

        activity.findViewById(R.id.back_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame shows that the list view survives back and is not inflated again.
        assertSame(list, page(module).getView().findViewById(R.id.list));

        shadowOf(list).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The same detail fragment is reused for the second tour, and only its loaded URL changes.
        assertSame(detail, page(module));
        assertEquals("file:///android_asset/virtualtour/index.html#giardino", loaded(detail));
        assertNotNull(activity.getAssets().open("virtualtour/index.html"));
        assertNotNull(activity.getAssets().open("virtualtour/panoramas/giardino.png"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSingleTourOpensDirectly() {
        MainActivity activity = AppTest.start();
        List<Object> tours = (List<Object>) AppTest.data(activity, VirtualTourModule.class.getName()).get("tours");
        // Cutting the module's tour data down to its first entry before opening makes the module
        // skip the list and show that tour at once.
        tours.subList(1, tours.size()).clear();
        VirtualTourModule module = AppTest.open(activity, VirtualTourModule.class);
        assertTrue(page(module) instanceof TourDetailPage);
        assertEquals("file:///android_asset/virtualtour/index.html#piazza", loaded(page(module)));
    }
}
