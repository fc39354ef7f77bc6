/*
 * Hosts the app in a single WebView: onCreate builds and wires the WebView, then blocks until a
 * background CheckVersion run counts down a shared latch. It then compares the remote version with
 * the one kept in this activity's preferences and loads the portal URL. The registered bridge
 * object also receives the language lookups behind the exit and SSL prompts. File choices come
 * back through onActivityResult to whichever page callback the chrome client stored with the
 * setters.
 */
package com.zalvirex.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvirex.app.application.Application;
import com.zalvirex.app.hybrid.HybridLocalStorageInterface;
import com.zalvirex.app.hybrid.Multilingualism;
import com.zalvirex.app.update.CheckVersion;
import com.zalvirex.app.webview.WebChromeClientImpl;
import com.zalvirex.app.webview.WebViewClientImpl;

import java.util.concurrent.CountDownLatch;

public class MainActivity extends AppCompatActivity {

    // 从页面localStorage读取语言代码,页面未设置时为en-US
    private static final String LANGUAGE_JS = "localStorage.getItem('language') || 'en-US'";

    /**
     * The only content view; tests find it as child 0 of android.R.id.content.
     */
    private WebView webView;

    /**
     * Exposed to page script under its own class name, and also the receiver of the language
     * values read by evaluateJavascript.
     */
    private HybridLocalStorageInterface hybridLocalStorageInterface;

    // 页面文件选择的回调
    private ValueCallback<Uri> mFilePathCallback;

    /**
     * Set through the setter while the page waits for a file; onActivityResult answers it once and
     * clears it.
     */
    private ValueCallback<Uri[]> mFilePathCallbackArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static handle that every onCreate overwrites, so it refers to the most recently created
        // instance.
        Application.MAIN_ACTIVITY = this;
        Multilingualism.setActivity(this);

        webView = new WebView(this);
        // JavaScript and DOM storage are needed for evaluateJavascript and for the localStorage
        // read in LANGUAGE_JS.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClientImpl(this));
        webView.setWebChromeClient(new WebChromeClientImpl());
        hybridLocalStorageInterface = new HybridLocalStorageInterface(this);
        webView.addJavascriptInterface(hybridLocalStorageInterface, "HybridLocalStorageInterface");
        setContentView(webView);

        // 获取远程版本号,计数器释放后再加载页面
        CountDownLatch countDownLatch = new CountDownLatch(1);
        new Thread(new CheckVersion(countDownLatch, this, webView)).start();
        try {
            // This blocks the main thread until CheckVersion counts the latch down, so the
            // comparison below waits for it; if it never counts down, onCreate never returns.
            countDownLatch.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored and startup goes on with whatever remote version is
            // set.
            Thread.currentThread().interrupt();
        }
        // 版本变化时保存新版本并清除缓存,页面加载完成后重新启动MainActivity
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        // Empty on first run, so a first launch that fetched 1.0.3 counts as a change: 1.0.3 is
        // stored, the cache cleared and needRefresh set; the restarted activity then reads 1.0.3
        // and loads normally.
        Application.LOCAL_VERSION_NO = sp.getString(Application.VERSION_SP_KEY, "");
        if (!Application.LOCAL_VERSION_NO.equals(Application.REMOTE_VERSION_NO)) {
            sp.edit().putString(Application.VERSION_SP_KEY, Application.REMOTE_VERSION_NO).apply();
            webView.clearCache(true);
            Application.needRefresh = true;
        }

        // 加载门户页面
        webView.loadUrl(Application.PORTAL_URL + Application.getUrlParamString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10001 is the request code the file picker is started with.
        if (requestCode == 10001) {
            // 把选择的文件交给页面,取消或为空时交null,然后清除回调
            Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
            if (mFilePathCallbackArray != null) {
                // The array callback gets a one-element array, or null rather than an empty array.
                // Each callback is nulled after use so one result is never delivered twice.
                mFilePathCallbackArray.onReceiveValue(uri == null ? null : new Uri[]{uri});
                mFilePathCallbackArray = null;
            }
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(uri);
                mFilePathCallback = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // 已在第一页,按页面语言显示退出提示框
            webView.evaluateJavascript(LANGUAGE_JS, hybridLocalStorageInterface::getLanguageCode);
        }
    }

    /**
     * Same lookup as the exit prompt, with the raw result handed to the bridge's SSL prompt.
     */
    public void showSslErrorPrompt() {
        // 按页面语言显示SSL错误提示框
        webView.evaluateJavascript(LANGUAGE_JS, hybridLocalStorageInterface::showSslErrorPrompt);
    }

    public void setMFilePathCallback(ValueCallback<Uri> mFilePathCallback) {
        this.mFilePathCallback = mFilePathCallback;
    }

    public ValueCallback<Uri[]> getMFilePathCallbackArray() {
        return mFilePathCallbackArray;
    }

    public void setMFilePathCallbackArray(ValueCallback<Uri[]> mFilePathCallbackArray) {
        this.mFilePathCallbackArray = mFilePathCallbackArray;
    }
}
