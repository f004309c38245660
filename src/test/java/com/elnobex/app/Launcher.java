/*
 * Starts any activity under Robolectric and prints its visible view tree. launch takes the class
 * name and an optional Uri from system properties, builds the activity with a VIEW intent, and
 * then alternates real sleeps with simulated looper time so that background threads and posted UI
 * work both progress. print then walks the decor view depth-first, one line per view.
 */
package com.elnobex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: builds the activity named by -Dactivity (MainActivity by default,
 * with -Duri for an activity that shows a Uri), lets its looper and tasks run, and prints what the
 * screen shows. Kept out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Class<? extends Activity> type = Class.forName(System.getProperty("activity", MainActivity.class.getName()))
                .asSubclass(Activity.class);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String uri = System.getProperty("uri");
        if (uri != null) {
            intent.setData(Uri.parse(uri));
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Fifty rounds make about one second of real time for worker threads and five seconds of
        // looper time for posted work and delays.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println("== " + type.getSimpleName() + " ==");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // getResourceEntryName throws for ids with no resource entry, such as ids set in code;
            // the raw number is printed instead.
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof WebView) {
            // No page loads under Robolectric, so the shadow's last requested URL is what the
            // screen would show.
            line.append(" url=").append(shadowOf((WebView) view).getLastLoadedUrl());
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level adds two spaces of indent.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
