package com.talranor.demo;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Plays a short attention animation on a view, for example on a form field whose input was
 * rejected: {@code AnimationShake.with(Techniques.Shake).playOn(view)}.
 */
public class AnimationShake {

    private static final long DURATION = 700;

    private final Techniques technique;

    private AnimationShake(Techniques technique) {
        this.technique = technique;
    }

    public static AnimationShake with(Techniques technique) {
        return new AnimationShake(technique);
    }

    /**
     * Starts the animation on the view; a null view is ignored.
     */
    public void playOn(View view) {
        if (view == null) {
            return;
        }
        ObjectAnimator animator;
        switch (technique) {
            case Shake:
            default:
                // Swings left and right with a shrinking amplitude and ends where it started.
                animator = ObjectAnimator.ofFloat(view, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
                break;
        }
        animator.setDuration(DURATION);
        animator.start();
    }
}
