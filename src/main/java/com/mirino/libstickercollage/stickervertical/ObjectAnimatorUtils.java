/*
 * Plays a translationY animation on a view from start to end over the given milliseconds, and
 * attaches the listener only when one is given.
 */
package com.mirino.libstickercollage.stickervertical;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class ObjectAnimatorUtils {

    /**
     * Public, changeable default duration in milliseconds; performYAnimate does not read it and
     * uses its own duration argument.
     */
    public static int FucBarDuration = 300;

    public static void performYAnimate(View target, float start, float end, int duration, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationY", new float[]{start, end});
        animator.setDuration((long)duration);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

}
