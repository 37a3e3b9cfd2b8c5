/*
 * Builds its ripple views and one AnimatorSet in the constructor and leaves them idle until
 * startRippleAnimation. Each ripple gets three endless animators (scale X, scale Y and alpha),
 * with start delays staggered so the rings follow one another at even intervals. The
 * animationRunning flag blocks a second start, and detaching from the window cancels the set,
 * hides the rings and clears the flag.
 */
package com.talranor.demo.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * RelativeLayout that draws ripples behind its children: circles in its centre that grow and fade
 * out one after another, endlessly, once startRippleAnimation is called.
 */
public class RippleBackground extends RelativeLayout {

    private static final int RIPPLE_COUNT = 4;
    private static final int RIPPLE_RADIUS_DP = 24;
    /**
     * Each ring grows to four times its starting diameter while fading from opaque to transparent.
     */
    private static final float RIPPLE_SCALE = 4f;
    private static final long DURATION_MS = 3000;
    private static final int RIPPLE_COLOR = 0x660099CC;

    private final List<RippleView> rippleViews = new ArrayList<>();
    private AnimatorSet animatorSet;
    private boolean animationRunning;

    public RippleBackground(Context context) {
        super(context);
        init(context);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Diameter of a ring in pixels: 48 dp, so 96 px at density 2, which grows to 384 px at the
        // end of a cycle.
        int size = (int) (2 * RIPPLE_RADIUS_DP * getResources().getDisplayMetrics().density);
        List<Animator> animators = new ArrayList<>();
        // 3000 / 4 gives 750 ms, so the rings start at 0, 750, 1500 and 2250 ms and stay evenly
        // spaced in every cycle.
        long delay = DURATION_MS / RIPPLE_COUNT;
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            RippleView ripple = new RippleView(context);
            ripple.setColor(RIPPLE_COLOR);
            // Hidden until started, so the rings do not show as still, solid circles.
            ripple.setVisibility(View.INVISIBLE);
            LayoutParams params = new LayoutParams(size, size);
            params.addRule(CENTER_IN_PARENT, TRUE);
            // Added before the children of the layout file, so drawn behind them.
            addView(ripple, i, params);
            rippleViews.add(ripple);
            animators.add(endless(ObjectAnimator.ofFloat(ripple, View.SCALE_X, 1f, RIPPLE_SCALE), i * delay));
            animators.add(endless(ObjectAnimator.ofFloat(ripple, View.SCALE_Y, 1f, RIPPLE_SCALE), i * delay));
            animators.add(endless(ObjectAnimator.ofFloat(ripple, View.ALPHA, 1f, 0f), i * delay));
        }
        animatorSet = new AnimatorSet();
        // An interpolator set on the AnimatorSet is applied to each of its child animators.
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(animators);
    }

    private static ObjectAnimator endless(ObjectAnimator animator, long startDelay) {
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setStartDelay(startDelay);
        animator.setDuration(DURATION_MS);
        return animator;
    }

    /**
     * Shows the ripples and starts them; does nothing while they run.
     */
    public void startRippleAnimation() {
        // With the system's animations off, an endless animator would only spin.
        if (animationRunning || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !ValueAnimator.areAnimatorsEnabled())) {
            return;
        }
        for (RippleView ripple : rippleViews) {
            ripple.setVisibility(View.VISIBLE);
        }
        animatorSet.start();
        animationRunning = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the endless animators of a view that is no longer shown, and clearing
        // the flag lets startRippleAnimation run again after the view is reattached.
        if (animationRunning) {
            animatorSet.cancel();
            animationRunning = false;
            for (RippleView ripple : rippleViews) {
                ripple.setVisibility(View.INVISIBLE);
            }
        }
        super.onDetachedFromWindow();
    }
}
