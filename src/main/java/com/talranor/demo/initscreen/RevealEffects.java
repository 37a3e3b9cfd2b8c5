/*
 * Runs circular reveal animations on views. Each constructor sets only one field: toNextPage calls
 * revealListener, so it needs the listener constructor, while animateNotesReveal reads the stored
 * context, so it needs the context constructor. toNextPage leaves the colored view shown and
 * reports the tag when the reveal ends; animateNotesReveal flashes the view and then hides it
 * again.
 */
package com.talranor.demo.initscreen;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateInterpolator;

public class RevealEffects {
    private RevealListener revealListener;
    private Context context;

    public RevealEffects(Context context) {
        this.context=context;
    }

    public RevealEffects(RevealListener changeListener) {
        this.revealListener = changeListener;
    }

    public interface RevealListener {
        void onRevealEnd(String tag);
    }

    public void toNextPage(final String TAG, View w, String color, Context context) {
        // center of the view
        int coordinateX = (w.getLeft() + w.getRight()) / 2;
        int coordinateY = (w.getTop() + w.getBottom()) / 2;
        w.setBackgroundColor(Color.parseColor(color));
        w.setVisibility(View.VISIBLE);
        // Below API 20 no animation runs and the listener is told at once, so callers continue
        // straight away.
        if (Build.VERSION.SDK_INT < 20) {
            revealListener.onRevealEnd(TAG);
        } else {
            // The radius grows from 0 to 1.2 times the screen height in pixels, e.g. 2304 on a
            // 1920-pixel-tall screen, over 500 ms.
            Animator anim = ViewAnimationUtils.createCircularReveal(w, coordinateX, coordinateY, 0, (context.getResources().getDisplayMetrics().heightPixels * 1.2f));
            anim.setDuration(500);
            anim.setInterpolator(new AccelerateInterpolator());
            anim.start();
            // Added after start, but the end callback still arrives because the animation finishes
            // on a later frame.
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    revealListener.onRevealEnd(TAG);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }


            });
        }
    }


    public void animateNotesReveal(FloatingActionButton addFabButton, final View animateView, String color) {
        // center of the button
        int coordinateX = (addFabButton.getLeft() + addFabButton.getRight()) / 2;
        int coordinateY = (addFabButton.getTop() + addFabButton.getBottom()) / 2;
        animateView.setBackgroundColor(Color.parseColor(color));
        // Only above API 20 does anything animate; otherwise just the background color changes and
        // visibility stays as it was.
        if (Build.VERSION.SDK_INT > 20) {
            animateView.setVisibility(View.VISIBLE);
            // The reveal is centered on the button's midpoint measured in its parent, e.g. left
            // 900 and right 1060 give x = 980.
            Animator anim = ViewAnimationUtils.createCircularReveal(animateView, coordinateX, coordinateY, 0, (context.getResources().getDisplayMetrics().heightPixels * 1.2f));
            anim.setDuration(800);
            anim.setInterpolator(new AccelerateInterpolator());
            anim.start();
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
					// The view is hidden once the 800 ms reveal ends, so it only flashes over the
					// screen.
					animateView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }


            });
        }
    }
}
