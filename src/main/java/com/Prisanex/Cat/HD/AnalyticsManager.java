/*
 * Keeps one lazily created instance that, when its static flags allow, builds a tracker from the
 * application context in initialize and then tags screens and events on it. initialize must run
 * first, since setScreenName and sendEvent do nothing while defaultTracker is null. The first
 * successful initialize also stores a preference through AnalyticsTracker.saveOptOutPref and
 * chains a new uncaught-exception handler ahead of the one already installed.
 */
package com.Prisanex.Cat.HD;

import android.content.Context;

public final class AnalyticsManager {
    /**
     * The holder class is initialized only on the first getInstance call, and the JVM runs class
     * initialization once, so every caller gets the same instance.
     */
    private static final class TrackerInstanceHolder {
        public static final AnalyticsManager instance = new AnalyticsManager();
    }

    public static AnalyticsManager getInstance() { return TrackerInstanceHolder.instance; }

    private static boolean enabled = false;
    private static boolean disabled = true;

    private Context appContext;
    private com.google.analytics.tracking.android.ak defaultTracker;
    com.google.analytics.tracking.android.u tracker;

    private AnalyticsManager() {}

    public static boolean isDisabled() {
        return disabled;
    }

    public void initialize(Context context) {
        // Read before the first block assigns appContext, so the second block runs only on a call
        // that entered with no context and left with a tracker.
        boolean firstTime = (appContext == null);

        if (context != null && enabled) {
            appContext = context.getApplicationContext();
            tracker = com.google.analytics.tracking.android.u.a(context);
            defaultTracker = tracker.a("", "");
            defaultTracker.a("&aip", "1");
            defaultTracker.a("&av", "5.0.11");
        }

        if (firstTime && defaultTracker != null) {
            final boolean optedOut = com.google.analytics.tracking.android.u.a(appContext).c();
            AnalyticsTracker.saveOptOutPref(appContext, !optedOut);
            com.google.analytics.tracking.android.q.a().a(300);
            Thread.setDefaultUncaughtExceptionHandler(new com.google.analytics.tracking.android.n(defaultTracker,
                    com.google.analytics.tracking.android.q.a(), Thread.getDefaultUncaughtExceptionHandler(),
                    appContext));
        }
    }

    public void setScreenName(String screenName) {
        if (defaultTracker != null && enabled && !disabled) {
            defaultTracker.a("&cd", screenName);
            defaultTracker.a(com.google.analytics.tracking.android.z.b().a());
        }
    }

    public void sendEvent(String category, String action, String label, Long value) {
        if (defaultTracker != null && enabled) {
            // A null label becomes the package name; value is passed on as given, null included.
            label = label != null ? label : "com.Prisanex.Cat.HD";
            defaultTracker.a(com.google.analytics.tracking.android.z.a(category, action, label, value).a());
        }
    }
}
