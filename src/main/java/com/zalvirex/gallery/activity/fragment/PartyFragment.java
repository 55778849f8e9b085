/*
 * Shows a live slideshow web page for the activity's current album in a WebView and keeps
 * refreshing it while the fragment is started. Before loading, it copies the current user's
 * session cookies and an email cookie into the WebView cookie store for the Boot host. onStart
 * begins a Handler loop that calls reload at the poll interval from settings. onStop sets the
 * shared stop flag that ends it. reload needs the webView made in onCreateView.
 */
package com.zalvirex.gallery.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.activity.SettingsActivity;
import com.zalvirex.gallery.domain.Boot;
import com.zalvirex.gallery.domain.User;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class PartyFragment extends AbstractPartyFragment {
    private static final String TAG = "PartyFragment";

    private WebView webView;

    private String url;

    private Handler handler;

    /**
     * Shared by onStop, reload and the polling runnable; all run on the thread whose looper the
     * Handler from onStart is bound to.
     */
    private boolean stop = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        view = inflater.inflate(R.layout.party, container, false);

        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on because reload calls into the page through a javascript: URL.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);

        // createInstance has to come before the CookieSyncManager.getInstance call further down,
        // which throws if no instance was created.
        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();

        User user = KinAlbumListActivity.instance.getCurrentUser();
        // The user's session cookies are copied into the WebView cookie store for the host the
        // page loads from, so the page loads under that session.
        List<Cookie> cookies = user.getSession().asCookies();

        for (Cookie c : cookies) {
            // Each session cookie is written as "name=value; domain=*" under the Boot host.
            String cs = c.getName() + "=" + c.getValue() + "; domain=*";
            cookieManager.setCookie(Boot.getInstance().getHost(), cs);
        }
        // The user's email is added as one more cookie, DYN_EMAIL, the same way.
        String cs = "DYN_EMAIL=" + user.getEmail() + "; domain=*";
        cookieManager.setCookie(Boot.getInstance().getHost(), cs);

        CookieSyncManager.getInstance().sync();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors only raise a short toast with the description; nothing is retried
                // here.
                Toast.makeText(getActivity(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Every console message is logged at error level whatever its own level; returning
                // super's result keeps the default handling.
                Log.e(TAG, "js: " + cm.message());

                return super.onConsoleMessage(cm);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }
        });

        // With host H and album 42 the URL becomes
        // H/gallery/liveSlideshow/index.html?c=android&a=42.
        Long albumId = KinAlbumListActivity.instance.getPc().getAlbumId();

        url = Boot.getInstance().getHost() + "/gallery/liveSlideshow/index.html"
                + "?c=android" + "&a=" + albumId;

        webView.setKeepScreenOn(true);

        webView.loadUrl(url);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The stop flag is reset on every start, so polling resumes after a stop.
        stop = false;

        handler = new Handler();
        // The first refresh runs at once. The runnable then reposts itself every poll interval
        // until stop is set, which ends the loop at the next tick after onStop.
        handler.post(new Runnable() {
            @Override
            public void run() {
                reload();
                if (!stop) {
                    // The interval is read on each tick, so a changed setting takes effect from
                    // the next post.
                    handler.postDelayed(this, SettingsActivity.getPartyModePollInterval(kinActivity));
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        stop = true;
    }

    @Override
    public void reload() {
        // Refreshes requested after onStop are ignored.
        if (!stop) {
            // Calls kg.SlideshowRouter.forceRefresh() inside the loaded page instead of reloading
            // the URL.
            webView.loadUrl("javascript:kg.SlideshowRouter.forceRefresh()");
        }
    }

}
