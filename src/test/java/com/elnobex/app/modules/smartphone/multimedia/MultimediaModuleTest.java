/*
 * Robolectric tests for the multimedia module's photo, video and panorama detail pages, and for
 * the pages JSON converter and the alert dialog theme helper. Each test calls data(alias) first,
 * which sets up a new MainActivity and returns the editable data map for that alias. The test may
 * change that map, and then it calls open(alias) to show the module and get the child fragment
 * tagged with the module's currentPage. That order is required, because open uses the activity
 * field that data sets. The map changes are made before open so that the page is built from them.
 * Assertions read views, the ShadowLog lines that start with "track ", toasts, and the shadowed
 * Canvas and WebView.
 */
package com.elnobex.app.modules.smartphone.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnobex.app.AppTest;
import com.elnobex.app.MainActivity;
import com.elnobex.app.R;
import com.elnobex.app.modules.smartphone.pages.pojo.PagesConverter;
import com.elnobex.app.modules.smartphone.pages.pojo.PagesListPojo;
import com.elnobex.app.services.SettingsService;
import com.elnobex.app.services.theme.TintThemeParam;
import com.elnobex.app.modules.smartphone.panorama.pojo.PanoramaPojo;
import com.elnobex.app.ui.core.library.PanoramaDetailPage;
import com.elnobex.app.ui.core.library.PhotoDetailPage;
import com.elnobex.app.ui.core.library.VideoDetailPage;
import com.elnobex.app.ui.core.library.utils.ConvertDimesion;
import com.elnobex.app.utils.DialogUtils;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.taptwo.android.widget.ViewFlow;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class MultimediaModuleTest {

    /**
     * The controller is kept so a test can push a configuration change onto the same activity it
     * opened the page in.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    MultimediaModule module;

    /**
     * Runs every task queued on the paused main looper, so layout passes and posted work happen
     * only after this call.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a new activity on each call, so no state is shared between tests, and returns the map
     * from AppTest.data, which tests edit in place.
     */
    HashMap<String, Object> data(String alias) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return AppTest.data(activity, alias);
    }

    /**
     * The cast assumes the alias opens a MultimediaModule, and the module's currentPage string
     * serves as the tag of the visible child page.
     */
    Fragment open(String alias) {
        module = (MultimediaModule) AppTest.open(activity, alias);
        return module.getChildFragmentManager().findFragmentByTag(module.currentPage);
    }

    /**
     * Reads the "light" tint from the injected SettingsService, so color assertions follow the
     * settings instead of fixed values.
     */
    int tint(TintThemeParam param) {
        return RoboGuice.getInjector(activity).getInstance(SettingsService.class).getTintValue("light", param);
    }

    /**
     * Keeps only the log messages that start with "track ", in log order; tests clear ShadowLog
     * first so that earlier events are not counted.
     */
    List<String> tracked() {
        return ShadowLog.getLogs().stream().map(l -> l.msg).filter(m -> m.startsWith("track ")).collect(Collectors.toList());
    }

    /**
     * Sends a horizontal gesture at y=100: a down at fromX, four moves at fifths of the distance
     * 10 ms apart, and an up at toX after 50 ms. For 250 to 20 the moves land at 204, 158, 112 and
     * 66.
     */
    static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void photoPageShowsPhotosTitleAndDescription() {
        data("galleria");
        PhotoDetailPage page = (PhotoDetailPage) open("galleria");
        View view = page.getView();
        ViewFlow flow = (ViewFlow) view.findViewById(R.id.images);
        // The last index is 2, which matches the three images that the converter test below reads
        // for the same alias.
        assertEquals(2, flow.maxPosition);

        // Draws the indicator into an off-screen 300x30 bitmap, and the shadow canvas records each
        // circle and its paint.
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 30, Bitmap.Config.ARGB_8888));
        view.findViewById(R.id.indicator).draw(canvas);
        ShadowCanvas dots = shadowOf(canvas);
        // Four circles are drawn; the first uses color #2E5E8C and the second is white.
        assertEquals(4, dots.getCirclePaintHistoryCount());
        assertEquals(Color.parseColor("#2E5E8C"), dots.getDrawnCircle(0).paint.getColor());
        assertEquals(Color.WHITE, dots.getDrawnCircle(1).paint.getColor());

        assertEquals("Il centro storico", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.titleBgColor).getVisibility());
        assertEquals(tint(TintThemeParam.OVERLAY_BACKGROUND_COLOR),
                ((ColorDrawable) view.findViewById(R.id.titleBgColor).getBackground()).getColor());
        assertEquals(View.VISIBLE, view.findViewById(R.id.descriptionWrapper).getVisibility());
        assertEquals(ConvertDimesion.dpToPx(220, activity.getResources()),
                view.findViewById(R.id.imageWrapper).getLayoutParams().height);

        // "+land" adds the landscape qualifier to the current ones, and configurationChange
        // applies it to the same activity, so the view fetched earlier is checked again for the
        // 160 dp height.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        assertEquals(ConvertDimesion.dpToPx(160, activity.getResources()),
                view.findViewById(R.id.imageWrapper).getLayoutParams().height);
    }

    @Test
    public void swipesMoveThroughThePhotosAndLogThem() {
        data("galleria");
        ViewFlow flow = (ViewFlow) open("galleria").getView().findViewById(R.id.images);
        // The log is cleared so that only tracking caused by the swipes below is counted.
        ShadowLog.clear();
        // A right-to-left swipe advances one image. The third forward swipe stays at index 2 and
        // the third backward swipe stays at 0, so only four positions are logged: 1, 2, 1, 0.
        swipe(flow, 250, 20);
        assertEquals(1, flow.mCurrentAdapterIndex);
        swipe(flow, 250, 20);
        swipe(flow, 250, 20);
        assertEquals(2, flow.mCurrentAdapterIndex);
        swipe(flow, 20, 250);
        swipe(flow, 20, 250);
        swipe(flow, 20, 250);
        assertEquals(0, flow.mCurrentAdapterIndex);
        assertEquals(4, tracked().size());
        assertEquals("track visualizzazione | 1 | galleria", tracked().get(0));
        assertEquals("track visualizzazione | 0 | galleria", tracked().get(3));
    }

    @Test
    public void photoPageWithoutDescriptionTakesThePageHeight() {
        HashMap<String, Object> data = data("galleria");
        // Without description and title, the description wrapper is GONE and the title background
        // is INVISIBLE.
        data.remove("description");
        data.remove("title");
        PhotoDetailPage page = (PhotoDetailPage) open("galleria");
        View view = page.getView();
        assertEquals(View.GONE, view.findViewById(R.id.descriptionWrapper).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.titleBgColor).getVisibility());
        // The layout pass runs only on idle, and before it the page height would be 0 and could
        // not be compared with the wrapper's height.
        idle();
        View wrapper = view.findViewById(R.id.imageWrapper);
        assertEquals(View.VISIBLE, wrapper.getVisibility());
        assertTrue(view.getHeight() > 0);
        assertEquals(view.getHeight(), wrapper.getLayoutParams().height);
    }

    @Test
    public void videoPageCuesAndLogsThePlayedVideo() {
        data("video");
        // A registered YouTube package makes the page create the player fragment; the next test
        // leaves it out and gets a toast instead.
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        shadowOf(activity.getPackageManager()).installPackage(youtube);
        VideoDetailPage page = (VideoDetailPage) open("video");
        idle();
        Fragment player = page.getChildFragmentManager().findFragmentById(R.id.videoWrapper);
        assertTrue(player instanceof YouTubePlayerSupportFragment);
        // The player view's first child is a TextView that shows "> " plus the video id, and
        // clicking it logs a play event with that id.
        TextView playerView = (TextView) ((android.view.ViewGroup) player.getView()).getChildAt(0);
        assertEquals("> dQw4w9WgXcQ", playerView.getText().toString());
        ShadowLog.clear();
        playerView.performClick();
        assertEquals("track video | play | dQw4w9WgXcQ", tracked().get(0));

        View view = page.getView();
        assertEquals(tint(TintThemeParam.OVERLAY_BACKGROUND_COLOR),
                ((ColorDrawable) view.findViewById(R.id.titleBgColor).getBackground()).getColor());
        assertEquals(View.VISIBLE, view.findViewById(R.id.titleColor).getVisibility());
    }

    @Test
    public void videoPageWithoutThePlayerAppSaysSoOutsideHomeMode() {
        // With homeMode false and no player package installed, the page shows the toast, hides the
        // title color view, clears the title background and sets the title in bold.
        data("video").put("homeMode", false);
        VideoDetailPage page = (VideoDetailPage) open("video");
        idle();
        assertEquals("Unable to start video", ShadowToast.getTextOfLatestToast());
        View view = page.getView();
        assertEquals(View.INVISIBLE, view.findViewById(R.id.titleColor).getVisibility());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) view.findViewById(R.id.titleBgColor).getBackground()).getColor());
        TextView title = (TextView) view.findViewById(R.id.title);
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
    }

    @Test
    public void panoramaPageLoadsItsElement() {
        data("panorama");
        PanoramaDetailPage page = (PanoramaDetailPage) open("panorama");
        android.webkit.WebView web = (android.webkit.WebView) page.getView().findViewById(R.id.panorama_webview);
        assertEquals("file:///android_asset/virtualtour/panoramas/piazza.png", shadowOf(web).getLastLoadedUrl());
        assertEquals("La piazza a 360°", page.getTitle());
        // the page shows the panorama alone
        assertEquals(1, ((ViewGroup) page.getView().findViewById(R.id.wrapper)).getChildCount());
        // setElement on the already shown page loads the new URL into the same WebView and
        // replaces the title.
        PanoramaPojo other = new PanoramaPojo();
        other.title = "Il chiostro";
        other.url = "file:///android_asset/virtualtour/panoramas/chiostro.png";
        page.setElement(other);
        assertEquals(other.url, shadowOf(web).getLastLoadedUrl());
        assertEquals("Il chiostro", page.getTitle());
    }

    @Test
    public void pagesConverterAndDialogTheme() {
        HashMap<String, Object> data = data("galleria");
        // The converter maps the alias data's id, title and preview image, and keeps the images as
        // maps whose "url" entry holds each address.
        PagesListPojo pojo = PagesConverter.fromJsonToPojo(data);
        assertEquals("galleria-centro", pojo.id);
        assertEquals("Il centro storico", pojo.title);
        assertEquals("https://www.example.com/foto/centro-anteprima.jpg", pojo.image);
        assertEquals(3, pojo.images.size());
        assertEquals("https://www.example.com/foto/centro-2.jpg", pojo.images.get(1).get("url"));

        // Reference theme ids from the platform's holo builders. The light != dark check makes
        // sure the assertions below can tell them apart, and a null theme name gives the dark one.
        int light = ((ContextThemeWrapper) new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).getContext()).getThemeResId();
        int dark = ((ContextThemeWrapper) new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK).getContext()).getThemeResId();
        assertFalse(light == dark);
        assertEquals(light, ((ContextThemeWrapper) DialogUtils.getAlertDialogBuilder(activity, "light").getContext()).getThemeResId());
        assertEquals(dark, ((ContextThemeWrapper) DialogUtils.getAlertDialogBuilder(activity, "dark").getContext()).getThemeResId());
        assertEquals(dark, ((ContextThemeWrapper) DialogUtils.getAlertDialogBuilder(activity, null).getContext()).getThemeResId());
    }
}
