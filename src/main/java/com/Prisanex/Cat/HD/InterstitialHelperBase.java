/*
 * Base for interstitial-ad helpers that run one deferred action around an ad. showAdThen stores
 * the action and, depending on the timing that getAdState reports, runs it before the ad, after
 * the show attempt, or later from onAdShown or onAdDismissed. Subclasses supply availability,
 * loading, showing and the timing. runPendingAction clears the action after running it, so
 * whichever of these paths fires first runs it and later ones find nothing. Each path also reports
 * completion to AdHelper.
 */
package com.Prisanex.Cat.HD;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase
{
    /**
     * Holds the action from the latest showAdThen call until one of the timing paths runs it.
     */
    private Runnable pendingAction;
    boolean enabled = true;

    static AudioItem pendingAudioItem;
    static Context appContext;
    static boolean audioPending = false;
    static AudioServiceReceiver audioReceiver;

    public static class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Reads a playback-state extra. If the state is Paused while audio is pending, it
            // stores the intent's parcelable item in the static pendingAudioItem and clears the
            // pending flag.
            String action = (intent != null) ? intent.getAction() : null;
            if (intent != null && "".equals(action))
            {
                String stateString = intent.getStringExtra("");
                // valueOf throws if the extra does not match a PlaybackState constant.
                PlaybackStates.PlaybackState state = PlaybackStates.PlaybackState.valueOf(stateString);
                switch (state)
                {
                    case Paused:
                    {
                        if (InterstitialHelperBase.audioPending)
                        {
                            InterstitialHelperBase.pendingAudioItem = intent.getParcelableExtra("");
                            InterstitialHelperBase.audioPending = false;
                        }
                    } break;
                    default:
                        break;
                }
            }
        }
    }

    private void runPendingAction()
    {
        // The action is nulled after it runs, so later callbacks cannot run it again.
        if (pendingAction != null)
        {
            pendingAction.run();
            pendingAction = null;
        }
    }

    public final boolean showAdThen(Runnable action)
    {
        boolean canShow = false;
        pendingAction = action;
        int adStatus = getAdState();
        // With BEFORE_AD timing the action runs at once, before any attempt to show.
        if (adStatus == ActionTiming.BEFORE_AD)
        {
            runPendingAction();
            AdHelper.onInterstitialFinished();
        }
        canShow = canShow();
        // When no ad can be shown, or the timing is AFTER_SHOW_ATTEMPT, the action runs here. If
        // it already ran above, this call finds it null and does nothing.
        if ((!canShow) || (getAdState() == ActionTiming.AFTER_SHOW_ATTEMPT))
        {
            runPendingAction();
            AdHelper.onInterstitialFinished();
        }
        return canShow;
    }

    protected abstract boolean canShow();

    protected abstract int getAdState();

    protected abstract void loadAd();

    protected final void onAdDismissed()
    {
        int adStatus = getAdState();
        // Only the shown-or-dismissed timing runs the action on dismissal; completion is reported
        // for every timing.
        if (adStatus == ActionTiming.ON_AD_SHOWN_OR_DISMISSED)
        {
            runPendingAction();
        }
        AdHelper.onInterstitialFinished();
    }

    protected void onAdClosed()
    {
    }

    protected final void onAdShown()
    {
        // Runs the action for either shown-based timing, so with ON_AD_SHOWN_OR_DISMISSED the
        // action runs here and the dismissal callback finds nothing left.
        if (getAdState() == ActionTiming.ON_AD_SHOWN || getAdState() == ActionTiming.ON_AD_SHOWN_OR_DISMISSED)
        {
            runPendingAction();
        }
        AdHelper.onInterstitialFinished();
    }

    protected abstract boolean isAvailable();

    protected abstract boolean showAd(Activity activity);
}
