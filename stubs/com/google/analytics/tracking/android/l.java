/*
 * Stand-in for the Google Analytics v3 SDK's activity tracker, under the shrunk names the app
 * calls: a tracker that keeps the session fields AnalyticsTracker reads and writes, and marks the
 * first hit of a new session.
 */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class l extends ak {
    public interface Clock {
        long a();
    }

    /** Looks up a screen name as a string resource of that name. */
    public static class NameLookup {
        private final Context context;

        NameLookup(Context context) {
            this.context = context;
        }

        public String a(String name) {
            int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
            return id == 0 ? null : context.getString(id);
        }
    }

    /** Marks the app as no longer in the foreground when no activity started in time. */
    public class a extends TimerTask {
        public a(byte unused) {
        }

        @Override
        public void run() {
            j = false;
            Log.i(u.TAG, "app no longer in the foreground");
        }
    }

    private static l instance;

    /** Activities started and not yet stopped. */
    public int b;
    /** Session timeout in milliseconds. */
    public long c = 30000L;
    /** Clock reading at the last stop. */
    public long d;
    /** Screen names by activity class name. */
    public final Map<String, String> e = new HashMap<String, String>();
    public NameLookup f;
    public Clock g = new Clock() {
        @Override
        public long a() {
            return System.currentTimeMillis();
        }
    };
    public Timer h;
    public a i;
    /** Whether the app is in the foreground. */
    public volatile boolean j;
    /** Whether the next hit starts a new session. */
    public boolean k;
    /** Whether each activity start sends an appview hit. */
    public boolean a_5 = true;

    private final Context context;

    private l(Context context) {
        super(u.a(context), "");
        this.context = context;
        this.f = new NameLookup(context);
    }

    /** One tracker for each application. */
    public static synchronized l a(Context context) {
        Context appContext = u.applicationOf(context);
        if (instance == null || instance.context != appContext) {
            instance = new l(appContext);
        }
        return instance;
    }

    /** Cancels the timer started at the last stop. */
    public synchronized void a() {
        if (h != null) {
            h.cancel();
            h = null;
        }
    }

    @Override
    public synchronized void a(Map<String, String> params) {
        if (k) {
            params = new HashMap<String, String>(params);
            params.put("&sc", "start");
            k = false;
        }
        super.a(params);
    }
}
