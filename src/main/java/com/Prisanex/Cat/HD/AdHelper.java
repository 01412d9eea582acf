package com.Prisanex.Cat.HD;

import android.app.Activity;
import android.widget.LinearLayout;

import com.Prisanex.Cat.HD.ads.AdPlacements;
import com.Prisanex.Cat.HD.ads.BannerAdView;

/** Puts the ad network's banners in the screens' ad layouts and reports what they do. */
final class AdHelper {
    private AdHelper() {
    }

    static void setupAdLayout(Activity activity, LinearLayout adLayout) {
        setupAdLayout(activity, adLayout, AdPlacements.CONTENT);
    }

    /** Asks for a banner for the placement and puts it in adLayout once one is received. */
    static void setupAdLayout(Activity activity, final LinearLayout adLayout, AdPlacements placement) {
        if (adLayout == null) {
            return;
        }
        final BannerAdView banner = new BannerAdView(activity, placement.name());
        banner.load(new BannerAdView.Listener() {
            @Override
            public void onReceived() {
                adLayout.removeAllViews();
                adLayout.addView(banner);
                AnalyticsTracker.onAdReceived();
                FlurryLogger.logBannerAd();
            }

            @Override
            public void onFailed() {
                AnalyticsTracker.onAdFailed();
            }

            @Override
            public void onClicked() {
                AnalyticsTracker.onAdClicked();
            }
        });
    }

    /** Has the interstitial load its next ad. */
    static void onInterstitialFinished() {
        ContentLauncher.interstitial().loadAd();
    }
}
