/*
 * Fragment that shows a fixed web address in a WebView and reshapes the page by injecting scripts
 * that remove headers, footers, banners and other elements, once when each page finishes and then
 * again every two seconds from a self-restarting timer. Links matching a watch-page prefix are
 * handed to URLActivity. The back key walks the view's history through a Handler message. Pop-up
 * window requests get a second WebView that reuses the same clients.
 */
package com.drabevik.powermusic.kodakblack;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class loker extends Fragment {

    /**
     * Static, so both views stay reachable from the class while no fragment exists, and a new
     * fragment replaces them.
     */
    public static WebView webview, webviewB;
    /**
     * progressBar covers the first load; progressBarwaktu is shown while going back in history.
     * onPageFinished hides both.
     */
    ProgressBar progressBar,progressBarwaktu;

    /**
     * Copy of MainActivity.savebahasa taken when the view is built; it does not track later
     * changes.
     */
    int savebahasaawal;


    String linknya;
    String urlx;
    CountDownTimer yourCountDownTimer;
    /**
     * Runs the history step as a message on the main thread's queue, not inside the key listener;
     * message 1 is the only one acted on.
     */
    private Handler handler = new Handler() {
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                webViewGoBack();
            }
            break;
            default:
                break;
        }
    };
};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View x = inflater.inflate(R.layout.loker_main, container, false);
    webview = x.findViewById(R.id.webview);
progressBar = x.findViewById(R.id.progressBar);
        progressBarwaktu = x.findViewById(R.id.progressBarwaktu);
       webview.setWebChromeClient(new UriChromeClient());
        webview.setWebViewClient(new MyWebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);
        // Gives the WebView focus so the key listener below gets the back key.
        webview.requestFocus(View.FOCUS_DOWN);
        webview.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus())
                        {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });


        linknya = "http://app-host.example/page.php/";
        webview.loadUrl(linknya);
        // Read after the load is started; loadUrl returns at once, so the order does not affect
        // the page.
        savebahasaawal = MainActivity.savebahasa;

        // back key walks the webview history

        webview.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View arg0, int keyCode, KeyEvent event)
            {
                // Only a back release while the view has history is consumed. Otherwise false lets
                // the activity handle back, for example to leave the screen.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && (webview.canGoBack()))
                {
                    handler.sendEmptyMessage(1);
                    return true;
                }
                return false;
            }
        });

        webview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }

        });
        return x;
        }


    @Override
    public void onDestroyView() {
        // Stops the script loop so its timers stop calling into the WebView once this view is
        // gone.
        if (yourCountDownTimer != null) {
            yourCountDownTimer.cancel();
        }
        super.onDestroyView();
    }

    private void webViewGoBack() {
        webview.goBack();
        // Shows the secondary bar until onPageFinished hides it for the previous page.
        progressBarwaktu.setVisibility(View.VISIBLE);
    }

    // Strips page elements every two seconds, then reschedules itself
    void selaludestroy(){
        // Every page finish calls this method again, so the old timer is cancelled first;
        // otherwise each page would add another loop running beside it.
        if (yourCountDownTimer != null) {
            yourCountDownTimer.cancel();
        }
        // 2000 ms total with 1000 ms ticks: the tick does nothing, and onFinish runs two seconds
        // after start.
        yourCountDownTimer = new CountDownTimer(2000, 1000) {
            public void onTick(long millisUntilFinished) {
                //time 1000 milis == 1 detik
            }

            public void onFinish() {
                // Each script removes the first element matching the tag, id or class. When none
                // matches, the script throws in the page and the next loadUrl still runs. This
                // list is repeated in onPageFinished, so a change must be made in both places.
                webview.loadUrl("javascript:(function() { var head = document.getElementsByTagName('header')[0];head.parentNode.removeChild(head);})()");
                webview.loadUrl("javascript:(function() { var body = document.getElementById('header');body.parentNode.removeChild(body);})()");
                webview.loadUrl("javascript:(function() { var footer = document.getElementsByTagName('footer')[0];footer.parentNode.removeChild(footer);})()");
                webview.loadUrl("javascript:(function() { var body = document.getElementsByClassName('categories g-font-14')[0];body.parentNode.removeChild(body);})()");
                webview.loadUrl("javascript:(function() { var body = document.getElementsByClassName('searchResults__sectionTitle g-font-12 sc-text-light sc-text sc-truncate')[0];body.parentNode.removeChild(body);})()");
                webview.loadUrl("javascript:(function() { var body = document.getElementsByClassName('app__upsell g-z-index-upsell')[0];body.parentNode.removeChild(body);})()");
                webview.loadUrl("javascript:(function() { var body = document.getElementsByClassName('app__header g-z-index-header')[0];body.parentNode.removeChild(body);})()");
                webview.loadUrl("javascript:(function() { var body = document.getElementsByClassName('statsContainer')[0];body.parentNode.removeChild(body);})()");
                webview.loadUrl("javascript:(function() { var body = document.getElementsByClassName('l-footnote')[0];body.parentNode.removeChild(body);})()");
                webview.loadUrl("javascript:(function() { var body = document.getElementsByClassName('banner')[0];body.parentNode.removeChild(body);})()");
                // These two scripts set 1px padding instead of removing anything.
                webview.loadUrl("javascript:(function() { document.getElementById('content').style.padding = '1px' })()");
                webview.loadUrl("javascript:(function() { document.getElementsByClassName('l-container')[0].style.padding = '1px' })()");
                webview.loadUrl("javascript:(function() { var body = document.getElementsByClassName('app__loading g-z-index-hidden')[0];body.parentNode.removeChild(body);})()");
                webview.loadUrl("javascript:(function() { var body = document.getElementsByClassName('errorPage')[0];body.parentNode.removeChild(body);})()");
                // Restarts the countdown, which repeats the passes every two seconds until the
                // view is destroyed or a new page finish replaces the timer.
                selaludestroy();
            }
        };
        yourCountDownTimer.start();


    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override



        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Any URL containing the watch-page prefix opens in a new URLActivity with a space
            // appended, which URLActivity trims away for its check. Returning true stops this view
            // from loading it.
            if (url.contains("https://m.youtube.com/watch")) {
                Intent intent = new Intent(view.getContext(), URLActivity.class);
                intent.putExtra("url", url + " ");
                view.getContext().startActivity(intent);

                return true;
            }else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }


        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {

            // Hides the view that failed; nothing in this class makes it visible again.
            view.setVisibility(View.GONE);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Adds one to MainActivity's static counter each time any page finishes, redirects
            // included.
            MainActivity.superad++;
            // Restarts the two-second loop from this finish, so its first pass comes two seconds
            // after the load.
            selaludestroy();
            // Also runs the whole script set once at once, so elements are removed without waiting
            // for the timer. The scripts go to the static main webview even when this client
            // serves the pop-up.
            webview.loadUrl("javascript:(function() { var head = document.getElementsByTagName('header')[0];head.parentNode.removeChild(head);})()");
            webview.loadUrl("javascript:(function() { var body = document.getElementById('header');body.parentNode.removeChild(body);})()");
            webview.loadUrl("javascript:(function() { var footer = document.getElementsByTagName('footer')[0];footer.parentNode.removeChild(footer);})()");
            webview.loadUrl("javascript:(function() { var body = document.getElementsByClassName('categories g-font-14')[0];body.parentNode.removeChild(body);})()");
            webview.loadUrl("javascript:(function() { var body = document.getElementsByClassName('searchResults__sectionTitle g-font-12 sc-text-light sc-text sc-truncate')[0];body.parentNode.removeChild(body);})()");
            webview.loadUrl("javascript:(function() { var body = document.getElementsByClassName('app__upsell g-z-index-upsell')[0];body.parentNode.removeChild(body);})()");
            webview.loadUrl("javascript:(function() { var body = document.getElementsByClassName('app__header g-z-index-header')[0];body.parentNode.removeChild(body);})()");
            webview.loadUrl("javascript:(function() { var body = document.getElementsByClassName('statsContainer')[0];body.parentNode.removeChild(body);})()");
            webview.loadUrl("javascript:(function() { var body = document.getElementsByClassName('l-footnote')[0];body.parentNode.removeChild(body);})()");
            webview.loadUrl("javascript:(function() { var body = document.getElementsByClassName('banner')[0];body.parentNode.removeChild(body);})()");
            webview.loadUrl("javascript:(function() { document.getElementById('content').style.padding = '1px' })()");
            webview.loadUrl("javascript:(function() { document.getElementsByClassName('l-container')[0].style.padding = '1px' })()");
            webview.loadUrl("javascript:(function() { var body = document.getElementsByClassName('app__loading g-z-index-hidden')[0];body.parentNode.removeChild(body);})()");
            webview.loadUrl("javascript:(function() { var body = document.getElementsByClassName('errorPage')[0];body.parentNode.removeChild(body);})()");
            // Hides both bars, whichever of them a first load or a back step had shown.
            progressBarwaktu.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }


    }
    class UriChromeClient extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, final Message resultMsg) {

            // Built with the application context, it uses the same clients as the main view, so
            // its links and page finishes follow the same rules.
            webviewB = new WebView(getActivity().getApplicationContext());
            webviewB.setVerticalScrollBarEnabled(false);
            webviewB.setHorizontalScrollBarEnabled(false);
            webviewB.setWebViewClient(new MyWebViewClient());
            webviewB.setWebChromeClient(this);
            webviewB.requestFocus(View.FOCUS_DOWN);

            webviewB.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus())
                            {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });

            // Starts the fixed start page in the new view before it is handed over through the
            // transport.
            webviewB.loadUrl(linknya);

            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            // The requesting page only gets its window once the transport carries this view and
            // the message is sent.
            transport.setWebView(webviewB);
            resultMsg.sendToTarget();
            return true;
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False with no active network and false with a network that is present but not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
