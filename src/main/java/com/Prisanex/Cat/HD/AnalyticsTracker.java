/*
 * Fans lifecycle, screen, event and opt-out notifications out to up to three destinations chosen
 * by static flags: calls through l, u and z, the AnalyticsManager singleton, and EmptyConfig.
 * activityStarted and activityStopped raise and lower field b on the object l.a returns, so they
 * are meant to come in pairs. initialize stores the context that setScreenName and
 * trackEventWithLabel need. The opt-out choice lives in the default SharedPreferences under
 * enable_analytics, written by saveOptOutPref, also from AnalyticsManager.initialize, and read by
 * readOptOutPref.
 */
package com.Prisanex.Cat.HD;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public final class AnalyticsTracker {
    private static Context appContext;
    private static boolean googleAnalyticsEnabled = true;
    private static boolean altTrackerEnabled = false;
    private static boolean thirdTrackerEnabled = false;


    /**
     * Undoes the increment of b made by activityStarted, records the time from g.a() in d, and
     * starts a one-shot timer once b reaches zero.
     */
    static void activityStopped(Activity activity) {
        if (googleAnalyticsEnabled) {
            com.google.analytics.tracking.android.l tracker = com.google.analytics.tracking.android.l.a(activity);
            com.google.analytics.tracking.android.t.a()
                    .a(com.google.analytics.tracking.android.t.a.EASY_TRACKER_ACTIVITY_STOP);
            tracker.b--;
            // Clamping keeps b at zero when stops outnumber starts, so the b == 0 branch below
            // still schedules the timer.
            tracker.b = Math.max(0, tracker.b);
            tracker.d = tracker.g.a();
            if (tracker.b == 0) {
                // no activity is running any more: wait briefly for the next one to start
                tracker.a();
                tracker.i = tracker.new a((byte) 0);
                // tracker.a() has already run; the new Timer replaces h and the new task replaces
                // i, and the task runs once after 1000 ms.
                tracker.h = new Timer("waitForActivityStart");
                tracker.h.schedule(tracker.i, 1000L);
            }
        }
        if (altTrackerEnabled) {
            // Send analytics
            AnalyticsManager manager = AnalyticsManager.getInstance();
            if (!AnalyticsManager.isDisabled()) {
                manager.sendEvent("", "", "", 0L);
            }
        }
        if (thirdTrackerEnabled) {
            EmptyConfig config = EmptyConfig.ConfigInstanceHolder.instance;
        }
    }

    static void activityStarted(Activity activity, String screenName) {
        if (googleAnalyticsEnabled) {
            com.google.analytics.tracking.android.l tracker = com.google.analytics.tracking.android.l.a(activity);
            com.google.analytics.tracking.android.t.a()
                    .a(com.google.analytics.tracking.android.t.a.EASY_TRACKER_ACTIVITY_START);
            tracker.a();
            // flag a new session when the timeout since the last stop has run out
            if (!tracker.j && tracker.b == 0
                    && !(tracker.c != 0L && (tracker.c <= 0L || tracker.g.a() <= tracker.d + tracker.c))) {
                // k is set only when j is false, b is 0 and either c is 0 or c is positive and the
                // time from g.a() exceeds d + c; with c = 30000 and d = 1000, a time of 40000
                // exceeds 31000 and sets k, while a negative c never sets it.
                tracker.k = true;
            }
            tracker.j = true;
            // Incremented after the check so the condition above sees the value left by the last
            // stop.
            tracker.b++;
            if (tracker.a_5) {
                Map<String, String> hit = new HashMap<>();
                hit.put("&t", "appview");
                com.google.analytics.tracking.android.t.a().a(true);
                String canonicalName = activity.getClass().getCanonicalName();
                String activityName;
                // The display name is resolved once per activity class: f.a is tried, the
                // canonical name is used if it returns null, and the result is stored in e for
                // later starts.
                if (tracker.e.containsKey(canonicalName)) {
                    activityName = tracker.e.get(canonicalName);
                } else {
                    activityName = tracker.f.a(canonicalName);
                    if (activityName == null) {
                        activityName = canonicalName;
                    }
                    tracker.e.put(canonicalName, activityName);
                }
                tracker.a("&cd", activityName);
                tracker.a(hit);
                com.google.analytics.tracking.android.t.a().a(false);
            }
        }
        if (altTrackerEnabled) {
            // Send analytics
            AnalyticsManager manager = AnalyticsManager.getInstance();
            if (!AnalyticsManager.isDisabled()) {
                // screenName is used only here; the l path above names the screen from the
                // activity class instead.
                manager.setScreenName(screenName);
            }
        }
        if (thirdTrackerEnabled) {
            EmptyConfig config = EmptyConfig.ConfigInstanceHolder.instance;
        }
    }

    /**
     * Reads the stored enable_analytics flag and passes its negation to u.a(context).a; with
     * nothing stored the flag reads true, so false is passed.
     */
    static void syncOptOut(Context context) {
        if (isAnyEnabled()) {
            boolean optOut = readOptOutPref(context);
            com.google.analytics.tracking.android.u.a(context).a(!optOut);
        }
    }

    /**
     * Unlike syncOptOut, optOut is passed to u.a(context).a as given, not negated. In the alt
     * branch the disable event is logged before manager.tracker receives the new value and the
     * enable event after it.
     */
    static void handlePreferenceChange(Context context, boolean optOut) {
        com.google.analytics.tracking.android.u.a(context).a(optOut);

        if (altTrackerEnabled) {
            if (optOut) {
                logEvent("Analytics", "Disabled in Prefs");
                com.google.analytics.tracking.android.q.a().c();
            }

            // Pass the opt-out on to the manager's analytics instance.
            AnalyticsManager manager = AnalyticsManager.getInstance();
            // manager.tracker stays null until AnalyticsManager.initialize has built it, so the
            // value is forwarded only after that.
            if (manager.tracker != null) {
                manager.tracker.a(optOut);
            }

            if (!optOut) {
                logEvent("Analytics", "Enabled in Prefs");
            }
        } else if (thirdTrackerEnabled){
            if (optOut) {
                logEvent("Analytics", "Disabled in Prefs");
                com.google.analytics.tracking.android.q.a().c();
            }

            EmptyConfig config = EmptyConfig.ConfigInstanceHolder.instance;

            if (!optOut) {
                logEvent("Analytics", "Enabled in Prefs");
            }
        }
    }

    static void setScreenName(String screenName) {
        if (googleAnalyticsEnabled && appContext != null) {
            final com.google.analytics.tracking.android.ak defaultTracker =
                    com.google.analytics.tracking.android.l.a(appContext);
            defaultTracker.a("&cd", screenName);
            defaultTracker.a(com.google.analytics.tracking.android.z.b().a());
        }
    }

    /**
     * Leaves label and value null, so AnalyticsManager.sendEvent substitutes the package name as
     * the label.
     */
    static void trackEvent(String category, String action) {
        if (altTrackerEnabled) {
            final AnalyticsManager manager = AnalyticsManager.getInstance();
            if (!AnalyticsManager.isDisabled()) {
                manager.sendEvent(category, action, null, null);
            }
        }
    }

    /**
     * Does nothing until initialize has stored appContext; the value is always null.
     */
    static void trackEventWithLabel(String category, String action, String label) {
        if (googleAnalyticsEnabled && appContext != null) {
            com.google.analytics.tracking.android.l tracker = com.google.analytics.tracking.android.l.a(appContext);
            tracker.a(com.google.analytics.tracking.android.z.a(category, action, label, null).a());
        }
    }

    static boolean isAnyEnabled() {
        return googleAnalyticsEnabled || altTrackerEnabled || thirdTrackerEnabled;
    }

    static void notifyThirdParty() {
        if (thirdTrackerEnabled) {
            EmptyConfig config = EmptyConfig.ConfigInstanceHolder.instance;
        }
    }

    /**
     * Stores the context used by the static setScreenName and trackEventWithLabel, then
     * initializes the manager when its flag is set.
     */
    static void initialize(Context context) {
        appContext = context;
        if (altTrackerEnabled) {
            AnalyticsManager.getInstance().initialize(context);
        }
        if (thirdTrackerEnabled) {
            EmptyConfig config = EmptyConfig.ConfigInstanceHolder.instance;
        }
    }


    /**
     * Writes value under enable_analytics with commit, which writes synchronously; a null context
     * writes nothing.
     */
    static void saveOptOutPref(Context context, boolean value) {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("enable_analytics", value);
                editor.commit();
            }
        }
    }


    private static void logEvent(String category, String action) {
        // each call checks whether its particular tracker is enabled
        trackEventWithLabel(category, action, null);
        trackEvent(category, action);
        notifyThirdPartyOnly();
    }

    static void sendScreen(String screenName) {
        if (altTrackerEnabled) {
            AnalyticsManager.getInstance().setScreenName(screenName);
        }
    }

    static void notifyThirdPartyOnly() {
        if (thirdTrackerEnabled) {
            EmptyConfig config = EmptyConfig.ConfigInstanceHolder.instance;
        }
    }


    /**
     * Returns the stored enable_analytics flag, true when no value is stored and false when
     * context is null.
     */
    static boolean readOptOutPref(Context context) {
        boolean enabled = false;
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs != null)
                enabled = prefs.getBoolean("enable_analytics", true);
        }
        return enabled;
    }


    /**
     * Each of the three ad callbacks sends one AdMob event through logEvent.
     */
    static void onAdClicked() {
        logEvent("AdMob", "Clicked");
    }

    static void onAdReceived() {
        logEvent("AdMob", "Received");
    }

    static void onAdFailed() {
        logEvent("AdMob", "Failed (Nothing Received)");
    }
}
