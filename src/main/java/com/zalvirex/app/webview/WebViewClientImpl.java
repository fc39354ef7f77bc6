/*
 * Customizes how the app's WebView loads content. Selected app-link URLs are handed to external
 * apps, and other navigations are reloaded with a fixed Referer header. Every resource request is
 * first looked up among bundled assets by file name. SSL errors are routed to MainActivity's
 * prompt through the handler stored in Multilingualism. When Application.needRefresh is set, a
 * finished page relaunches MainActivity in a fresh task.
 */
package com.zalvirex.app.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvirex.app.MainActivity;
import com.zalvirex.app.application.Application;
import com.zalvirex.app.hybrid.Multilingualism;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class WebViewClientImpl extends WebViewClient {

    private final AppCompatActivity activity;

    public WebViewClientImpl(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Three URL patterns open an external app via ACTION_VIEW. The first and third return
        // true. The second returns false, so the WebView also goes on to load that URL itself.
        if (url.startsWith("weixin://wap/pay?")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startOtherApp(intent);
            return true;
        } else if (url.contains("alipays://platformapi")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startOtherApp(intent);
            return false;
        } else if (url.contains("api.whatsapp.com/send")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startOtherApp(intent);
            return true;
        }

        // Any other URL is loaded explicitly with the added Referer header, and true is returned,
        // so the WebView does not load it a second time without the header.
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", "https://portal.example/public/page/prt/pg/ManagementPortPage");
        view.loadUrl(url, extraHeaders);
        return true;
    }

    /**
     * If no installed app handles the intent, the exception is swallowed and the current page
     * stays as it is.
     */
    private void startOtherApp(Intent intent) {
        try {
            Application.MAIN_ACTIVITY.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 未安装对应应用时不跳转
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        //拦截请求，优先使用asset下的同名文件
        // 请求URL中的文件名,不含查询参数
        String path = url.split("\\?")[0];
        String fileName = path.substring(path.lastIndexOf("/") + 1);

        System.out.println("request url====>" + url);
        String type = null;
        String dir = null;
        if (fileName.endsWith(".js")) {
            type = "text/javascript";
            dir = "js/";
        } else if (fileName.endsWith(".css")) {
            type = "text/css";
            dir = "css/";
        } else if (fileName.endsWith(".ttf")) {
            type = "application/x-font-ttf";
            dir = "fonts/";
        } else {
            type = "application/octet-stream";
            dir = "other/";
        }

        // asset下的文件路径
        String filePath = dir + fileName;
        // A missing asset makes open() throw. The error is logged, and the default result lets the
        // WebView fetch the resource normally. This runs for every request, on a WebView
        // background thread.
        try {
            AssetManager assets = activity.getAssets();
            InputStream inputStream = assets.open(filePath);
            System.out.println("exist file name====>" + fileName);
            return new WebResourceResponse(type, "UTF-8", inputStream);
        } catch (Exception e) {
            // 处理错误情况
            Log.e("WebViewClientImpl.Err", "Error opening file: " + e.getMessage());
            // 交由默认处理
            return super.shouldInterceptRequest(view, request);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // 保存SslErrorHandler以便后续使用
        Multilingualism.setHandler(handler);
        // 通知主Activity需要显示SSL错误提示
        Application.MAIN_ACTIVITY.showSslErrorPrompt();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The flag is cleared before relaunching, so the relaunched activity's first page finish
        // does not restart it again. FLAG_ACTIVITY_CLEAR_TASK discards the old task.
        if (Application.needRefresh) {
            Application.needRefresh = false;
            Intent intent = new Intent(Application.MAIN_ACTIVITY, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // 在新任务中重新启动MainActivity
            Application.MAIN_ACTIVITY.startActivity(intent);
        }
    }
}
