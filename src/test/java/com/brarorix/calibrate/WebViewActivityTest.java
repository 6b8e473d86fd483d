/*
 * Tests WebViewActivity, which loads its url extra in a WebView and shows a shop button when
 * asked. It checks the settings applied, the shop and back buttons, and which links the
 * WebViewClient sends elsewhere and which it keeps. It also checks that a page title hides the
 * busy view, and that a new window gets a WebView only for a user gesture.
 */
package com.brarorix.calibrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String PAGE = "https://www.stylusvendor.example/appslist-calibration-app";

    /**
     * Builds the activity with PAGE as its url extra; shop_button is added only when asked, so its
     * absence can be tested too.
     */
    private static WebViewActivity start(boolean shopButton) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", PAGE);
        if (shopButton) {
            intent.putExtra("shop_button", true);
        }
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheAddressWithItsSettingsAndTheShopButton() {
        WebViewActivity activity = start(true);
        assertEquals(PAGE, shadowOf(activity.webView).getLastLoadedUrl());
        WebSettings settings = activity.webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.supportMultipleWindows());
        assertTrue(settings.getDomStorageEnabled());
        assertFalse(settings.getDisplayZoomControls());
        assertTrue(settings.getUserAgentString().startsWith("Mozilla/5.0 (iPhone;"));

        View shop = activity.findViewById(R.id.shop_button);
        assertEquals(View.VISIBLE, shop.getVisibility());
        shop.performClick();
        assertEquals(Uri.parse("https://www.stylus-vendor.example/shop/ref/91"), shadowOf(activity).getNextStartedActivity().getData());
        activity.findViewById(R.id.back_button).performClick();
        assertTrue(activity.isFinishing());

        assertEquals(View.GONE, start(false).findViewById(R.id.shop_button).getVisibility());
    }

    @Test
    public void linksTitlesAndNewWindows() {
        WebViewActivity activity = start(false);
        ShadowWebView web = shadowOf(activity.webView);
        // True means the activity handled the link itself; this send link is expected to open
        // through an app scheme instead of the web.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(activity.webView, "https://api.whatsapp.com/send?phone=1"));
        assertEquals(Uri.parse("whatsapp://send?phone=1"), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(activity.webView, "https://www.stylus-vendor.example/shop"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // False leaves an ordinary page to load inside the WebView.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(activity.webView, "https://example.org/page"));

        // The busy view is visible while loading and is hidden once a page title arrives.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.busy_view).getVisibility());
        web.getWebChromeClient().onReceivedTitle(activity.webView, "Apps");
        assertEquals(View.GONE, activity.findViewById(R.id.busy_view).getVisibility());

        WebView.WebViewTransport transport = activity.webView.new WebViewTransport();
        // The Message carries the transport, as WebView passes it to onCreateWindow.
        Message request = Message.obtain(new Handler(Looper.getMainLooper()));
        request.obj = transport;
        // Without a user gesture, the request is accepted but no WebView is put in the transport.
        assertTrue(web.getWebChromeClient().onCreateWindow(activity.webView, false, false, request));
        assertNull(transport.getWebView());
        assertTrue(web.getWebChromeClient().onCreateWindow(activity.webView, false, true, request));
        assertNotNull(transport.getWebView());
        // A link followed in the new window is loaded by the original WebView, as the next
        // assertion checks.
        shadowOf(transport.getWebView()).getWebViewClient().shouldOverrideUrlLoading(transport.getWebView(), "https://example.org/new");
        assertEquals("the new window's link shows", "https://example.org/new", web.getLastLoadedUrl());
    }
}
