// Stand-in for Google Analytics' tracker (not served): a sent hit is written to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    // The two reporting switches App turns on; the stand-in reports nothing on its own.
    public void a(boolean enabled) {
    }

    public void b(boolean enabled) {
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", trackingId + " " + hit);
    }
}
