/*
 * Stand-in for the Google Analytics v3 SDK's analytics instance, under the shrunk name the app
 * calls: no registry serves these names and the service can't be reached here. It keeps each
 * hit locally for dispatch, writes it to the log, and drops hits while the app opt-out is set.
 */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class u {
    static final String TAG = "GoogleAnalyticsStandIn";

    private static u instance;

    final Context context;
    private boolean appOptOut;
    private final List<Map<String, String>> pendingHits = new ArrayList<Map<String, String>>();
    private long lastDispatch = System.currentTimeMillis();

    private u(Context context) {
        this.context = context;
    }

    /** One instance for each application. */
    public static synchronized u a(Context context) {
        Context appContext = applicationOf(context);
        if (instance == null || instance.context != appContext) {
            instance = new u(appContext);
        }
        return instance;
    }

    static Context applicationOf(Context context) {
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static synchronized u current() {
        return instance;
    }

    /** A tracker with its own fields, sending through this instance. */
    public ak a(String name, String trackingId) {
        return new ak(this, trackingId);
    }

    /** Whether the app opted out. */
    public synchronized boolean c() {
        return appOptOut;
    }

    /** Sets the app opt-out; hits kept so far are dropped with it. */
    public synchronized void a(boolean optOut) {
        appOptOut = optOut;
        if (optOut) {
            pendingHits.clear();
        }
    }

    synchronized void keep(Map<String, String> hit) {
        if (appOptOut) {
            Log.d(TAG, "opted out, hit dropped: " + hit);
            return;
        }
        pendingHits.add(hit);
        Log.i(TAG, "hit " + hit);
        int period = q.a().dispatchPeriodSeconds;
        if (period > 0 && System.currentTimeMillis() - lastDispatch >= period * 1000L) {
            dispatch();
        }
    }

    synchronized void dispatch() {
        Log.i(TAG, "dispatched " + pendingHits.size() + " hits");
        pendingHits.clear();
        lastDispatch = System.currentTimeMillis();
    }
}
