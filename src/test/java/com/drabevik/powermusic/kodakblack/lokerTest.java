/*
 * Robolectric tests of the loker fragment's WebView on the home screen; each test gets a freshly
 * launched MainActivity, its WebView and the shadow from field initialisers. They check link
 * routing, back-key history, load errors, pop-ups, and that replacing the fragment stops its timed
 * clean-up.
 */
package com.drabevik.powermusic.kodakblack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Job 2: browsing the home page inside the fragment loker. */
@RunWith(RobolectricTestRunner.class)
public class lokerTest {

    /**
     * JUnit builds a new instance per test, so these run per test and only statics carry over.
     */
    private final MainActivity activity = MainActivityTest.launch();
    private final WebView webview = activity.findViewById(R.id.webview);
    private final ShadowWebView shadow = shadowOf(webview);

    @Test
    public void youtubeWatchLinksOpenURLActivityAndOthersLoadInPlace() {
        String watch = "https://m.youtube.com/watch?v=abc";
        // A watch link is taken over and forwarded to URLActivity with a trailing space; other
        // links return false, so the WebView loads them itself and nothing is started.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webview, watch));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(URLActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(watch + " ", started.getStringExtra("url"));

        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(webview, "https://example.org/a"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backKeyWalksHistoryOnlyWhenItCan() {
        shadow.getWebViewClient().onPageFinished(webview, MainActivityTest.HOME);
        // Two history entries give a step to go back to; the release goes back once and shows the
        // load spinner again.
        shadow.pushEntryToHistory(MainActivityTest.HOME);
        shadow.pushEntryToHistory("https://example.org/a");
        assertTrue(releaseBack());
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBarwaktu).getVisibility());

        // With nothing further back, the release is not consumed and goBack is not called again.
        assertFalse(releaseBack());
        assertEquals(1, shadow.getGoBackInvocations());
    }

    @Test
    public void loadErrorHidesTheWebView() {
        // A failed load of the home address hides the whole WebView.
        shadow.getWebViewClient().onReceivedError(webview, -2, "no host", MainActivityTest.HOME);
        assertEquals(View.GONE, webview.getVisibility());
    }

    @Test
    public void newWindowGetsAWebViewOnTheHomePage() {
        WebView.WebViewTransport transport = webview.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(shadow.getWebChromeClient().onCreateWindow(webview, false, true, message));
        // The pop-up WebView handed back through the transport starts on the home address.
        assertEquals(MainActivityTest.HOME, shadowOf(transport.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void replacedViewStopsTheCleanUp() {
        shadow.getWebViewClient().onPageFinished(webview, MainActivityTest.HOME);
        shadow.getWebViewClient().onPageFinished(webview, MainActivityTest.HOME);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new loker()).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // loker.webview is static and is read after the replacement; its last load staying HOME
        // after two idle seconds means no javascript: pass reached it.
        assertEquals(MainActivityTest.HOME, shadowOf(loker.webview).getLastLoadedUrl());
    }

    /**
     * The back key's release, handed to the WebView's key listener as View.dispatchKeyEvent does
     * (Robolectric's WebView stops key events before that step); true when consumed.
     */
    private boolean releaseBack() {
        // Reflection reads the View's private listener holder to get the key listener that the
        // fragment set.
        View.OnKeyListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(webview, "mListenerInfo"), "mOnKeyListener");
        boolean consumed = listener.onKey(webview, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Runs anything the listener posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return consumed;
    }
}
