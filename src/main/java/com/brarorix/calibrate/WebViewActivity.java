/*
 * Shows a web page passed in the "url" extra in an embedded WebView and routes some links out of
 * it. Every navigation goes through openUrl, which either hands the link to an external app
 * through an ACTION_VIEW intent or returns false so the WebView loads it itself. This includes the
 * first link of a window the page opens by user gesture. An optional shop button opens a fixed
 * page outside the app. A busy view stays visible until the page reports its title.
 */
package com.brarorix.calibrate;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import base.AppActivity;

public class WebViewActivity extends AppActivity {

    // context & view
    public WebViewActivity activity;
    public WebView webView = null;
    public String url = "";

    /**
     * Returns true when it launched an external activity for the link, which tells the WebView not
     * to load it. Returns false when the WebView should load the link itself.
     */
    public static boolean openUrl(WebViewActivity activity, String url) {
        // handle url
        Intent intent;
        if (url.startsWith("https://api.whatsapp.com/")) {
            // The prefix is 25 characters long, so only the path and query remain, placed after
            // the app's native scheme; a path "send?x=1" becomes that scheme followed by
            // "send?x=1".
            String nativeUrl = "whatsapp://" + url.substring(25);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(nativeUrl));
        }else if (url.contains("stylus-vendor.example")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }else return false;

        activity.startActivity(intent);
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // call super
        super.onCreate(savedInstanceState);

        // set content view
        setContentView(R.layout.activity_webview);
        this.activity = this;

        // back button click
        findViewById(R.id.back_button).setOnClickListener((View v) -> finish());

        // get params
        url = getIntent().getStringExtra("url");
        // A missing "shop_button" extra counts as false, so the button is hidden.
        boolean hasShopButton = getIntent().hasExtra("shop_button")
                ? getIntent().getBooleanExtra("shop_button", false) : false;

        // visible elements
        if (hasShopButton) findViewById(R.id.shop_button).setOnClickListener((View v) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.stylus-vendor.example/shop/ref/91"));
            startActivity(intent);
        });else findViewById(R.id.shop_button).setVisibility(View.GONE);

        // get web view
        webView = findViewById(R.id.main_web);
        webView.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Used on API 24 and later; the String overload below serves older versions, and
                // both share openUrl's true/false meaning.
                return openUrl(activity, request.getUrl().toString());
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return openUrl(activity, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                if (isUserGesture) {
                    final WebView newWebView = new WebView(activity);
                    // The new window's link is shown in this page's web view.
                    newWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            if (!openUrl(activity, url)) webView.loadUrl(url);
                            return true;
                        }
                    });
                    // The framework-supplied transport must receive the new WebView and resultMsg
                    // must be sent, or the new window never gets its content.
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(newWebView);
                    resultMsg.sendToTarget();
                }
                return true;
            }
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The first title received marks the page as loaded far enough to hide the busy
                // indicator.
                findViewById(R.id.busy_view).setVisibility(View.GONE);
            }
        }); // enable window.open()
        webView.setBackgroundColor(Color.WHITE);
        webView.clearHistory();

        // get web setting
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        // Built-in zoom stays on for pinch gestures while the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        // Without multiple-window support, onCreateWindow above is not called for window.open() or
        // new-window links.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(false);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);

        // Every request identifies itself with this fixed mobile-browser user agent instead of the
        // WebView's default.
        String userAgentStr = "Mozilla/5.0 (iPhone; CPU iPhone OS 7_0_6 like Mac OS X) AppleWebKit/537.51.1 (KHTML, like Gecko) Version/7.0 Mobile/11B651 Safari/9537.53";
        webSettings.setUserAgentString(userAgentStr);
        // Loaded after all settings and clients are set, so the first request already uses them.
        webView.loadUrl(this.url);
        webView.setScrollBarSize(0);
    }
}
