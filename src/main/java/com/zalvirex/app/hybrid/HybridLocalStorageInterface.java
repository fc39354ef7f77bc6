/*
 * Exposes two methods to page scripts through the WebView JavaScript bridge. Each looks up
 * localized texts in the Multilingualism table and builds its dialog inside runOnUiThread. One
 * asks whether to exit and finishes the activity on confirm. The other reports an SSL certificate
 * error and calls cancel() on the SslErrorHandler that WebViewClientImpl stored in
 * Multilingualism.
 */
package com.zalvirex.app.hybrid;

import android.webkit.JavascriptInterface;

import androidx.appcompat.app.AlertDialog;

import com.zalvirex.app.MainActivity;

import java.util.Map;

public class HybridLocalStorageInterface {

    MainActivity activity;

    public HybridLocalStorageInterface(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the exit confirmation. languageCode must match a Multilingualism key exactly,
     * including the surrounding double quotes, e.g. "en-US" passed as a seven-character string
     * with its quotes.
     */
    @JavascriptInterface
    public void getLanguageCode(String languageCode) {
        // 从语言映射中获取相应语言的提示文本
        Map<String, String> map = Multilingualism.getMultilingualism().get(languageCode);
        // 使用AlertDialog来显示退出提示框,页面脚本经桥接线程调用,须在UI线程显示
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(map.get("prompt"))
                .setMessage(map.get("message"))
                .setPositiveButton(map.get("confirm"), (dialog, which) -> {
                    activity.finish();
                    dialog.dismiss();
                })
                .setNegativeButton(map.get("cancel"), (dialog, which) -> dialog.dismiss())
                .show());
    }


    @JavascriptInterface
    public void showSslErrorPrompt(String languageCode) {
        // 从语言映射中获取相应语言的提示文本
        Map<String, String> map = Multilingualism.getMultilingualism().get(languageCode);

        // 使用AlertDialog来显示SSL错误提示框,须在UI线程显示
        activity.runOnUiThread(() -> {
            // The handler used is whichever one onReceivedSslError stored last, read when a button
            // is pressed; if a newer SSL error arrives before then, the newer handler is the one
            // cancelled.
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(map.get("prompt"))
                    .setMessage(map.get("notification_error_ssl_cert_invalid"))
                    .setPositiveButton(map.get("continue"), (d, which) -> {
                        // 证书无效,不继续SSL请求
                        Multilingualism.getHandler().cancel();
                    })
                    .setNegativeButton(map.get("cancel"), (d, which) -> {
                        // 用户取消SSL请求
                        Multilingualism.getHandler().cancel();
                    })
                    .create();
            dialog.show();
        });
    }

}
