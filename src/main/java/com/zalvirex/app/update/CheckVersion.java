/*
 * Runs on a worker thread to fetch version.txt from the portal and store its trimmed text as
 * Application.REMOTE_VERSION_NO. The finally block always stores a value and counts down the
 * shared latch. A thread awaiting the latch therefore resumes whether the fetch succeeds, returns
 * an HTTP error or fails on the network.
 */
package com.zalvirex.app.update;

import android.util.Log;
import android.webkit.WebView;

import com.zalvirex.app.MainActivity;
import com.zalvirex.app.application.Application;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @Description: 获取远程版本号，完成后释放计数器
 */
public class CheckVersion implements Runnable {

    String threadName;

    CountDownLatch countDownLatch;

    MainActivity mainActivity;

    WebView webView;

    public CheckVersion(CountDownLatch countDownLatch, MainActivity mainActivity, WebView webView) {
        this.countDownLatch = countDownLatch;
        this.mainActivity = mainActivity;
        this.webView = webView;
    }

    @Override
    public void run() {
        threadName = Thread.currentThread().getName();
        String url = Application.PORTAL_URL + "version.txt";
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);

        String bodyStr = null;
        Response response = null;
        try {
            response = call.execute();
            bodyStr = response.body().string();
            // 错误状态的页面不作为版本号
            if (!response.isSuccessful()) {
                bodyStr = null;
            }
        } catch (IOException e) {
            Log.i("response body ==>>:",e.getMessage());
        } finally {
            // After an IOException, or a rejected status, bodyStr is still null here, and
            // removeTrim turns it into an empty string.
            Application.REMOTE_VERSION_NO = Application.removeTrim(bodyStr);
            Log.i("response body ==>>:",String.valueOf(bodyStr));
            countDownLatch.countDown();
        }
    }
}
