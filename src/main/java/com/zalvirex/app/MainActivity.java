package com.zalvirex.app;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvirex.app.application.Application;
import com.zalvirex.app.hybrid.Multilingualism;
import com.zalvirex.app.webview.WebChromeClientImpl;
import com.zalvirex.app.webview.WebViewClientImpl;

public class MainActivity extends AppCompatActivity {

    private WebView webView;

    // 页面文件选择的回调
    private ValueCallback<Uri> mFilePathCallback;

    private ValueCallback<Uri[]> mFilePathCallbackArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.MAIN_ACTIVITY = this;
        Multilingualism.setActivity(this);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClientImpl(this));
        webView.setWebChromeClient(new WebChromeClientImpl());
        setContentView(webView);

        // 加载门户页面
        webView.loadUrl(Application.PORTAL_URL + Application.getUrlParamString());
    }

    public void showSslErrorPrompt() {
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
