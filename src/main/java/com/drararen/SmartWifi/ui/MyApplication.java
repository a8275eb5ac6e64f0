package com.drararen.SmartWifi.ui;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application. It holds the one analytics Tracker that screens and settings report to.
 */
public class MyApplication extends Application {
    private static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        tracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
    }

    public static Tracker getTracker() {
        return tracker;
    }

    /**
     * Sends a screen view with the given screen name.
     */
    public static void trackScreen(String name) {
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
