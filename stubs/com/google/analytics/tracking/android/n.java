/*
 * Stand-in for the Google Analytics v3 SDK's exception reporter, under the shrunk name the app
 * calls: sends an uncaught exception as an exception hit, dispatches, then hands it on to the
 * previous handler.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class n implements Thread.UncaughtExceptionHandler {
    private final ak tracker;
    private final q dispatcher;
    private final Thread.UncaughtExceptionHandler previous;

    public n(ak tracker, q dispatcher, Thread.UncaughtExceptionHandler previous, Context context) {
        this.tracker = tracker;
        this.dispatcher = dispatcher;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "exception");
        hit.put("&exd", error.getClass().getName() + " (@" + thread.getName() + ")");
        hit.put("&exf", "1");
        tracker.a(hit);
        dispatcher.c();
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
