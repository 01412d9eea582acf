/*
 * Starts a content screen behind the app's one interstitial, which is created on first use and
 * shared by every launch and by AdHelper, which reloads it.
 */
package com.Prisanex.Cat.HD;

import android.app.Activity;
import android.content.Intent;

import com.Prisanex.Cat.HD.ads.StandInInterstitial;

/** Opens a content screen as the action of the app's interstitial. */
final class ContentLauncher {
    private static InterstitialHelperBase interstitial;

    private ContentLauncher() {
    }

    static InterstitialHelperBase interstitial() {
        if (interstitial == null) {
            interstitial = new StandInInterstitial();
        }
        return interstitial;
    }

    static void launch(final Activity activity, final Intent intent) {
        InterstitialHelperBase ad = interstitial();
        boolean canShow = ad.showAdThen(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
        // With no ad to show, showAdThen returns false and has already run the action itself, so
        // the ad is shown only on true.
        if (canShow) {
            ad.showAd(activity);
        }
    }
}
