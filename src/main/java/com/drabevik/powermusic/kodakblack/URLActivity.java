/*
 * Shows one web page, passed in the "url" intent extra, in a WebView with a toolbar and a progress
 * bar. onCreate checks the URL, configures the view, starts the load and starts a one-second timer
 * loop that keeps injecting scripts to remove or resize page elements. Both client classes report
 * back through shared fields: the view client ends the loading state and drives the bisa flag, and
 * the chrome client adds pop-up windows to a frame. After the first page has finished, the next
 * navigation or page finish shows a toast and closes the screen.
 */
package com.drabevik.powermusic.kodakblack;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Opened by loker for links it hands off, with a trailing space appended to the URL extra.
 */
public class URLActivity extends AppCompatActivity {

    private static String TAG = URLActivity.class.getSimpleName();

    private ProgressBar progressBar;

    /**
     * Main web view; the timer loop and both clients act on it.
     */
    private WebView mWebViewComments;

    /**
     * Frame that receives pop-up WebViews created by UriChromeClient and loses them again in
     * onCloseWindow.
     */
    private FrameLayout mContainer;
    /**
     * Holds only the most recent pop-up; each new window overwrites it.
     */
    private WebView mWebviewPop;

    private String postUrl;
    boolean isLoading;
    /**
     * URL of the page that most recently started loading, set in onPageStarted.
     */
    private String link;

    /**
     * Exit flag: null until onCreate sets it, false before the first page finishes, then true.
     * While true, the next link override or page finish closes the activity.
     */
    Boolean bisa;
    /**
     * Current URL as read by the timer on each pass.
     */
    String urlx;
    /**
     * Live timer of the element-stripping loop; onDestroy cancels it.
     */
    CountDownTimer yourCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Shows the up arrow; onOptionsItemSelected handles it as back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mWebViewComments = findViewById(R.id.commentsView);
        mContainer = findViewById(R.id.webview_frame);
        progressBar = findViewById(R.id.progressBar);

        // Shown here already so the bar appears before the URL is checked; setLoading later
        // toggles it.
        progressBar.setVisibility(View.VISIBLE);

        // extract intent data
        postUrl = getIntent().getStringExtra("url");

        // An empty or missing extra closes the screen with a message, and a non-http(s) scheme
        // closes it with none. Only a valid web URL reaches the load and timer setup.
        if (TextUtils.isEmpty(postUrl)) {
            Toast.makeText(getApplicationContext(), "The web url shouldn't be empty",  Toast.LENGTH_LONG).show();
            finish();
        } else if (!isWebUrl(postUrl)) {
            finish();
        } else {
            setLoading(true);
            loadComments();
            selaludestroy();
            // Callbacks from the WebView arrive on the main thread after onCreate returns, so bisa
            // is false before any client method reads it.
            bisa = false;
        }
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadComments() {
        mWebViewComments.setWebViewClient(new UriWebViewClient());
        mWebViewComments.setWebChromeClient(new UriChromeClient());
        mWebViewComments.getSettings().setJavaScriptEnabled(true);


        mWebViewComments.getSettings().setAppCacheEnabled(true);
        mWebViewComments.getSettings().setDomStorageEnabled(true);

        // Together with the multiple-window support below, this makes window.open and target links
        // go through UriChromeClient.onCreateWindow, not the current page.
        mWebViewComments.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebViewComments.getSettings().setSupportMultipleWindows(true);

        mWebViewComments.getSettings().setSupportZoom(true);     //добавил поддержку зума
        mWebViewComments.getSettings().setBuiltInZoomControls(true);
        mWebViewComments.getSettings().setDisplayZoomControls(false);

        mWebViewComments.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebViewComments.getSettings().setUseWideViewPort(true);
        mWebViewComments.getSettings().setSavePassword(true);
        mWebViewComments.getSettings().setSaveFormData(true);
        mWebViewComments.getSettings().setEnableSmoothTransition(true);

        CookieManager.getInstance().setAcceptCookie(true);
        // Mixed-content mode and third-party cookies only exist from API 21, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mWebViewComments.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebViewComments, true);

        }
        mWebViewComments.loadUrl( postUrl );
    }

    /**
     * Stores the flag, shows or hides the progress bar to match it, and asks for the options menu
     * to be rebuilt.
     */
    private void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        if (isLoading) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        invalidateOptionsMenu();
    }

    // Strips page elements every second, then reschedules itself
    void selaludestroy(){

        // A single 1000 ms count with 1000 ms ticks, so only onFinish does work, one second after
        // start.
        yourCountDownTimer = new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {
                //time 1000 milis == 1 detik
            }

            public void onFinish() {
                // Read before the scripts run so the prefix check below uses the page the view is
                // on right now.
                urlx = mWebViewComments.getUrl();
                // Each script removes the first element matching an id, tag or class name. When
                // nothing matches, the script throws inside the page and the error only reaches
                // onConsoleMessage, so one missing element does not stop the later scripts.
                mWebViewComments.loadUrl("javascript:(function() { var head = document.getElementById('header');head.parentNode.removeChild(head);})()");
                mWebViewComments.loadUrl("javascript:(function() { var body = document.getElementById('header');body.parentNode.removeChild(body);})()");
                mWebViewComments.loadUrl("javascript:(function() { var footer = document.getElementsByTagName('footer')[0];footer.parentNode.removeChild(footer);})()");
                mWebViewComments.loadUrl("javascript:(function() { var body = document.getElementsByClassName('_mucc')[0];body.parentNode.removeChild(body);})()");
                mWebViewComments.loadUrl("javascript:(function() { var body = document.getElementsByClassName('_mktb  _mtcc')[0];body.parentNode.removeChild(body);})()");
                mWebViewComments.loadUrl("javascript:(function() { var body = document.getElementsByClassName('koya_elem_4_0')[0];body.parentNode.removeChild(body);})()");
                mWebViewComments.loadUrl("javascript:(function() { var body = document.getElementsByClassName('_muc')[0];body.parentNode.removeChild(body);})()");
                mWebViewComments.loadUrl("javascript:(function() { var body = document.getElementsByClassName('koya_elem_536_1')[0];body.parentNode.removeChild(body);})()");
                mWebViewComments.loadUrl("javascript:(function() { var body = document.getElementsByClassName('_mmec _mjob')[0];body.parentNode.removeChild(body);})()");
                mWebViewComments.loadUrl("javascript:(function() { var body = document.getElementsByClassName('_mioc _miob _mhob')[0];body.parentNode.removeChild(body);})()");
                mWebViewComments.loadUrl("javascript:(function() { var body = document.getElementsByClassName('_mlec _miob _mgob')[0];body.parentNode.removeChild(body);})()");
                mWebViewComments.loadUrl("javascript:(function() { var body = document.getElementsByClassName('_mppb')[0];body.parentNode.removeChild(body);})()");
                mWebViewComments.loadUrl("javascript:(function() { var body = document.getElementsByClassName('koya_child_230')[0];body.parentNode.removeChild(body);})()");
                // These three scripts restyle elements instead of removing them: padding on the
                // first 'site-content' element and a 300 by 300 px size on the first '_3bgc'
                // element.
                mWebViewComments.loadUrl("javascript:(function () { document.getElementsByClassName('site-content')[0].style.padding = '1px' })()");
                mWebViewComments.loadUrl("javascript:(function () { document.getElementsByClassName('_3bgc')[0].style.height = '300px' })()");
                mWebViewComments.loadUrl("javascript:(function () { document.getElementsByClassName('_3bgc')[0].style.width = '300px' })()");
                // If the current URL starts with the fixed prefix, the view loads the rest of the
                // string with the prefix removed. Example: prefix + "abc" becomes "abc".
                if(urlx != null && urlx.startsWith("http://minecraftseed.org/")) {
                    mWebViewComments.loadUrl(urlx.replace("http://minecraftseed.org/", ""));
                }

                // Starts a new timer, so the passes repeat every second for as long as the
                // activity lives; onDestroy ends the chain.
                selaludestroy();
            }
        };
        yourCountDownTimer.start();


    }

    /**
     * Called from the view client when bisa is true: shows a short toast and closes the activity.
     */
    void mulaiexit(){
        Toast.makeText(URLActivity.this,
                "Share succesfully",
                Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the self-rescheduling loop, which would otherwise keep calling into the
        // WebView after the activity is gone.
        if (yourCountDownTimer != null) {
            yourCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.url, menu);
        return true;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent restart = new Intent(this, MainActivity.class);
            // NEW_TASK with CLEAR_TOP starts MainActivity, or brings an existing one to the front,
            // and clears the activities above it, this one included.
            restart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(restart);
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any other key leaves the screen at once; back leaves on release, so that a long press on back reaches onKeyLongPress
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Every key except back is taken as back.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Supplies pop-up windows for the page and logs its console output.
     */
    class UriChromeClient extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, final Message resultMsg) {

            // Built with the application context and set up much like the main view. It reuses
            // this chrome client, so pop-ups can open further pop-ups.
            mWebviewPop = new WebView(getApplicationContext());
            mWebviewPop.setVerticalScrollBarEnabled(false);
            mWebviewPop.setHorizontalScrollBarEnabled(false);
            mWebviewPop.setWebViewClient(new UriWebViewClient());
            mWebviewPop.setWebChromeClient(this);
            mWebviewPop.getSettings().setJavaScriptEnabled(true);
            mWebviewPop.getSettings().setDomStorageEnabled(true);         //добавляет поддержку "local storage"
            mWebviewPop.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            mWebviewPop.getSettings().setUseWideViewPort(true);
            mWebviewPop.getSettings().setSavePassword(true);
            mWebviewPop.getSettings().setSaveFormData(true);
            mWebviewPop.getSettings().setEnableSmoothTransition(true);
            mWebviewPop.getSettings().setSupportZoom(true);     //добавил поддержку зума
            mWebviewPop.getSettings().setBuiltInZoomControls(true);
            mWebviewPop.getSettings().setDisplayZoomControls(false);
            mWebviewPop.getSettings().setSupportMultipleWindows(true);
            mWebviewPop.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Pop-up fills the frame on top of the main view, whatever size the frame is.
            mContainer.addView(mWebviewPop);

            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            // The requesting page only gets the new window once the transport carries this view
            // and the message is sent back.
            transport.setWebView(mWebviewPop);
            resultMsg.sendToTarget();
            return true;
        }
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            Log.i(TAG, "onConsoleMessage: " + cm.message());
            // Returning true marks the message as handled; it is only logged under the class tag.
            return true;
        }
        @Override
        public void onCloseWindow(WebView window) {
            // Undoes onCreateWindow: removes the view from the frame and releases it.
            mContainer.removeView(window);
            window.destroy();
        }

    }

    /**
     * Shared by the main view and every pop-up, so each of them updates link, the loading state
     * and bisa.
     */
    private class UriWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            link = url;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //lanjut exit
            if (bisa) {
                mulaiexit();
                bisa = false;
            }

            // Example: a URL ending in "&version=v2.7" opens in a new URLActivity with a space
            // appended, and returning true keeps this view from loading it. Any other URL goes to
            // the default handling.
            if (url.endsWith("version=v2.7")) {
                Intent intent = new Intent(view.getContext(), URLActivity.class);
                intent.putExtra("url", url + " ");
                view.getContext().startActivity(intent);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setLoading(false);
            // The first finish only ends the loading state and sets bisa. A later finish (a
            // redirect or a new page) takes the exit path.
            if (bisa) {
                mulaiexit();
                bisa = false;
            }

            bisa = true;
        }
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Only ends the loading state; the handler is neither told to proceed nor to cancel
            // here.
            setLoading(false);
        }


    }
}
