/*
 * Full-screen welcome dialog that shows a server page in a WebView. The page depends on the album:
 * no album gives the general page, and a group album gives the group page with owner and title
 * query parameters. Any other album gives the friends page. The path is made absolute by
 * Boot.buildUrl, and the OK button always closes the dialog and fires the change callback.
 */
package com.zalvirex.gallery.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.domain.ApiException;
import com.zalvirex.gallery.domain.Boot;
import com.zalvirex.gallery.domain.User;
import com.zalvirex.gallery.ui.Pc;

public class WelcomeDialog extends UserDialog {

    private final Pc album;

    public WelcomeDialog(Context context, User user, Pc album, ChangeCallback callback) {
        super(context, user, callback, android.R.style.Theme_NoTitleBar);
        this.album = album;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or the framework rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.welcome_webview);
        setCancelable(true);
        final WebView webView = (WebView) findViewById(R.id.webview);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });
        // For a group album with owner "ann" and title "Trip", the path becomes
        // /gallery/mobile/app/groupWelcome.jsp?ownerName=ann&albumTitle=Trip; for non-group albums
        // no query is added.
        String url = getName(album) + (album != null && album.isGroup() ?
                "?ownerName=" + album.getAlbum().getOwnerName() + "&albumTitle=" + album.getName()
                : "");
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(Boot.getInstance().buildUrl(url));
        setOkClickListener();
    }

    @Override
    protected boolean ok() throws ApiException {
        return true;
    }

    public static String getName(Pc album) {
        return album == null ? "/gallery/mobile/app/generalWelcome.jsp" :
                "/gallery/mobile/app/" + (album.isGroup() ? "groupWelcome.jsp" : "friendsWelcome.jsp");
    }
}
