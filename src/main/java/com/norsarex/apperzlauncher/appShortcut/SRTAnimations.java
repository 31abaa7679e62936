/*
 * Entry animations for item views: a staggered fade-in, and slide-ins from the right or the left
 * combined with a fade. Each method stores duration_ in the shared DURATION field and delays the
 * start by item position, so later items begin later. When on_attach is false, every item takes
 * the position -1 path and gets one fixed delay. Each method swallows any exception, and the view
 * is left as the steps so far set it.
 */
package com.norsarex.apperzlauncher.appShortcut;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class SRTAnimations {
    long DURATION = 150;
    private boolean on_attach = true;

    public void fall(View v, int position, int duration_) {

        try {
            DURATION = duration_;
            if (!on_attach) {
                position = -1;
            }
            // position -1 marks the unstaggered case; otherwise position+1 sets the stagger. With
            // DURATION 150, item 2 waits 3*150/3 = 150 ms and the -1 case waits 75 ms, while the
            // fade itself always runs 300 ms.
            boolean isNotFirstItem = position == -1;
            position += 1;
            v.setAlpha(0.f);

            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator animator = ObjectAnimator.ofFloat(v, "alpha", 0.f, .5f, 1.0f);
            ObjectAnimator.ofFloat(v, "alpha", 0.f).start();
            animator.setStartDelay(isNotFirstItem ? (DURATION / 2) :
                    (position * DURATION / 3));
            animator.setDuration(300);
            animatorSet.play(animator);
            animator.start();
        }catch (Exception ee){}
    }

    public void FromRightToLeft(View v, int position, int duration_) {
        try {
            DURATION = duration_;
            if (!on_attach) {
                position = -1;
            }
            boolean isNotFirstItem = position == -1;
            position += 1;
            // The view starts hidden and 800 px right of its place, and the slide then runs from
            // getX()+400 back to 0.
            v.setTranslationX(v.getX() + 800.f);
            v.setAlpha(0.f);
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator animatorTranslateX = ObjectAnimator.ofFloat(v, "translationX",v.getX() + 400f, 0);
            ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(v, "alpha", 1.f);
            ObjectAnimator.ofFloat(v, "alpha", 0.f).start();
            // With DURATION 150, item 0 waits 150 ms and slides for 150 ms, while the -1 case
            // waits 150 ms and slides for 300 ms. The alpha animator has no delay, so it begins
            // when the set starts.
            animatorTranslateX.setStartDelay(isNotFirstItem ? DURATION : (position * DURATION));
            animatorTranslateX.setDuration((isNotFirstItem ? 2 : 1) * DURATION);
            animatorSet.playTogether(animatorTranslateX, animatorAlpha);
            animatorSet.start();
        }catch (Exception e){}

    }

    public void FromLeftToRight(View v, int position, int duration_) {
        try {
            DURATION = duration_;
            if (!on_attach) {
                position = -1;
            }
            boolean isNotFirstItem = position == -1;
            position += 1;
            // Mirror of FromRightToLeft: the view starts at translationX -800 and slides from -400
            // to 0, with the same delay and duration rules.
            v.setTranslationX(-800.f);
            v.setAlpha(0.f);
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator animatorTranslateX = ObjectAnimator.ofFloat(v, "translationX",-400f, 0);
            ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(v, "alpha", 1.f);
            ObjectAnimator.ofFloat(v, "alpha", 0.f).start();
            animatorTranslateX.setStartDelay(isNotFirstItem ? DURATION : (position * DURATION));
            animatorTranslateX.setDuration((isNotFirstItem ? 2 : 1) * DURATION);
            animatorSet.playTogether(animatorTranslateX, animatorAlpha);
            animatorSet.start();
        }catch (Exception e){}

    }
}
