package com.zalvirex.app;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): takes MainActivity through create/start/resume on Robolectric, the host here,
 * and prints the URL that its WebView loaded. Not picked up by the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        System.out.println("WebView loaded: " + shadowOf(MainActivityTest.webView(activity)).getLastLoadedUrl());
    }
}
