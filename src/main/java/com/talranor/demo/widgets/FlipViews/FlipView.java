/*
 * Keeps at most one child, the adapter's view for the page nearest the current flip distance, and
 * rebuilds or turns it in showPosition, which every path goes through: adapter changes, drags and
 * the settle animation. onInterceptTouchEvent takes the gesture from the pages once it moves past
 * the touch slop, and onTouchEvent turns vertical pixels into flip distance, sending any part past
 * either end through the OverFlipper. On release smoothFlipTo animates to the nearest page, and
 * currentPage changes only when that animation ends.
 */
package com.talranor.demo.widgets.FlipViews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * Shows the pages of a ListAdapter one at a time and flips between them like cards: dragging up
 * turns the page over around its horizontal middle to the next one, dragging down to the previous
 * one. On release it settles on the nearest page. Dragging past the first or last page is handed
 * to the OverFlipper of the OverFlipMode (a glow at the edge by default, or a rubber band).
 * <p>
 * Internally the position is a flip distance of 180 per page: page n lies at n * 180, and the
 * page shown turns by the distance to it.
 */
public class FlipView extends FrameLayout {

    static final float FLIP_DISTANCE_PER_PAGE = 180f;
    private static final long SETTLE_DURATION = 300;

    private ListAdapter adapter;
    private int pageCount;
    private int currentPage;
    private float flipDistance;
    private View shownView;
    /**
     * -1 means no page view is attached, so the next showPosition must fetch one from the adapter.
     */
    private int shownPage = -1;
    private OverFlipper overFlipper;
    /**
     * True while a drag is past either end, so that overFlipEnded runs once when the drag comes
     * back into range or is released.
     */
    private boolean overFlipping;
    private boolean dragging;
    private float lastY;
    private final int touchSlop;
    private ValueAnimator settleAnimator;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            pageCount = adapter.getCount();
            // Re-reads the count and redraws at currentPage, held within 0..count-1, with reload
            // so the adapter builds a fresh view; for example, currentPage 4 with a new count of 3
            // shows page 2 at distance 360.
            showPosition(Math.min(currentPage, Math.max(0, pageCount - 1)) * FLIP_DISTANCE_PER_PAGE, true);
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public FlipView(Context context) {
        this(context, null);
    }

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
        setOverFlipMode(OverFlipMode.GLOW);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        // A null adapter means zero pages, and showPosition then removes any shown child.
        pageCount = adapter == null ? 0 : adapter.getCount();
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        currentPage = 0;
        showPosition(0, true);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setOverFlipMode(OverFlipMode mode) {
        overFlipper = OverFlipperFactory.create(this, mode);
    }

    /**
     * Flips to the page, animated.
     */
    public void smoothFlipTo(int page) {
        if (pageCount == 0) {
            return;
        }
        // Example: with 5 pages, a request for -3 goes to page 0 and one for 10 goes to page 4.
        final int target = Math.max(0, Math.min(page, pageCount - 1));
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        // Starts from the current flip distance, so a release mid-turn carries on from where the
        // finger left the page.
        settleAnimator = ValueAnimator.ofFloat(flipDistance, target * FLIP_DISTANCE_PER_PAGE);
        settleAnimator.setDuration(SETTLE_DURATION);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                showPosition((Float) animation.getAnimatedValue(), false);
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // getCurrentPage therefore still reports the previous page during a drag or while
                // the animation runs.
                currentPage = target;
            }
        });
        settleAnimator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a vertical move past the slop takes the gesture from the children; lastY
                // restarts there, so the first drag step doesn't jump by the slop.
                if (Math.abs(ev.getY() - lastY) > touchSlop) {
                    dragging = true;
                    lastY = ev.getY();
                    if (settleAnimator != null) {
                        settleAnimator.cancel();
                    }
                }
                break;
            default:
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no pages the gesture is declined.
        if (pageCount == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (settleAnimator != null) {
                    settleAnimator.cancel();
                }
                lastY = ev.getY();
                // Claiming DOWN is what makes the following MOVE and UP events arrive here when no
                // child took them.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (getParent() != null) {
                    // Keeps scrolling parents from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                dragging = true;
                // One full view height is one page. Example: dragging up 100 px in a 900 px view
                // adds 100 / 900 * 180 = 20; Math.max(1, ...) avoids dividing by zero before
                // layout.
                float delta = (lastY - ev.getY()) / Math.max(1, getHeight()) * FLIP_DISTANCE_PER_PAGE;
                lastY = ev.getY();
                float distance = flipDistance + delta;
                float max = (pageCount - 1) * FLIP_DISTANCE_PER_PAGE;
                // Example: with 3 pages the range is 0..360; a distance of 380 goes to the over
                // flipper, which returns 360 for the glow or 360 plus a damped overshoot for the
                // rubber band.
                if (distance < 0 || distance > max) {
                    overFlipping = true;
                    distance = overFlipper.calculate(distance, 0, max);
                } else if (overFlipping) {
                    overFlipping = false;
                    overFlipper.overFlipEnded();
                }
                showPosition(distance, false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (overFlipping) {
                    overFlipping = false;
                    overFlipper.overFlipEnded();
                }
                // Rounds to the nearest page: a distance of 100 gives page 1, 80 gives page 0, and
                // a rubber-band overshoot such as 400 with 3 pages rounds to 2 and springs back.
                smoothFlipTo(Math.round(flipDistance / FLIP_DISTANCE_PER_PAGE));
                return true;
            default:
                return true;
        }
    }

    /**
     * Shows the page nearest to this flip distance, turned by the distance to it.
     */
    private void showPosition(float distance, boolean reload) {
        flipDistance = distance;
        if (pageCount == 0 || adapter == null) {
            removeAllViews();
            shownView = null;
            shownPage = -1;
            return;
        }
        int page = Math.max(0, Math.min(Math.round(distance / FLIP_DISTANCE_PER_PAGE), pageCount - 1));
        // A view is fetched only for a new page, on reload, or when none is shown; otherwise a
        // drag within one page just changes its rotation.
        if (reload || page != shownPage || shownView == null) {
            // The shown view is passed as convertView for reuse, except on reload, when the
            // adapter gets null and must build a new view.
            View view = adapter.getView(page, reload ? null : shownView, this);
            // If the adapter hands back the same view, it stays attached rather than being removed
            // and added again.
            if (view != shownView) {
                removeAllViews();
                addView(view);
            }
            shownView = view;
            shownPage = page;
        }
        // Scaled by screen density so the perspective of the turn looks alike across screens.
        shownView.setCameraDistance(8000 * getResources().getDisplayMetrics().density);
        // The page turns by its offset from the flip distance. Example: a distance of 60 shows
        // page 0 turned by -60, and 100 shows page 1 turned by 80; the page changes at 90, when it
        // stands edge-on, which hides the swap.
        shownView.setRotationX(Math.max(-90f, Math.min(90f, page * FLIP_DISTANCE_PER_PAGE - distance)));
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The over flipper draws on top of the pages; while it reports more frames, invalidate
        // keeps the glow animating until it fades.
        if (overFlipper != null && overFlipper.draw(canvas)) {
            invalidate();
        }
    }
}
