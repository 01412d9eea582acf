package com.Prisanex.Cat.HD;

/** When InterstitialHelperBase.showAdThen runs its action, relative to the ad. */
public final class ActionTiming {
    private ActionTiming() {
    }

    public static final int BEFORE_AD = 0;
    public static final int AFTER_SHOW_ATTEMPT = 1;
    public static final int ON_AD_SHOWN = 2;
    public static final int ON_AD_SHOWN_OR_DISMISSED = 3;
}
