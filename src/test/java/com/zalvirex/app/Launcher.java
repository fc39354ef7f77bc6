/*
 * Runs MainActivity's startup twice in one test method with no mock portal. The second pass reads
 * the preferences written by the first, so the two printed lines show whether a version change led
 * to a restart.
 */
package com.zalvirex.app;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): takes MainActivity through create/start/resume on Robolectric, the host here,
 * twice, and prints the URL that its WebView loaded and what it started when the page finished.
 * Not picked up by the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        for (int i = 0; i < 2; i++) {
            // create, start and resume run onCreate, which waits for the version check before
            // returning.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
            WebView webView = MainActivityTest.webView(activity);
            System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
            // Robolectric loads no page, so onPageFinished is invoked directly; any restart shows
            // up afterwards as the next started activity.
            MainActivityTest.finishPage(webView);
            System.out.println("Page finished, started: " + shadowOf(activity).getNextStartedActivity());
        }
    }
}
