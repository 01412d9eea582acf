/*
 * Stand-in for the Google Analytics v3 SDK's tracker, under the shrunk name the app calls: it
 * holds the fields set on it and builds each hit from them and the sent parameters.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ak {
    private final u analytics;
    private final Map<String, String> fields = new HashMap<String, String>();

    ak(u analytics, String trackingId) {
        this.analytics = analytics;
        if (trackingId != null && !trackingId.isEmpty()) {
            fields.put("&tid", trackingId);
        }
    }

    /** Sets a field sent with every later hit; null removes it. */
    public synchronized void a(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    /** Sends a hit: the tracker's fields with the given parameters over them. */
    public synchronized void a(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<String, String>(fields);
        hit.putAll(params);
        analytics.keep(hit);
    }
}
