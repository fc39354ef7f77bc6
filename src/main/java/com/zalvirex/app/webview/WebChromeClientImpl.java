/*
 * Answers the WebView's file-upload requests by storing the page's callback on
 * Application.MAIN_ACTIVITY and starting a system pick activity for any MIME type under request
 * code 10001.
 */
package com.zalvirex.app.webview;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zalvirex.app.application.Application;

public class WebChromeClientImpl extends WebChromeClient {

    /**
     * Carries no override annotation; it stores a single-Uri callback, whereas onShowFileChooser
     * stores an array callback.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                String capture) {
        Application.MAIN_ACTIVITY.setMFilePathCallback(uploadMsg);
        pickFile(uploadMsg);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        // A callback still pending from an earlier chooser is given null first, which ends that
        // earlier request before the new callback replaces it.
        if (Application.MAIN_ACTIVITY.getMFilePathCallbackArray() != null) {
            Application.MAIN_ACTIVITY.getMFilePathCallbackArray().onReceiveValue(null);
        }
        Application.MAIN_ACTIVITY.setMFilePathCallbackArray(valueCallback);
        pickFileForArray(valueCallback);
        return true;
    }

    private void pickFile(ValueCallback<Uri> uploadMsg) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("*/*"); //选择文件
        Application.MAIN_ACTIVITY.startActivityForResult(intent, 10001);
    }

    private void pickFileForArray(ValueCallback<Uri[]> uploadMsg) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("*/*"); //选择文件
        Application.MAIN_ACTIVITY.startActivityForResult(intent, 10001);
    }
}
