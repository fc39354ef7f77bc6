/*
 * Drives MainActivity under Robolectric with a MockWebServer serving the portal's version file,
 * and each activity start consumes one queued body as the remote version. Robolectric runs no
 * page, so the tests call the WebView client hooks themselves. They also answer evaluateJavascript
 * callbacks with raw JSON strings to reach the language-dependent dialogs. Covered are the loaded
 * URL, cache clearing and restart on a version change, link routing, asset interception, SSL and
 * exit prompts, and file-chooser results.
 */
package com.zalvirex.app;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.content.Context.MODE_PRIVATE;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalvirex.app.application.Application;
import com.zalvirex.app.hybrid.HybridLocalStorageInterface;
import com.zalvirex.app.webview.WebChromeClientImpl;
import com.zalvirex.app.webview.WebViewClientImpl;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // 门户的version.txt
    @Rule
    public final MockWebServer portal = new MockWebServer();

    /**
     * Each test gets a new server on its own port, so the static portal URL must be reset.
     * needRefresh is static too and would otherwise carry a pending restart into the next test.
     */
    @Before
    public void pointAtPortal() {
        Application.PORTAL_URL = portal.url("/").toString();
        Application.needRefresh = false;
    }

    /**
     * Stands in for the page finishing, which is where a pending restart is started.
     */
    static void finishPage(WebView webView) {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
    }

    private MainActivity start(String version) {
        // One queued response per start; the URL assertions show the trailing newline does not end
        // up in the version parameter.
        portal.enqueue(new MockResponse().setBody(version + "\n"));
        return Robolectric.setupActivity(MainActivity.class);
    }

    static WebView webView(MainActivity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void startLoadsThePortalWithTheVersionThroughTheClients() {
        WebView webView = webView(start("1.0.3"));
        assertTrue(shadowOf(webView).getWebViewClient() instanceof WebViewClientImpl);
        assertTrue(shadowOf(webView).getWebChromeClient() instanceof WebChromeClientImpl);
        // Expects the version and a numeric timestamp appended as query parameters, e.g.
        // ?version=1.0.3&timestamp=1700000000000.
        assertTrue(shadowOf(webView).getLastLoadedUrl().matches(Application.PORTAL_URL
                + "\\?version=1\\.0\\.3&timestamp=\\d+"));
    }

    @Test
    public void newVersionClearsTheCacheAndRestartsOnceThePageFinished() {
        // Preferences persist between the two activities. 1.0.3 differs from the empty default and
        // 1.0.4 differs from the stored 1.0.3, so both starts clear the cache and restart.
        for (String version : new String[]{"1.0.3", "1.0.4"}) {
            MainActivity activity = start(version);
            WebView webView = webView(activity);
            assertEquals(version, activity.getPreferences(MODE_PRIVATE).getString(Application.VERSION_SP_KEY, null));
            assertTrue(shadowOf(webView).wasClearCacheCalled());
            finishPage(webView);
            Intent restart = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
            // The restart must carry exactly these two flags, replacing the old task.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        }
    }

    @Test
    public void sameVersionOrUnreachablePortalJustLoadsThePage() throws Exception {
        MainActivity first = start("1.0.3");
        finishPage(webView(first));
        // Drains the restart queued by the first launch so the null check below only sees starts
        // from the second activity.
        shadowOf(first).getNextStartedActivity();
        WebView webView = webView(start("1.0.3"));
        assertFalse(shadowOf(webView).wasClearCacheCalled());
        finishPage(webView);
        assertNull(shadowOf((MainActivity) webView.getContext()).getNextStartedActivity());

        // With the server down the fetch fails, and the URL is still loaded with an empty version.
        portal.shutdown();
        webView = webView(Robolectric.setupActivity(MainActivity.class));
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("?version=&timestamp="));
    }

    @Test
    public void payAndWhatsAppLinksOpenOtherAppsAndOtherLinksLoadWithReferer() {
        MainActivity activity = start("1.0.3");
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Payment and WhatsApp links are handed to another app as ACTION_VIEW with the unchanged
        // URL as data.
        for (String url : new String[]{"weixin://wap/pay?prepayid=1", "https://api.whatsapp.com/send?phone=1"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, url));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
        // Other links are also overridden, but loaded in the same WebView with a fixed Referer
        // header that does not depend on PORTAL_URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://shop.example/item"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("https://shop.example/item", shadowOf(webView).getLastLoadedUrl());
        assertEquals("https://portal.example/public/page/prt/pg/ManagementPortPage",
                shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
        // 未安装对应应用
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checkActivities on, starting an unresolvable activity throws, so this expects the
        // client to absorb that and still return true.
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=1"));
    }

    @Test
    public void bundledFilesAnswerFromAssetsAndOthersGoToTheNetwork() throws Exception {
        WebView webView = webView(start("1.0.3"));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // x.js exists among the test assets and is answered from them; y.js has no asset, and null
        // lets the WebView fetch it itself.
        WebResourceResponse response = client.shouldInterceptRequest(webView, request("https://portal.example/static/js/x.js"));
        assertEquals("text/javascript", response.getMimeType());
        assertEquals("var x = 1;\n", new String(response.getData().readAllBytes()));
        assertNull(client.shouldInterceptRequest(webView, request("https://portal.example/static/js/y.js")));
    }

    /**
     * Every interface method returns the Uri, so only getUrl gives a usable answer; a call such as
     * isForMainFrame would fail its cast.
     */
    private static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    @Test
    public void sslErrorAsksInThePageLanguageAndAnswersTheHandler() {
        WebView webView = webView(start("1.0.3"));
        List<String> answers = new ArrayList<>();
        // Records the answer instead of affecting a real connection.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        // Each row holds the raw evaluateJavascript answer, the expected title and the expected
        // message; id-ID gets an Indonesian message under a lowercase English title.
        String[][] prompts = {{"\"zh-CN\"", "提示", "SSL证书错误，是否继续连接？"},
                {"\"id-ID\"", "prompt", "Galat sertifikat SSL, terus menyambung?"}};
        for (String[] prompt : prompts) {
            // Every error starts a new language lookup, which answerLanguage then replies to.
            shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, null);
            AlertDialog dialog = answerLanguage(webView, prompt[0]);
            assertEquals(prompt[1], text(dialog, R.id.alertTitle));
            assertEquals(prompt[2], text(dialog, android.R.id.message));
            click(dialog, prompt == prompts[0] ? BUTTON_POSITIVE : BUTTON_NEGATIVE);
        }
        // Both buttons were clicked once, yet the handler is expected to receive cancel both
        // times.
        assertEquals(List.of("cancel", "cancel"), answers);
    }

    @Test
    public void backGoesBackThenAsksToExitInThePageLanguage() throws Exception {
        MainActivity activity = start("1.0.3");
        WebView webView = webView(activity);
        // Two history entries make canGoBack true, so the first press only goes back and shows no
        // dialog.
        shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).pushEntryToHistory(Application.PORTAL_URL + "next");
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertNull(ShadowDialog.getLatestDialog());
        // Later presses find no earlier page and ask to exit: the negative button keeps the
        // activity, the positive one finishes it.
        for (int button : new int[]{BUTTON_NEGATIVE, BUTTON_POSITIVE}) {
            activity.onBackPressed();
            AlertDialog dialog = answerLanguage(webView, "\"en-US\"");
            assertEquals("Are you sure you want to exit this application?", text(dialog, android.R.id.message));
            click(dialog, button);
            assertEquals(button == BUTTON_POSITIVE, activity.isFinishing());
        }
        // 页面脚本经桥接线程调用
        HybridLocalStorageInterface bridge = (HybridLocalStorageInterface) shadowOf(webView).getJavascriptInterface("HybridLocalStorageInterface");
        // Runs the bridge call on its own thread, as page script does; get rethrows any exception
        // from that thread.
        FutureTask<Void> call = new FutureTask<>(() -> bridge.getLanguageCode("\"en-US\""), null);
        new Thread(call).start();
        call.get();
        // The dialog only appears after the main looper is idled, so the bridge has to post its
        // dialog work to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Prompt", text((AlertDialog) ShadowDialog.getLatestDialog(), R.id.alertTitle));
    }

    @Test
    public void pickedFileGoesToTheWaitingPageCallback() {
        MainActivity activity = start("1.0.3");
        List<String> received = new ArrayList<>();
        Intent image = new Intent().setData(Uri.parse("content://media/external/images/1"));
        shadowOf(activity).receiveResult(chooseFile(activity, received), RESULT_OK, image);
        shadowOf(activity).receiveResult(chooseFile(activity, received), RESULT_CANCELED, null);
        chooseFile(activity, received);
        shadowOf(activity).receiveResult(chooseFile(activity, received), RESULT_OK, image);
        assertEquals(Arrays.asList("[content://media/external/images/1]", "null", "null",
                "[content://media/external/images/1]"), received);
    }

    // 页面的文件输入打开选择器,返回启动的ACTION_PICK
    private static Intent chooseFile(MainActivity activity, List<String> received) {
        WebView webView = webView(activity);
        // Arrays.toString turns a null array into the string "null"; the FileChooserParams
        // argument is null.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> received.add(Arrays.toString(uris)), null);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Must match the request code onActivityResult checks.
        assertEquals(10001, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("*/*", pick.intent.getType());
        return pick.intent;
    }

    // 页面对evaluateJavascript的应答
    private static AlertDialog answerLanguage(WebView webView, String languageCode) {
        // Answers the most recent evaluateJavascript call in place of page script.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(languageCode);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Lets work posted by the click, such as dismissing and answering the handler, run before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(AlertDialog dialog, int id) {
        // Reads the text of the dialog view with the given id.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
