package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics tracker: logs each hit.
 */
public class Tracker {
    private String screenName;

    public void setScreenName(String name) {
        screenName = name;
    }

    public void send(Map<String, String> hit) {
        Log.d(GoogleAnalytics.TAG, "screen=" + screenName + " hit=" + hit);
    }
}
