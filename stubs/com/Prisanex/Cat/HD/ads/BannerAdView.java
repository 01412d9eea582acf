/*
 * Stand-in for the ad network's banner: no ad SDK is named in the code and no ad service can be
 * reached here. The banner is a plain placeholder view with the word "Ad"; it reports that it was
 * received on the main thread, and each click.
 */
package com.Prisanex.Cat.HD.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class BannerAdView extends TextView {
    public interface Listener {
        void onReceived();

        void onFailed();

        void onClicked();
    }

    private final String placement;

    public BannerAdView(Context context, String placement) {
        super(context);
        this.placement = placement;
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(0xB3, 0xE5, 0xFC));
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }

    /** Delivers the placeholder on the main thread; a banner that has no placement fails. */
    public void load(final Listener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClicked();
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (placement == null || placement.isEmpty()) {
                    listener.onFailed();
                } else {
                    listener.onReceived();
                }
            }
        });
    }
}
