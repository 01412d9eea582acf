/*
 * Stand-in for the Google Analytics v3 SDK's dispatcher, under the shrunk name the app calls:
 * hands the kept hits on (to the log) when asked, or once the dispatch period has passed.
 */
package com.google.analytics.tracking.android;

public class q {
    private static final q INSTANCE = new q();

    int dispatchPeriodSeconds = 1800;

    public static q a() {
        return INSTANCE;
    }

    public void a(int seconds) {
        dispatchPeriodSeconds = seconds;
    }

    public void c() {
        u analytics = u.current();
        if (analytics != null) {
            analytics.dispatch();
        }
    }
}
