/*
 * Starts a stored animation on a view when run, holding the view only weakly; it does nothing if
 * the view was collected, the animation is null or the view is GONE.
 */
package com.Prisanex.Cat.HD;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
    private final WeakReference<View> viewRef;
    private final Animation animation;

    public AnimationStarter(View view, Animation anim) {
        this.viewRef = new WeakReference<View>(view);
        this.animation = anim;
    }

    @Override
    public final void run() {
        final View view = this.viewRef.get();
        final Animation anim = this.animation;
        if (view != null && anim != null && view.getVisibility() != View.GONE) {
            view.startAnimation(anim);
        }
    }
}
