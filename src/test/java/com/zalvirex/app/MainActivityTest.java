package com.zalvirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvirex.app.application.Application;
import com.zalvirex.app.webview.WebChromeClientImpl;
import com.zalvirex.app.webview.WebViewClientImpl;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static WebView webView(MainActivity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void startLoadsThePortalWithTheVersionThroughTheClients() {
        WebView webView = webView(Robolectric.setupActivity(MainActivity.class));
        assertTrue(shadowOf(webView).getWebViewClient() instanceof WebViewClientImpl);
        assertTrue(shadowOf(webView).getWebChromeClient() instanceof WebChromeClientImpl);
        assertTrue(shadowOf(webView).getLastLoadedUrl().matches(Application.PORTAL_URL.replace(".", "\\.")
                + "\\?version=&timestamp=\\d+"));
    }

    @Test
    public void payAndWhatsAppLinksOpenOtherAppsAndOtherLinksLoadWithReferer() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        for (String url : new String[]{"weixin://wap/pay?prepayid=1", "https://api.whatsapp.com/send?phone=1"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, url));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://shop.example/item"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("https://shop.example/item", shadowOf(webView).getLastLoadedUrl());
        assertEquals("https://portal.example/public/page/prt/pg/ManagementPortPage",
                shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void bundledFilesAnswerFromAssetsAndOthersGoToTheNetwork() throws Exception {
        WebView webView = webView(Robolectric.setupActivity(MainActivity.class));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebResourceResponse response = client.shouldInterceptRequest(webView, request("https://portal.example/static/js/x.js"));
        assertEquals("text/javascript", response.getMimeType());
        assertEquals("var x = 1;\n", new String(response.getData().readAllBytes()));
        assertNull(client.shouldInterceptRequest(webView, request("https://portal.example/static/js/y.js")));
    }

    private static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }
}
