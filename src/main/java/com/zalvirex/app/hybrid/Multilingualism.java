/*
 * Holds a static table of localized dialog texts keyed by language code, plus two shared slots:
 * the pending SslErrorHandler and an activity reference. The static initializer fills the table
 * once, when the class loads. The JavaScript bridge reads the table to label its dialogs and reads
 * the handler to answer an SSL error. WebViewClientImpl writes the handler, so a prompt always
 * acts on the most recently stored one.
 */
package com.zalvirex.app.hybrid;

import android.webkit.SslErrorHandler;

import com.zalvirex.app.MainActivity;

import java.util.HashMap;
import java.util.Map;

public class Multilingualism {

    /**
     * Only one pending handler is kept: each new SSL error replaces it, and nothing here clears it
     * after use.
     */
    private static SslErrorHandler handler;

    public static MainActivity activity;

    public static MainActivity getActivity() {
        return activity;
    }

    public static void setActivity(MainActivity activity) {
        Multilingualism.activity = activity;
    }

    public static SslErrorHandler getHandler() {
        return handler;
    }

    public static void setHandler(SslErrorHandler handler) {
        Multilingualism.handler = handler;
    }

    /**
     * Outer keys are language tags wrapped in literal double quote characters, so an unquoted tag
     * such as en-US finds no entry. Each inner map holds the six keys the dialogs read: prompt,
     * confirm, cancel, message, continue and notification_error_ssl_cert_invalid.
     */
    private static Map<String, Map<String, String>> multilingualism = new HashMap<>();

    static {
        //英文
        Map<String, String> en = new HashMap<>();
        en.put("prompt", "Prompt");
        en.put("confirm", "Confirm");
        en.put("cancel", "Cancel");
        en.put("message", "Are you sure you want to exit this application?");
        en.put("continue", "Continue");
        en.put("notification_error_ssl_cert_invalid", "SSL certificate error, continue connecting?");
        multilingualism.put("\"en-US\"", en);

        // 中文（简体）
        Map<String, String> zhCN = new HashMap<>();
        zhCN.put("prompt", "提示");
        zhCN.put("confirm", "确定");
        zhCN.put("cancel", "取消");
        zhCN.put("continue", "继续");
        zhCN.put("notification_error_ssl_cert_invalid", "SSL证书错误，是否继续连接？");
        zhCN.put("message", "确定要退出该应用程序吗？");
        multilingualism.put("\"zh-CN\"", zhCN);

        // 中文（繁体，香港）
        Map<String, String> zhHK = new HashMap<>();
        zhHK.put("prompt", "提示");
        zhHK.put("confirm", "確定");
        zhHK.put("cancel", "取消");
        zhHK.put("continue", "繼續");
        zhHK.put("notification_error_ssl_cert_invalid", "SSL證書錯誤，是否繼續連接？");
        zhHK.put("message", "確定要退出該應用程序嗎？");
        multilingualism.put("\"zh-HK\"", zhHK);

        // 中文（繁体，台湾）
        Map<String, String> zhTW = new HashMap<>();
        zhTW.put("prompt", "提示");
        zhTW.put("confirm", "確定");
        zhTW.put("cancel", "取消");
        zhTW.put("continue", "繼續");
        zhTW.put("notification_error_ssl_cert_invalid", "SSL證書錯誤，是否繼續連接？");
        zhTW.put("message", "確定要退出該應用程序嗎？");
        multilingualism.put("\"zh-TW\"", zhTW);

        // 菲律宾
        Map<String, String> tlPH = new HashMap<>();
        tlPH.put("prompt", "prompt");
        tlPH.put("confirm", "patvirtin");
        tlPH.put("cancel", "kanselahin");
        tlPH.put("continue", "patuloy");
        tlPH.put("notification_error_ssl_cert_invalid", "May SSL certificate error, patuloy na ang pag-uugnay?");
        tlPH.put("message", "Sigurado ka bang nais mong lumabas ang application na ito?");
        multilingualism.put("\"tl-PH\"", tlPH);

        // 印度尼西亚
        Map<String, String> idID = new HashMap<>();
        idID.put("prompt", "prompt");
        idID.put("confirm", "konfirmasi");
        idID.put("cancel", "batalkan");
        idID.put("continue", "lanjutkan");
        idID.put("notification_error_ssl_cert_invalid", "Galat sertifikat SSL, terus menyambung?");
        idID.put("message", "Anda yakin ingin keluar dari aplikasi ini?");
        multilingualism.put("\"id-ID\"", idID);
    }

    /**
     * Returns the field itself rather than a copy, so a caller's put or remove changes the texts
     * that every later dialog sees.
     */
    public static Map<String, Map<String, String>> getMultilingualism() {
        return multilingualism;
    }

}
