/*
 * Robolectric tests of the ad code and its neighbours. They check that each screen places and
 * reports its banner, how the audio receiver keeps a pending item, that Glide finds the app's
 * configuration module, and when InterstitialHelperBase.showAdThen runs its action for each
 * ActionTiming value. TimedInterstitial fixes the timing and whether an ad exists, and stateIntent
 * fakes the audio service's report, so no ad network or service is needed.
 */
package com.Prisanex.Cat.HD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void eachScreenShowsTheBannerPlaceholderAndReportsItsClicks() {
        Class<?>[] screens = { Gallery129585.class, Gallery129585_Content.class, Gallery129589.class, Gallery129589_Content.class };
        for (Class<?> screen : screens) {
            // Reset for each screen, as the counts below expect exactly one event from this screen
            // alone.
            ShadowLog.reset();
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            LinearLayout adLayout = (LinearLayout) activity.findViewById(R.id.contentAdLayout);
            // AdHelper clears the layout before adding the banner, so exactly one child is
            // expected, a TextView reading Ad.
            assertEquals(1, adLayout.getChildCount());
            TextView banner = (TextView) adLayout.getChildAt(0);
            assertEquals("Ad", banner.getText().toString());
            assertEquals(1, TestSupport.hits("&ec=AdMob", "&ea=Received").size());
            assertEquals(1, TestSupport.logged("FlurryStandIn", "event banner_ad").size());

            // The click goes through the banner listener's onClicked, which gives one Clicked hit
            // per screen.
            banner.performClick();
            assertEquals(1, TestSupport.hits("&ec=AdMob", "&ea=Clicked").size());
        }
    }

    @Test
    public void audioReceiverKeepsThePausedItemOnlyWhileAudioIsPending() {
        AudioItem item = new AudioItem();
        InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
        // The receiver's state lives in static fields, so the test resets both before the first
        // report.
        InterstitialHelperBase.pendingAudioItem = null;

        InterstitialHelperBase.audioPending = false;
        // With nothing pending, even a Paused report leaves the item unset.
        receiver.onReceive(RuntimeEnvironment.getApplication(), stateIntent("Paused", item));
        assertNull(InterstitialHelperBase.pendingAudioItem);

        InterstitialHelperBase.audioPending = true;
        // While audio is pending, a Playing report neither keeps the item nor clears the flag.
        receiver.onReceive(RuntimeEnvironment.getApplication(), stateIntent("Playing", item));
        assertNull(InterstitialHelperBase.pendingAudioItem);
        assertTrue(InterstitialHelperBase.audioPending);

        // Paused while pending keeps the very object reported and clears the flag, so a second
        // Paused would not replace it.
        receiver.onReceive(RuntimeEnvironment.getApplication(), stateIntent("Paused", item));
        assertSame(item, InterstitialHelperBase.pendingAudioItem);
        assertFalse(InterstitialHelperBase.audioPending);
    }

    @Test
    public void glideFindsTheAppsModuleInTheManifestAndDecodesArgb8888() throws Exception {
        boolean found = false;
        // ManifestParser reads the GlideModule entries from the manifest's meta-data, and one of
        // them must be GlideConfiguration.
        for (GlideModule module : new ManifestParser(RuntimeEnvironment.getApplication()).parse()) {
            found |= module instanceof GlideConfiguration;
        }
        assertTrue(found);
        // decodeFormat is private in Glide, so it is read by reflection from the instance
        // Glide.get built with the modules applied.
        Field decodeFormat = Glide.class.getDeclaredField("decodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.get(Glide.get(RuntimeEnvironment.getApplication())));
    }

    @Test
    public void showAdThenRunsEachActionOnceAtTheTimeItsTimingNames() {
        // Before the ad: at once, and not again when the ad shows or closes.
        TimedInterstitial before = new TimedInterstitial(ActionTiming.BEFORE_AD, true);
        // BEFORE_AD runs the action inside showAdThen, which still returns true because an ad can
        // be shown.
        assertTrue(before.showAdThen(before.action));
        assertEquals(1, before.runs);
        before.onAdShown();
        before.onAdDismissed();
        assertEquals(1, before.runs);

        // AFTER_SHOW_ATTEMPT has also run the action once by the time showAdThen returns, without
        // any ad callback.
        TimedInterstitial attempt = new TimedInterstitial(ActionTiming.AFTER_SHOW_ATTEMPT, true);
        attempt.showAdThen(attempt.action);
        assertEquals(1, attempt.runs);

        // On shown: a close alone does not run it.
        TimedInterstitial shown = new TimedInterstitial(ActionTiming.ON_AD_SHOWN, true);
        shown.showAdThen(shown.action);
        shown.onAdDismissed();
        assertEquals(0, shown.runs);
        shown.onAdShown();
        // A second shown callback adds nothing, so the action runs at most once.
        shown.onAdShown();
        assertEquals(1, shown.runs);

        TimedInterstitial either = new TimedInterstitial(ActionTiming.ON_AD_SHOWN_OR_DISMISSED, true);
        either.showAdThen(either.action);
        assertEquals(0, either.runs);
        // Either callback runs it; the dismiss comes first here, and the later shown callback adds
        // nothing.
        either.onAdDismissed();
        either.onAdShown();
        assertEquals(1, either.runs);

        // With no ad to show, the action runs at once whatever the timing.
        TimedInterstitial none = new TimedInterstitial(ActionTiming.ON_AD_SHOWN, false);
        ShadowLog.reset();
        assertFalse(none.showAdThen(none.action));
        assertEquals(1, none.runs);
        // This loadAd is logged under the app's shared interstitial tag, because
        // TimedInterstitial's own loadAd does nothing.
        assertEquals(1, TestSupport.logged("StandInInterstitial", "loadAd").size());
    }

    /** An interstitial whose timing and ad are set by the test. */
    private static final class TimedInterstitial extends InterstitialHelperBase {
        private final int timing;
        private final boolean hasAd;
        int runs;
        /**
         * Counts the runs so each step can check how many times the action fired.
         */
        final Runnable action = () -> runs++;

        TimedInterstitial(int timing, boolean hasAd) {
            this.timing = timing;
            this.hasAd = hasAd;
        }

        @Override
        protected boolean canShow() {
            return hasAd;
        }

        @Override
        protected int getAdState() {
            // The timing is handed to the base through getAdState.
            return timing;
        }

        @Override
        protected void loadAd() {
        }

        @Override
        protected boolean isAvailable() {
            return hasAd;
        }

        @Override
        protected boolean showAd(Activity activity) {
            return hasAd;
        }
    }

    /** The audio service's state report, under the keys the receiver reads. */
    private static Intent stateIntent(final String state, final AudioItem item) {
        // The overrides ignore the name asked for, so any key the receiver reads returns the given
        // state and item.
        return new Intent("") {
            @Override
            public String getStringExtra(String name) {
                return state;
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T extends Parcelable> T getParcelableExtra(String name) {
                return (T) item;
            }
        };
    }
}
