/*
 * Static helpers the tests share. waitUntil polls a condition while draining the main looper.
 * logged filters Robolectric's captured log for one tag, and hits keeps only the
 * GoogleAnalyticsStandIn messages that start with "hit ".
 */
package com.Prisanex.Cat.HD;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Waits for the app's background work, and reads what the stand-ins wrote to the log. */
final class TestSupport {
    private TestSupport() {
    }

    /**
     * Up to 500 rounds of idle, check and 10 ms sleep, about 5 s in all before failing; idling
     * first lets results that workers posted to the main looper run before each check.
     */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    /** The messages the given stand-in logged that contain every one of the parts. */
    static List<String> logged(String tag, String... parts) {
        List<String> found = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            boolean all = true;
            for (String part : parts) {
                // &= does not stop at the first miss; with no parts given, every message of the
                // tag matches.
                all &= item.msg.contains(part);
            }
            if (all) {
                found.add(item.msg);
            }
        }
        return found;
    }

    static List<String> hits(String... parts) {
        List<String> found = new ArrayList<String>();
        for (String msg : logged("GoogleAnalyticsStandIn", parts)) {
            // Of the messages holding every part, only those beginning with "hit " count.
            if (msg.startsWith("hit ")) {
                found.add(msg);
            }
        }
        return found;
    }
}
