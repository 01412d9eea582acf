/*
 * Stand-in for the Flurry SDK, under the shrunk names the app calls: the SDK needs its service and
 * the app's key, so sessions and events are kept here and written to the log. A session is active
 * while any screen is started; the launch listener runs when one begins.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class a {
    private static final String TAG = "FlurryStandIn";

    private static Context appContext;
    private static b launchListener;
    private static int startedScreens;
    private static final Map<String, String> sessionProperties = new HashMap<String, String>();
    private static final List<String> sessionEvents = new ArrayList<String>();

    private a() {
    }

    /** Registers the listener run when a session begins. */
    public static synchronized void a(b listener) {
        launchListener = listener;
    }

    /** A screen started: begins a session when none is active. */
    public static void a(Context context) {
        b listener = null;
        synchronized (a.class) {
            Context app = context.getApplicationContext();
            if (app != appContext) {
                appContext = app;
                startedScreens = 0;
            }
            if (startedScreens++ == 0) {
                sessionProperties.clear();
                sessionEvents.clear();
                Log.i(TAG, "session started");
                listener = launchListener;
            }
        }
        if (listener != null) {
            listener.a();
        }
    }

    /** Whether a session is active. */
    public static synchronized boolean a() {
        return startedScreens > 0;
    }

    /** A screen stopped: the session ends with the last one. */
    public static synchronized void b() {
        if (startedScreens > 0 && --startedScreens == 0) {
            Log.i(TAG, "session ended with " + sessionEvents.size() + " events");
            sessionEvents.clear();
        }
    }

    /** Sets a property of the session. */
    public static synchronized void a(String key, String value) {
        sessionProperties.put(key, value);
        Log.i(TAG, "property " + key + "=" + value);
    }

    /** Logs an event with its parameters. */
    public static synchronized void a(String event, Map<String, String> params) {
        String entry = event + " " + new java.util.TreeMap<String, String>(params);
        sessionEvents.add(entry);
        Log.i(TAG, "event " + entry);
    }
}
