/*
 * Robolectric tests of the analytics and Flurry reporting that AndromoActivity and
 * AndromoApplication drive. They check the appview hits each screen sends and when one marks a
 * session start, what the enable_analytics preference blocks at start and later, and which Flurry
 * events are logged until the last screen stops. Hits and log lines are read through TestSupport,
 * and two tests set fields on the object l.a returns to steer its state.
 */
package com.Prisanex.Cat.HD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import com.google.analytics.tracking.android.l;
import com.google.analytics.tracking.android.u;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private static final String FLURRY = "FlurryStandIn";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachScreenSendsAnAppviewNamedAfterItsActivityAndTheFirstStartsTheSession() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ActivityController<Gallery129585> gallery = Robolectric.buildActivity(Gallery129585.class).setup();

        // Two setups give two appviews in start order, and the start marker rides only on the
        // first.
        List<String> appviews = TestSupport.hits("&t=appview");
        assertEquals(2, appviews.size());
        assertTrue(appviews.get(0).contains("&cd=com.Prisanex.Cat.HD.HomeActivity"));
        assertTrue(appviews.get(0).contains("&sc=start"));
        assertTrue(appviews.get(1).contains("&cd=com.Prisanex.Cat.HD.Gallery129585"));
        assertFalse(appviews.get(1).contains("&sc="));

        final l tracker = l.a(app);
        gallery.pause().stop();
        home.pause().stop();
        assertEquals(0, tracker.b);
        // A second after the last stop the app is no longer in the foreground.
        assertTrue(tracker.j);
        // j is still true right after the stops and must turn false later, so the test waits for
        // it instead of asserting at once.
        TestSupport.waitUntil(() -> !tracker.j);
    }

    @Test
    public void aStartAfterTheSessionTimeoutStartsANewSessionAndOneWithinItDoesNot() {
        // An array, so the lambda given to tracker.g can return a value the test changes later.
        final long[] now = { 35000L };
        l tracker = l.a(app);
        tracker.g = () -> now[0];
        tracker.c = 30000L;
        tracker.d = 10000L;

        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(TestSupport.hits("&sc=start").isEmpty());

        home.pause().stop();
        // The stop's timer has marked the app as in the background.
        tracker.a();
        // a() is called directly instead of waiting on the stop's timer, and j is then cleared by
        // hand before the next start.
        tracker.j = false;
        // 35000 + 30001 = 65001, which is 30001 past the first start, one more than the 30000 set
        // on tracker.c, so this start must send sc=start.
        now[0] = 35000L + 30001L;
        Robolectric.buildActivity(Gallery129585.class).setup();
        assertEquals(1, TestSupport.hits("&sc=start", "&cd=com.Prisanex.Cat.HD.Gallery129585").size());
    }

    @Test
    public void noHitIsKeptWhileAnalyticsIsSwitchedOffAtStartOrLater() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes synchronously, so the change is in place before the next activity starts.
        prefs.edit().putBoolean("enable_analytics", false).commit();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(TestSupport.hits().isEmpty());

        // Switching analytics back on takes effect at once through the application's listener,
        // with no restart.
        prefs.edit().putBoolean("enable_analytics", true).commit();
        Robolectric.buildActivity(Gallery129585.class).setup();
        assertEquals(1, TestSupport.hits("&t=appview").size());

        // A new start of the app reads the stored choice.
        prefs.edit().putBoolean("enable_analytics", false).commit();
        u.a(app).a(false);
        // Rerunning onCreate after passing false to u.a(app).a means an empty result below rests
        // on what start reads from the stored preference.
        app.onCreate();
        // Cleared after onCreate, so any hit counted below comes from the Gallery129589 screen
        // alone.
        ShadowLog.reset();
        Robolectric.buildActivity(Gallery129589.class).setup();
        assertTrue(TestSupport.hits().isEmpty());
    }

    @Test
    public void flurryLogsTheLaunchOnceAndEachScreensPageViewUntilTheLastScreenStops() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ActivityController<Gallery129585> gallery = Robolectric.buildActivity(Gallery129585.class).setup();
        ActivityController<Gallery129585_Content> viewer = Robolectric.buildActivity(Gallery129585_Content.class,
                new Intent(app, Gallery129585_Content.class)).setup();

        assertEquals(1, TestSupport.logged(FLURRY, "event app_launch", "package_name=com.Prisanex.Cat.HD").size());
        assertEquals(1, TestSupport.logged(FLURRY, "event page_view", "activity_type=Photo Index").size());
        // The trailing comma keeps this match apart from the Photo Index line, so each of the two
        // screens is counted once.
        assertEquals(1, TestSupport.logged(FLURRY, "event page_view", "activity_type=Photo,").size());

        viewer.pause().stop();
        gallery.pause().stop();
        // Flurry stays enabled while any screen is still started: two of the three have stopped
        // here.
        assertTrue(FlurryLogger.isEnabled());
        home.pause().stop();
        ShadowLog.reset();
        FlurryLogger.logPageView("Photo");
        FlurryLogger.logBannerAd();
        // After the last stop, page views and banner events are dropped, so nothing new reaches
        // the Flurry log.
        assertTrue(TestSupport.logged(FLURRY).isEmpty());
    }
}
