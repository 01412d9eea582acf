/*
 * Stand-in for the Google Analytics v3 SDK's usage record, under the shrunk names the app calls:
 * it notes which SDK calls were made, unless noting is switched off.
 */
package com.google.analytics.tracking.android;

import java.util.EnumSet;
import java.util.Set;

public class t {
    public enum a {
        EASY_TRACKER_ACTIVITY_START,
        EASY_TRACKER_ACTIVITY_STOP
    }

    private static final t INSTANCE = new t();

    private final Set<a> used = EnumSet.noneOf(a.class);
    private boolean disabled;

    public static t a() {
        return INSTANCE;
    }

    public synchronized void a(a usage) {
        if (!disabled) {
            used.add(usage);
        }
    }

    public synchronized void a(boolean disable) {
        disabled = disable;
    }
}
