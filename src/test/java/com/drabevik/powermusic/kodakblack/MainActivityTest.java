/*
 * Robolectric tests of a launcher start: launch() resolves the manifest's launch intent, checks
 * that it names MainActivity and drives that activity through setup; lokerTest reuses it. The test
 * follows the home page from its first load through the finished callback and a later timed pass.
 */
package com.drabevik.powermusic.kodakblack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the app as the launcher starts it, on its home screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Address the home WebView is expected to load first; lokerTest also feeds it to the page
     * callbacks.
     */
    static final String HOME = "http://app-host.example/page.php/";

    /** Starts the activity that the manifest's launcher entry names. */
    static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible, so the fragment's views
        // exist when it returns.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void startsOnTheHomePageAndCleansItUp() {
        MainActivity activity = launch();
        WebView webview = activity.findViewById(R.id.webview);
        View progressBar = activity.findViewById(R.id.progressBar);
        View progressBarwaktu = activity.findViewById(R.id.progressBarwaktu);
        assertTrue(webview.getSettings().getJavaScriptEnabled());
        assertEquals(HOME, shadowOf(webview).getLastLoadedUrl());
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        assertEquals(View.VISIBLE, progressBarwaktu.getVisibility());

        // superad is static and survives across tests in one process, so it is read before the
        // callback and checked relatively.
        int pages = MainActivity.superad;
        shadowOf(webview).getWebViewClient().onPageFinished(webview, HOME);
        assertEquals(View.GONE, progressBar.getVisibility());
        assertEquals(View.GONE, progressBarwaktu.getVisibility());
        assertEquals(pages + 1, MainActivity.superad);
        // The finished page gets a javascript: URL loaded into it, which replaces the home address
        // as the last load.
        assertTrue(shadowOf(webview).getLastLoadedUrl().startsWith("javascript:"));

        webview.loadUrl("about:blank");
        // about:blank resets the last load; two seconds of main-looper time must bring back a
        // javascript: load, which shows that a repeating timed task is running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(webview).getLastLoadedUrl().startsWith("javascript:"));
    }
}
