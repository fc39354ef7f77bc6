/*
 * Keeps process-wide static state that the web view clients, the version check and the activity
 * all read and write: the portal base URL, the fetched remote version, a restart flag and the
 * current activity. Two helpers normalise a fetched version string and turn it into a URL query
 * suffix.
 */
package com.zalvirex.app.application;

import com.zalvirex.app.MainActivity;

import java.util.Date;

public class Application {

    // 本地版本号
    public static String LOCAL_VERSION_NO = "";

    // 远程版本号
    public static String REMOTE_VERSION_NO = "";

    // 页面加载完成后是否需要重新启动MainActivity
    public static boolean needRefresh = false;

    // 记录当前的线上版本,SP存取的Key
    public static final String VERSION_SP_KEY = "version-sp-info";

    // 门户地址,可由系统属性portal.url指定
    public static String PORTAL_URL = System.getProperty("portal.url",
            "https://portal.example/public/page/prt/pg/ManagementPortPagemallmember/");

    // 当前的activity
    public static MainActivity MAIN_ACTIVITY;

    /**
     * 去除首尾空白及"/n"字符，null时返回空字符串
     * @param string
     * @return
     */
    public static String removeTrim(String string) {
        // A null input, as CheckVersion passes when the fetch failed, becomes an empty string, so
        // REMOTE_VERSION_NO never holds null.
        if (string == null) {
            return "";
        }
        return string.trim().replace("/n", "");
    }

    /**
     * 获取远程版本号及当前时间戳,作为Url参数
     * 返回形如 ?version=xxx&timestamp=xxx 的字符串
     *
     * @return
     */
    public static String getUrlParamString() {
        // Until CheckVersion has stored a value, the version part is empty and the result is
        // "?version=&timestamp=" followed by the current epoch milliseconds.
        StringBuilder stringBuilder = new StringBuilder();
        // 拼装字符串列
        return stringBuilder.append("?version=").append(Application.REMOTE_VERSION_NO)
                .append("&timestamp=").append(new Date().getTime()).toString();
    }
}
