/*
 * Stand-in for the ad network's interstitial: no ad SDK is named in the code and no ad service can
 * be reached here, so it never has an ad to show and showAdThen runs the pending action at once.
 */
package com.Prisanex.Cat.HD.ads;

import android.app.Activity;
import android.util.Log;

import com.Prisanex.Cat.HD.ActionTiming;
import com.Prisanex.Cat.HD.InterstitialHelperBase;

public class StandInInterstitial extends InterstitialHelperBase {
    private static final String TAG = "StandInInterstitial";

    @Override
    protected boolean canShow() {
        return isAvailable();
    }

    @Override
    protected int getAdState() {
        return ActionTiming.AFTER_SHOW_ATTEMPT;
    }

    @Override
    protected void loadAd() {
        Log.i(TAG, "loadAd: no interstitial to load");
    }

    @Override
    protected boolean isAvailable() {
        return false;
    }

    @Override
    protected boolean showAd(Activity activity) {
        return false;
    }
}
