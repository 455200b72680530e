/*
 * Brings up the stub servers for Robolectric tests and lets tests wait for their answers. start()
 * must run before app code reads the two properties, and until() then pumps the main looper while
 * network threads finish.
 */
package com.melvolia.southmoney;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;

import stubserver.GroupServer;
import stubserver.NewsServer;

/**
 * Starts the stand-in news and group servers once, on free ports, and points the app's settings
 * at them before any app class reads them.
 */
public final class Servers {
    public static NewsServer news;
    public static GroupServer group;

    public static synchronized void start() throws IOException {
        // The property doubles as the started flag. A second call, or a run where the property was
        // already set from outside, starts nothing and leaves news and group null.
        if (System.getProperty("southmoney.news.api") == null) {
            news = NewsServer.start(new File("stubs/news"), 0);
            group = GroupServer.start(0);
            System.setProperty("southmoney.news.api", news.getBaseUrl());
            System.setProperty("southmoney.group.api", group.getBaseUrl());
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void until(Condition condition) throws InterruptedException {
        // This waits at most 200 rounds of 25 ms, about five seconds. If the condition never
        // holds, the method returns without failing.
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
    }

    public interface Condition {
        boolean holds();
    }
}
