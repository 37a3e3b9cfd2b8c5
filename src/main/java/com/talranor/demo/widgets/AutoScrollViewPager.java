package com.talranor.demo.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that moves to the next page by itself every interval milliseconds once
 * startAutoScroll is called. After the last page it goes back to the first when cycling is on
 * (and stops there otherwise). A touch pauses the scrolling until the finger is lifted, when
 * stopScrollWhenTouch is on. setAutoScrollDurationFactor slows the page change of an automatic
 * scroll by that factor. The slide border mode says what a drag past the first or last page does:
 * nothing, jump to the other end, or hand the drag to the parent.
 */
public class AutoScrollViewPager extends ViewPager {

    public static final int SLIDE_BORDER_MODE_NONE = 0;
    public static final int SLIDE_BORDER_MODE_CYCLE = 1;
    public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;
    public static final int DEFAULT_INTERVAL = 1500;

    private long interval = DEFAULT_INTERVAL;
    private boolean isCycle = true;
    private boolean stopScrollWhenTouch = true;
    private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
    private boolean isBorderAnimation = true;
    private double autoScrollFactor = 1.0;
    private boolean isAutoScroll;
    private boolean isStopByTouch;
    private float downX;
    private DurationScroller scroller;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (scroller != null) {
                scroller.setFactor(autoScrollFactor);
            }
            scrollOnce();
            if (scroller != null) {
                scroller.setFactor(1.0);
            }
            // The next change waits for this one to finish (its duration is already scaled).
            sendScrollMessage(interval + (scroller != null ? scroller.getDuration() : 0));
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
        setViewPagerScroller();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setViewPagerScroller();
    }

    /**
     * Starts moving one page every interval milliseconds.
     */
    public void startAutoScroll() {
        isAutoScroll = true;
        sendScrollMessage(interval);
    }

    public void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeCallbacks(scrollRunnable);
    }

    private void sendScrollMessage(long delayTimeInMills) {
        handler.removeCallbacks(scrollRunnable);
        if (isAutoScroll) {
            handler.postDelayed(scrollRunnable, delayTimeInMills);
        }
    }

    /**
     * Replaces ViewPager's private scroller, so the duration of a page change can be scaled.
     */
    private void setViewPagerScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            scroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int totalCount = adapter == null ? 0 : adapter.getCount();
        if (totalCount <= 1) {
            return;
        }
        int nextItem = getCurrentItem() + 1;
        if (nextItem >= totalCount) {
            if (isCycle) {
                setCurrentItem(0, isBorderAnimation);
            } else {
                stopAutoScroll();
            }
        } else {
            setCurrentItem(nextItem, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (stopScrollWhenTouch) {
            if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
                isStopByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
                isStopByTouch = false;
                startAutoScroll();
            }
        }

        if (slideBorderMode != SLIDE_BORDER_MODE_NONE && getAdapter() != null && getAdapter().getCount() > 1) {
            if (action == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
            }
            int currentItem = getCurrentItem();
            int lastItem = getAdapter().getCount() - 1;
            boolean pastStart = currentItem == 0 && downX <= ev.getX();
            boolean pastEnd = currentItem == lastItem && downX >= ev.getX();
            if (pastStart || pastEnd) {
                if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } else if (action == MotionEvent.ACTION_UP && downX != ev.getX()) {
                    setCurrentItem(pastStart ? lastItem : 0, isBorderAnimation);
                }
                return super.dispatchTouchEvent(ev);
            }
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isAutoScroll) {
            sendScrollMessage(interval);
        }
    }

    /**
     * Milliseconds between two automatic page changes.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * Whether an automatic scroll goes from the last page back to the first.
     */
    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    /**
     * One of SLIDE_BORDER_MODE_NONE, SLIDE_BORDER_MODE_CYCLE and SLIDE_BORDER_MODE_TO_PARENT.
     */
    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    /**
     * Whether a jump between the last and the first page is animated.
     */
    public void setBorderAnimation(boolean isBorderAnimation) {
        this.isBorderAnimation = isBorderAnimation;
    }

    /**
     * How many times slower than a normal page change an automatic one is.
     */
    public void setAutoScrollDurationFactor(double scrollFactor) {
        autoScrollFactor = scrollFactor;
    }

    /**
     * A Scroller whose scroll durations are multiplied by a factor.
     */
    private static class DurationScroller extends Scroller {

        private double factor = 1;

        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        void setFactor(double factor) {
            this.factor = factor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
