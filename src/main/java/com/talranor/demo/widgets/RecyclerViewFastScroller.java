/*
 * Keeps a drag handle in step with a RecyclerView both ways: scrolling the list moves the handle
 * through the scroll listener, and touches in the handle's column move the handle and scroll the
 * list to the matching item. The handle's selected state marks a drag in progress, and list-driven
 * updates are skipped while it is set so they do not fight the finger. The height field, set in
 * onSizeChanged, scales both directions, and nothing is positioned while it is zero. setViewsToUse
 * must be called before touches have any effect, and setRecyclerView attaches the list to follow.
 */
package com.talranor.demo.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Fast scroller drawn beside a RecyclerView: a handle that follows the list's scroll position and
 * can be dragged to jump through the list, and a bubble that shows, while dragging, the text the
 * adapter gives for the item reached (the adapter implements {@link BubbleTextGetter}). The handle
 * and bubble come from the layout given to setViewsToUse.
 */
public class RecyclerViewFastScroller extends LinearLayout {

    /**
     * Gives the text the bubble shows for an adapter position.
     */
    public interface BubbleTextGetter {
        String getTextToShowInBubble(int pos);
    }

    private TextView bubble;
    private View handle;
    private RecyclerView recyclerView;
    /**
     * View height from the last onSizeChanged; it stays zero until the first layout.
     */
    private int height;

    /**
     * Kept in a field so that setRecyclerView can remove this same instance from the previous
     * list.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            updatePositionFromList();
        }
    };

    public RecyclerViewFastScroller(Context context) {
        super(context);
        init();
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        // Children are not clipped to their own bounds, so the bubble may draw beyond its box.
        setClipChildren(false);
    }

    /**
     * Inflates the scroller's layout into this view and takes its bubble (a TextView) and handle.
     */
    public void setViewsToUse(int layoutResId, int bubbleResId, int handleResId) {
        // attachToRoot is true, so the inflated views become children of this scroller and
        // findViewById can find them.
        LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
        bubble = (TextView) findViewById(bubbleResId);
        if (bubble != null) {
            bubble.setVisibility(INVISIBLE);
        }
        handle = findViewById(handleResId);
        // Places the handle at once if the size and the list are already known.
        updatePositionFromList();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // Detaches from the previous list so its scrolling no longer moves the handle; passing
        // null just detaches.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        updatePositionFromList();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (handle == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touches left of the handle's padded area are refused; returning false on
                // ACTION_DOWN means no further events of that gesture arrive here.
                if (event.getX() < handle.getX() - handle.getPaddingLeft()) {
                    return false;
                }
                // While selected, updatePositionFromList returns early, so the scrolling caused by
                // scrollListTo does not move the handle away from the finger.
                handle.setSelected(true);
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the list jumps to the touched point at once
            case MotionEvent.ACTION_MOVE:
                setPosition(event.getY());
                scrollListTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the selection lets list scrolling drive the handle again.
                handle.setSelected(false);
                if (bubble != null) {
                    bubble.setVisibility(INVISIBLE);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void scrollListTo(float y) {
        if (recyclerView == null || recyclerView.getAdapter() == null || height == 0) {
            return;
        }
        int count = recyclerView.getAdapter().getItemCount();
        if (count == 0) {
            return;
        }
        // For example, height 1000, y 250 and 40 items give proportion 0.25 and position 10; y
        // 1000 gives 40, clamped to 39.
        float proportion = Math.max(0f, Math.min(1f, y / (float) height));
        int position = clamp(0, count - 1, (int) (proportion * count));
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // scrollToPositionWithOffset puts the item at the top of the list, while scrollToPosition
        // only scrolls far enough to show it.
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        // The bubble is shown only when the adapter implements BubbleTextGetter; otherwise it
        // stays hidden.
        if (bubble != null && recyclerView.getAdapter() instanceof BubbleTextGetter) {
            bubble.setText(((BubbleTextGetter) recyclerView.getAdapter()).getTextToShowInBubble(position));
            bubble.setVisibility(VISIBLE);
        }
    }

    private void updatePositionFromList() {
        if (handle == null || recyclerView == null || handle.isSelected() || height == 0) {
            return;
        }
        int offset = recyclerView.computeVerticalScrollOffset();
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        // For example, offset 500, scroll range 3000 and extent 1000 give 500 / 2000 = 0.25, so on
        // a height of 800 the handle is centred at 200. When all content fits, the range is 0 and
        // the handle goes to the top.
        float proportion = range > 0 ? offset / (float) range : 0f;
        setPosition(height * proportion);
    }

    private void setPosition(float y) {
        int handleHeight = handle.getHeight();
        // Centres the handle on y, kept between 0 and height minus its height: with height 800, a
        // 40 px handle and y 200, its top is at 180.
        handle.setY(clamp(0, height - handleHeight, (int) (y - handleHeight / 2f)));
        if (bubble != null) {
            int bubbleHeight = bubble.getHeight();
            // The bubble sits with its bottom at y, and its top is kept at least half a handle
            // height above the bottom of the view.
            bubble.setY(clamp(0, height - bubbleHeight - handleHeight / 2, (int) (y - bubbleHeight)));
        }
    }

    private static int clamp(int min, int max, int value) {
        // If max is below min, for example when the view is shorter than the handle, the result is
        // min: clamp(0, -10, 5) gives 0.
        return Math.min(Math.max(min, value), Math.max(min, max));
    }
}
