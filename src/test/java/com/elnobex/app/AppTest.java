/*
 * Robolectric tests of the main activity, together with static helpers that other tests reuse.
 * start builds the activity and drains the main looper. modules reads the module list from the
 * injected ApplicationService. position maps a class name or alias to a drawer row. open clicks
 * that row and returns the fragment found in the module container. data returns a module entry's
 * map, so a test can edit it between start and open. The tests cover the first module shown,
 * drawer navigation and its restoration after recreation, building each module without a
 * container, and the tint settings.
 */
package com.elnobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnobex.app.modules.smartphone.website.WebsiteModule;

import com.elnobex.app.services.ApplicationService;
import com.elnobex.app.services.system.ApplicationPojo;
import com.elnobex.app.services.theme.TintTheme;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * setup runs the activity through create, start, resume and visible; idling the looper
     * afterwards runs posted work so the first module fragment is in place before the caller
     * looks.
     */
    public static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The configuration's modules, as the app read them. */
    public static List<HashMap<String, Object>> modules(MainActivity activity) {
        return RoboGuice.getInjector(activity).getInstance(ApplicationService.class).getAppConfiguration().modules;
    }

    /** Drawer position of the first module with that class name or alias. */
    static int position(MainActivity activity, String classOrAlias) {
        List<HashMap<String, Object>> modules = modules(activity);
        for (int i = 0; i < modules.size(); i++) {
            // class is compared before alias in each entry, and the lowest matching index wins, so
            // a name shared by two entries resolves to the first one.
            if (classOrAlias.equals(modules.get(i).get("class")) || classOrAlias.equals(modules.get(i).get("alias"))) {
                return i;
            }
        }
        // Throwing AssertionError makes a missing module fail the test instead of returning an
        // index that could click the wrong row.
        throw new AssertionError("no module " + classOrAlias);
    }

    /** The data of that module's entry; a test may change it before the module is picked. */
    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> data(MainActivity activity, String classOrAlias) {
        // The cast is unchecked, so a data value that is not a map only fails when the caller uses
        // it.
        return (HashMap<String, Object>) modules(activity).get(position(activity, classOrAlias)).get("data");
    }

    /** Picks that module in the drawer and returns it. */
    public static Fragment open(MainActivity activity, String classOrAlias) {
        // Clicking through the shadow fires the list's item click listener; idling then lets the
        // fragment transaction commit before module reads the container.
        shadowOf((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(position(activity, classOrAlias));
        shadowOf(Looper.getMainLooper()).idle();
        return module(activity);
    }

    public static <T extends Fragment> T open(MainActivity activity, Class<T> type) {
        // The key is the full class name, and type.cast throws if the shown fragment is not of
        // that type.
        return type.cast(open(activity, type.getName()));
    }

    public static Fragment module(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.module_container);
    }

    @Test
    public void startShowsFirstModuleWithItsActionbar() {
        MainActivity activity = start();
        assertTrue(module(activity) instanceof WebsiteModule);
        // The title text must match the configured title of the first module.
        assertEquals("Sito web", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.drawer_button).getVisibility());
    }

    @Test
    public void drawerListsModulesAndShowsThePickedOne() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment first = module(activity);
        activity.findViewById(R.id.drawer_button).performClick();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Sixty 16 ms steps give about one second of looper time, and computeScroll advances the
        // drawer's slide on each step so it can reach the open state.
        for (int frame = 0; frame < 60; frame++) {
            // plays the draw passes that settle the drawer's slide
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        ListView list = (ListView) activity.findViewById(R.id.drawer_list);
        assertTrue(drawer.isDrawerOpen(list));

        List<HashMap<String, Object>> modules = modules(activity);
        // One list row per module, and each row's item is that module's title.
        assertEquals(modules.size(), list.getCount());
        int last = modules.size() - 1;
        assertEquals(modules.get(last).get("title"), list.getItemAtPosition(last));

        shadowOf(list).performItemClick(last);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment picked = module(activity);
        // This is a reference comparison, which proves that a new fragment replaced the first one.
        assertTrue(picked != first);
        assertEquals(modules.get(last).get("class"), picked.getClass().getName());
        assertEquals(modules.get(last).get("title"),
                ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());

        // when Android rebuilds the activity, the picked module comes back from the configuration
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(modules.get(last).get("class"), module(activity).getClass().getName());
        assertEquals(modules.get(last).get("title"),
                ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
    }

    @Test
    public void modulesStartWithoutAContainer() throws Exception {
        MainActivity activity = start();
        for (HashMap<String, Object> entry : modules(activity)) {
            // Each module is built reflectively through its HashMap constructor from the whole
            // entry, then added by tag with no container id, so its view is created without a
            // parent view.
            Fragment module = (Fragment) Class.forName((String) entry.get("class")).getConstructor(HashMap.class).newInstance(entry);
            activity.getSupportFragmentManager().beginTransaction().add(module, (String) entry.get("alias")).commit();
            // Running the commit synchronously makes getView answerable right away.
            activity.getSupportFragmentManager().executePendingTransactions();
            assertTrue(module.getView() != null);
        }
    }

    @Test
    public void tintComesFromTheConfiguration() {
        assertEquals(TintTheme.LIGHT, TintTheme.fromString("light"));
        assertEquals(TintTheme.DARK, TintTheme.fromString("dark"));
        // A null tint falls back to DARK.
        assertEquals(TintTheme.DARK, TintTheme.fromString(null));
        MainActivity activity = start();
        ApplicationPojo conf = RoboGuice.getInjector(activity).getInstance(ApplicationService.class).getAppConfiguration();
        assertEquals("light", conf.styles.tint);
        // Both sides are parsed, so the configured colour only has to denote the same value, for
        // example in lower-case hex.
        assertEquals(Color.parseColor("#2E5E8C"), Color.parseColor(conf.styles.color));
    }
}
