/*
 * Keeps the running Application in a static field for helpers that have no Context. At start it
 * sets up AnalyticsTracker and Flurry. A listener registered last in onCreate then keeps
 * AnalyticsTracker in step with each later change of the enable_analytics preference.
 */
package com.Prisanex.Cat.HD;

import android.app.Application;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import com.flurry.android.a;

/**
 * The manifest's Application: starts analytics and Flurry, and passes each change of the
 * enable_analytics preference on to AnalyticsTracker.
 */
public class AndromoApplication extends Application {
    /**
     * Set in onCreate; until then getInstance returns null, which DeviceHelper and DeviceSupport
     * check before using it.
     */
    private static AndromoApplication instance;

    // Held here because SharedPreferences keeps its listeners only weakly.
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    if ("enable_analytics".equals(key)) {
                        // The stored value is negated before it is passed: false gives true, and a
                        // removed key reads as the default true and gives false.
                        AnalyticsTracker.handlePreferenceChange(AndromoApplication.this,
                                !prefs.getBoolean(key, true));
                    }
                }
            };

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AnalyticsTracker.initialize(this);
        AnalyticsTracker.syncOptOut(this);
        a.a(new FlurryLaunchListener());
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(preferenceListener);
    }
}
