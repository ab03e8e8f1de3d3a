/*
 * Robolectric tests of URLActivity, each started by start() with an Intent carrying the address in
 * the "url" extra and driven to resume. Helpers fetch the WebView by R.id.commentsView and its
 * client, and idleFor advances the main looper's clock so that timed work runs. The tests cover
 * start-up checks, the repeating clean-up, link handling, pop-up windows, closing after the next
 * navigation, and keys.
 */
package com.drabevik.powermusic.kodakblack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toolbar;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 3 and 4: opening a web address in URLActivity, and leaving it. */
@RunWith(RobolectricTestRunner.class)
public class URLActivityTest {

    /** Starts URLActivity as the app does, with the address in the extra "url". */
    private static ActivityController<URLActivity> start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), URLActivity.class);
        intent.putExtra("url", url);
        // It returns the controller rather than the activity so that a test can continue the
        // lifecycle, as the destroy test does.
        return Robolectric.buildActivity(URLActivity.class, intent).setup();
    }

    private static URLActivity open(String url) {
        return start(url).get();
    }

    private static WebView webView(URLActivity activity) {
        return activity.findViewById(R.id.commentsView);
    }

    private static WebViewClient client(URLActivity activity) {
        return shadowOf(webView(activity)).getWebViewClient();
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's fake clock and runs the tasks due by then, which triggers the
        // periodic clean-up without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void opensAWebAddress() {
        // The trailing space matches what the app appends to the addresses it forwards; the
        // WebView must receive it unchanged.
        String url = "https://example.org/page ";
        URLActivity activity = open(url);
        WebView webview = webView(activity);
        View progressBar = activity.findViewById(R.id.progressBar);
        assertFalse(activity.isFinishing());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getNavigationIcon());
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        assertEquals(url, shadowOf(webview).getLastLoadedUrl());
        assertTrue(webview.getSettings().getJavaScriptEnabled());
        assertTrue(webview.getSettings().supportMultipleWindows());
        // A true result means the activity supplies an options menu for the toolbar.
        assertTrue(activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, toolbar.getMenu()));

        client(activity).onPageFinished(webview, url);
        assertEquals(View.GONE, progressBar.getVisibility());
    }

    @Test
    public void emptyOrNonWebAddressesCloseTheScreen() {
        // An empty address finishes with a toast, while a non-http scheme finishes silently, so
        // the toast record is reset between the two cases.
        assertTrue(open("").isFinishing());
        assertEquals("The web url shouldn't be empty", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        assertTrue(open("ftp://example.org/file").isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void cleanUpRunsEverySecondAndLeavesMinecraftseed() {
        URLActivity activity = open("http://minecraftseed.org/seed");
        idleFor(1);
        // For this host, the last load after one second is the literal "seed", and a javascript:
        // clean-up follows a second later.
        assertEquals("seed", shadowOf(webView(activity)).getLastLoadedUrl());
        idleFor(1);
        assertTrue(shadowOf(webView(activity)).getLastLoadedUrl().startsWith("javascript:"));

        // no page has committed yet (slow network): the clean-up still runs
        ReflectionHelpers.setField(shadowOf(webView(activity)), "originalUrl", null);
        idleFor(1);
        assertTrue(shadowOf(webView(activity)).getLastLoadedUrl().startsWith("javascript:"));
    }

    @Test
    public void cleanUpStopsWhenTheScreenIsDestroyed() {
        ActivityController<URLActivity> controller = start("https://example.org/");
        WebView webview = webView(controller.get());
        // Destroying the activity must cancel the repeating task, or a javascript: pass would
        // overwrite about:blank within the two idle seconds.
        controller.pause().stop().destroy();
        webview.loadUrl("about:blank");
        idleFor(2);
        assertEquals("about:blank", shadowOf(webview).getLastLoadedUrl());
    }

    @Test
    public void versionLinkOpensAnotherURLActivity() {
        URLActivity activity = open("https://example.org/");
        String link = "https://example.org/get?version=v2.7";
        // A true result means the WebView skips the link; a new URLActivity is started for it,
        // with a space appended to the address.
        assertTrue(client(activity).shouldOverrideUrlLoading(webView(activity), link));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(URLActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(link + " ", started.getStringExtra("url"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void newWindowIsAddedToTheFrameAndRemovedOnClose() {
        URLActivity activity = open("https://example.org/");
        ViewGroup frame = activity.findViewById(R.id.webview_frame);
        int children = frame.getChildCount();
        // The chrome client fills the transport carried in the Message with its new child WebView,
        // which is the platform's hand-off for pop-ups.
        WebView.WebViewTransport transport = webView(activity).new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(shadowOf(webView(activity)).getWebChromeClient().onCreateWindow(webView(activity), false, true, message));
        // The pop-up is appended as the frame's last child, so its index equals the old child
        // count.
        assertEquals(children + 1, frame.getChildCount());
        assertEquals(frame.getChildAt(children), transport.getWebView());

        shadowOf(webView(activity)).getWebChromeClient().onCloseWindow(transport.getWebView());
        assertEquals(children, frame.getChildCount());
        // Closing the window must both detach the child WebView and destroy it.
        assertTrue(shadowOf(transport.getWebView()).wasDestroyCalled());
    }

    @Test
    public void nextLinkOrPageAfterTheFirstPageClosesTheScreen() {
        URLActivity activity = open("https://example.org/");
        // A link followed before any page has finished leaves the screen open, and so does the
        // first finished page.
        client(activity).shouldOverrideUrlLoading(webView(activity), "https://example.org/a");
        assertFalse(activity.isFinishing());
        client(activity).onPageFinished(webView(activity), "https://example.org/");
        assertFalse(activity.isFinishing());
        client(activity).shouldOverrideUrlLoading(webView(activity), "https://example.org/b");
        // Once a page has finished, the next link shows this toast and finishes the screen.
        assertEquals("Share succesfully", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        activity = open("https://example.org/");
        client(activity).onPageFinished(webView(activity), "https://example.org/");
        // Second route: a further finished page after the first one also finishes the screen,
        // without any link.
        client(activity).onPageFinished(webView(activity), "https://example.org/a");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upArrowAndKeysGoBack() {
        URLActivity activity = open("https://example.org/");
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(activity.isFinishing());

        activity = open("https://example.org/");
        // A plain key press, here A, also finishes the screen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressOnBackRestartsMainActivity() {
        URLActivity activity = open("https://example.org/");
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(down);
        // changeTimeRepeat makes a repeat of the down event 500 ms later, flagged as a long press,
        // which restarts MainActivity in a new task and clears the activities above it.
        activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, down.getEventTime() + 500, 1, KeyEvent.FLAG_LONG_PRESS));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
    }

    @Test
    public void sslErrorHidesTheSpinner() {
        URLActivity activity = open("https://example.org/");
        // Null handler and error still have to hide the spinner.
        client(activity).onReceivedSslError(webView(activity), null, null);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }
}
