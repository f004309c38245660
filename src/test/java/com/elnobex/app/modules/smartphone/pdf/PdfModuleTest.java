/*
 * Robolectric tests for PdfModule's navigation from categories to files to the reader, for its
 * list rows, for the download action and for the cache of page images. open() starts an activity
 * and shows the module. page() finds the child fragment tagged with module.currentPage, and list()
 * and row() read from it, so they always refer to the page that is current at the time of the
 * call. back(id) clicks an actionbar button and idles, and navigation is checked through the
 * currentPage tags and the actionbar title.
 */
package com.elnobex.app.modules.smartphone.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnobex.app.AppTest;
import com.elnobex.app.MainActivity;
import com.elnobex.app.R;
import com.elnobex.app.modules.smartphone.pdf.pages.ReaderPage;
import com.elnobex.app.services.FilemanagerService;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class PdfModuleTest {

    MainActivity activity;
    PdfModule module;

    void open() {
        activity = AppTest.start();
        module = AppTest.open(activity, PdfModule.class);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment page() {
        return module.getChildFragmentManager().findFragmentByTag(module.currentPage);
    }

    ListView list() {
        return (ListView) page().getView().findViewById(R.id.list);
    }

    /**
     * Asks the adapter for a new row with a null convertView, so the row is built outside the list
     * and never attached or laid out.
     */
    View row(int position) {
        return list().getAdapter().getView(position, null, list());
    }

    /**
     * Idling after the click lets the posted fragment transaction finish before the test checks
     * currentPage.
     */
    void back(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    String title() {
        return ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString();
    }

    @Test
    public void firstLevelRowsShowTheirValues() {
        open();
        // The first level holds a category (row 0), a file with full metadata (row 1) and a file
        // with no subtitle or date (row 2).
        assertEquals(3, list().getCount());
        View category = row(0);
        assertEquals("Listini", ((TextView) category.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, category.findViewById(R.id.date).getVisibility());
        assertEquals(View.GONE, category.findViewById(R.id.pdf_download_label).getVisibility());

        View file = row(1);
        assertEquals("Tutti i prodotti", ((TextView) file.findViewById(R.id.subtitle)).getText().toString());
        // The expected text formats the timestamp with the default locale and time zone, so it
        // matches however the JVM is set up.
        assertEquals(new SimpleDateFormat("dd MMMM yyyy").format(new Date(1772323200000L)),
                ((TextView) file.findViewById(R.id.date)).getText().toString());
        assertEquals(View.VISIBLE, file.findViewById(R.id.pdf_download_label).getVisibility());
        assertEquals(View.VISIBLE, file.findViewById(R.id.thumbnail).getVisibility());

        View bare = row(2);
        assertEquals(View.GONE, bare.findViewById(R.id.subtitle).getVisibility());
        assertEquals(View.GONE, bare.findViewById(R.id.date).getVisibility());
    }

    @Test
    public void categoryOpensTheSecondLevelAndBackReturns() {
        open();
        // Opening a category shows its files under the tag "list_files_4" with the category name
        // as title, and back restores "Documenti".
        shadowOf(list()).performItemClick(0);
        idle();
        assertEquals("list_files_4", module.currentPage);
        assertEquals(2, list().getCount());
        assertEquals("Listini", title());
        back(R.id.back_button);
        assertEquals("list_categories_4", module.currentPage);
        assertEquals("Documenti", title());
    }

    @Test
    public void readerZoomsAndBackGoesToTheLevelThatOpenedIt() {
        open();
        shadowOf(list()).performItemClick(0);
        idle();
        // The second click opens the first file of the category in the reader, and the back-back
        // button is shown because the reader was reached through the file list.
        shadowOf(list()).performItemClick(0);
        idle();
        ReaderPage reader = (ReaderPage) page();
        ViewGroup pages = (ViewGroup) reader.getView().findViewById(R.id.reader_pages);
        assertEquals(2, pages.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back_back_button).getVisibility());

        // Tapping a page opens the zoom view. The first back only closes it and stays on
        // "detail_4", and the second back returns to the file list.
        pages.getChildAt(1).performClick();
        View zoom = reader.getView().findViewById(R.id.reader_zoom);
        assertEquals(View.VISIBLE, zoom.getVisibility());
        back(R.id.back_button);
        assertEquals(View.GONE, zoom.getVisibility());
        assertEquals("detail_4", module.currentPage);
        back(R.id.back_button);
        assertEquals("list_files_4", module.currentPage);

        shadowOf(list()).performItemClick(0);
        idle();
        // Back-back skips the file list and returns straight to the categories.
        back(R.id.back_back_button);
        assertEquals("list_categories_4", module.currentPage);

        shadowOf(list()).performItemClick(1);
        idle();
        // A file opened straight from the categories reuses the same ReaderPage instance, so the
        // pages view captured earlier now holds three children, and with back-back hidden a single
        // back returns to the categories.
        assertSame(reader, page());
        assertEquals(3, pages.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.back_back_button).getVisibility());
        back(R.id.back_button);
        assertEquals("list_categories_4", module.currentPage);
    }

    @Test
    public void downloadLabelOpensTheFileUrl() {
        open();
        View file = row(1);
        file.findViewById(R.id.download_wrapper).performClick();
        // The download starts a chooser whose EXTRA_INTENT carries the file URL, and a log line
        // records the file and module names.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.example.com/pdf/catalogo.pdf", view.getDataString());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("download_pdf | Catalogo | documenti")));

        // The bare file has nothing to download, so a click starts no activity.
        row(2).findViewById(R.id.download_wrapper).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a category drawn in the recycled file row, which lays out its views again
        boolean[] laidOut = {false};
        // The listener records any global layout of the recycled thumbnail when row 1's view is
        // reused to draw the category.
        file.findViewById(R.id.thumbnail).getViewTreeObserver().addOnGlobalLayoutListener(() -> laidOut[0] = true);
        View category = list().getAdapter().getView(0, file, list());
        assertTrue(laidOut[0]);
        assertEquals(View.GONE, category.findViewById(R.id.pdf_download_label).getVisibility());
        category.findViewById(R.id.download_wrapper).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void downloadedPagesAreCachedUntilTheActionbarChanges() throws Exception {
        // Writes a 20x30 PNG to the cache and points every page of node 1 at its file URI before
        // the module opens, so the reader loads the pages from local files.
        activity = AppTest.start();
        File image = new File(activity.getCacheDir(), "page.png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        List<HashMap<String, Object>> nodes = (List<HashMap<String, Object>>) AppTest.data(activity, PdfModule.class.getName()).get("nodes");
        for (HashMap<String, Object> pageData : (List<HashMap<String, Object>>) nodes.get(1).get("pages")) {
            pageData.put("image", image.toURI().toString());
        }
        module = AppTest.open(activity, PdfModule.class);
        shadowOf(list()).performItemClick(1);
        idle();
        File cache = RoboGuice.getInjector(activity).getInstance(FilemanagerService.class).getCacheDir("4");
        ImageView first = (ImageView) ((ViewGroup) page().getView().findViewById(R.id.reader_pages)).getChildAt(0);
        // Page images load asynchronously, so the loop polls up to 100 times at 20 ms until the
        // first drawable's bitmap is the written image's 30 px height.
        for (int i = 0; i < 100 && ((BitmapDrawable) first.getDrawable()).getBitmap().getHeight() != 30; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(30, ((BitmapDrawable) first.getDrawable()).getBitmap().getHeight());
        // The reader keeps one downloaded file in the module's cache directory "4", and going back
        // clears that directory.
        assertEquals(1, cache.listFiles().length);

        back(R.id.back_button);
        assertEquals(0, cache.listFiles().length);
    }
}
