/*
 * Shows adapter items side by side in one scrolling row and creates views only for the items that
 * cover the content area. A GestureDetector turns drags into changes of the requested position
 * nextX and flings into Scroller runs, and each such change asks for a layout. onLayout does the
 * work: it shifts the row by the difference from the last laid-out position, moves children that
 * left the view into per-type queues, adds adapter views at either end, and positions them. The
 * right end of scrolling becomes known only once the last item has been added.
 */
package com.talranor.demo.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * AdapterView that shows its items in one row, scrolled sideways by dragging or flinging. Only the
 * visible items are attached; items scrolled out are kept for reuse as convertView. A tap on an
 * item goes to the OnItemClickListener; the OnScrollStateChangedListener hears when scrolling
 * starts, flings and stops.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /**
     * Hears the scroll state of the list.
     */
    public interface OnScrollStateChangedListener {

        /**
         * The scroll states: still, dragged by a finger, or flinging.
         */
        enum ScrollState {
            SCROLL_STATE_IDLE,
            SCROLL_STATE_TOUCH_SCROLL,
            SCROLL_STATE_FLING
        }

        void onScrollStateChanged(ScrollState scrollState);
    }

    private ListAdapter adapter;
    /**
     * One queue of spare views per adapter view type, indexed by type and grown in recycle;
     * obtainView hands the head of a queue to getView as convertView.
     */
    private final List<LinkedList<View>> recycled = new ArrayList<>();
    /**
     * Records the type each view had when it was obtained, so the view is queued under that type
     * even after the data at its position has changed; weak keys don't keep a view alive.
     */
    private final Map<View, Integer> viewTypes = new WeakHashMap<>();
    /**
     * The position just left of the first child, -1 while item 0 is showing; child i is item
     * leftIndex + 1 + i.
     */
    private int leftIndex = -1;
    /**
     * The position of the next item to add on the right, one past the last child.
     */
    private int rightIndex = 0;
    /**
     * The left edge of the first child relative to the left padding; it is 0 or negative while
     * that child is partly scrolled out.
     */
    private int displayOffset;
    /**
     * currentX is the scroll position the children were last laid out for, and nextX is the one
     * asked for by drags and flings, both in pixels from the start of the row.
     */
    private int currentX;
    private int nextX;
    /**
     * The largest allowed scroll position, unbounded until fillList adds the last item.
     */
    private int maxX = Integer.MAX_VALUE;
    private boolean dataChanged;
    private Scroller scroller;
    private GestureDetector gestureDetector;
    private OnScrollStateChangedListener scrollStateListener;
    private OnScrollStateChangedListener.ScrollState scrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // This only flags the change; the next onLayout rebuilds the row from item 0.
            dataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private final Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops any running fling; returning true makes dispatchTouchEvent report
                // the down as handled, so the rest of the gesture reaches this view.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
                // distanceX is the previous minus the current finger x, so dragging 30 px to the
                // left adds 30 and moves the row 30 px further along.
                nextX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because the scroll position grows as the finger moves
                // left; the fling is bounded to 0..maxX.
                scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
                setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Rect hit = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(hit);
                    if (hit.contains((int) e.getX(), (int) e.getY())) {
                        // Hit rects are in this view's coordinates, as the event is; with
                        // leftIndex 4, child i = 2 is item 7.
                        int position = leftIndex + 1 + i;
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        scrollStateListener = listener;
    }

    private void setScrollState(OnScrollStateChangedListener.ScrollState state) {
        if (scrollState != state) {
            scrollState = state;
            if (scrollStateListener != null) {
                scrollStateListener.onScrollStateChanged(state);
            }
        }
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // Spare views from the old adapter must not reach the new one as convertView.
        recycled.clear();
        resetList();
    }

    private void resetList() {
        leftIndex = -1;
        rightIndex = 0;
        displayOffset = 0;
        currentX = 0;
        nextX = 0;
        maxX = Integer.MAX_VALUE;
        scroller.forceFinished(true);
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // The row has no selection.
        return null;
    }

    @Override
    public void setSelection(int position) {
        // The row has no selection; it only scrolls.
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // An exact height keeps the size super.onMeasure set, as does a list with no items.
        if (heightMode != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            // Without a fixed height the row is as high as its first item.
            View first = obtainView(0);
            withParams(first);
            first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            // The measured first item goes into its type's queue, so a later getView can get it
            // back as convertView.
            recycle(0, first);
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            // New data: start again from the first item.
            dataChanged = false;
            for (int i = getChildCount() - 1; i >= 0; i--) {
                recycle(leftIndex + 1 + i, getChildAt(i));
            }
            removeAllViewsInLayout();
            leftIndex = -1;
            rightIndex = 0;
            displayOffset = 0;
            currentX = 0;
            nextX = 0;
            maxX = Integer.MAX_VALUE;
            scroller.forceFinished(true);
        }
        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }
        if (nextX <= 0) {
            nextX = 0;
            scroller.forceFinished(true);
        }
        if (nextX >= maxX) {
            nextX = maxX;
            scroller.forceFinished(true);
        }
        // dx is how far the children move: currentX 100 and nextX 130 give -30, shifting the row
        // 30 px left. Removing first lets fillList see the true edges, and positionItems applies
        // dx last.
        int dx = currentX - nextX;
        removeHiddenItems(dx);
        fillList(dx);
        positionItems(dx);
        currentX = nextX;
        if (!scroller.isFinished() || nextX > maxX) {
            // Go on flinging, or move back from past the end that this pass has just found.
            postOnAnimation(layoutRunnable);
        } else if (scrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
    }

    private int contentRight() {
        return getWidth() - getPaddingRight();
    }

    private void fillList(int dx) {
        int edge = getPaddingLeft();
        if (getChildCount() > 0) {
            edge = getChildAt(getChildCount() - 1).getRight();
        } else {
            edge += displayOffset;
        }
        // Items to the right.
        while (edge + dx < contentRight() && rightIndex < adapter.getCount()) {
            View child = obtainView(rightIndex);
            addAndMeasure(child, -1);
            edge += child.getMeasuredWidth();
            if (rightIndex == adapter.getCount() - 1) {
                // When the last item is added the end is known: the row's right end in scroll
                // terms is currentX + edge, so currentX 0, edge 1000 and contentRight 720 give
                // maxX 280, and a row shorter than the view gives 0.
                maxX = Math.max(0, currentX + edge - contentRight());
            }
            rightIndex++;
        }
        // Items to the left.
        edge = getPaddingLeft() + displayOffset;
        // Edges are still the pre-shift ones, so edge + dx is where they will sit after
        // positionItems; each item added at index 0 moves displayOffset left by its width, so the
        // old first child keeps its place.
        while (edge + dx > getPaddingLeft() && leftIndex >= 0) {
            View child = obtainView(leftIndex);
            addAndMeasure(child, 0);
            edge -= child.getMeasuredWidth();
            displayOffset -= child.getMeasuredWidth();
            leftIndex--;
        }
    }

    private void removeHiddenItems(int dx) {
        // A child whose right edge will lie at or left of the padding is removed. displayOffset
        // grows by its width so it still marks the new first child, and leftIndex becomes the
        // removed child's position.
        while (getChildCount() > 0 && getChildAt(0).getRight() + dx <= getPaddingLeft()) {
            View child = getChildAt(0);
            displayOffset += child.getMeasuredWidth();
            leftIndex++;
            recycle(leftIndex, child);
            removeViewInLayout(child);
        }
        while (getChildCount() > 0 && getChildAt(getChildCount() - 1).getLeft() + dx >= contentRight()) {
            View child = getChildAt(getChildCount() - 1);
            // rightIndex drops to the removed child's position, so fillList adds that item again
            // when it comes back into view.
            rightIndex--;
            recycle(rightIndex, child);
            removeViewInLayout(child);
        }
    }

    private void positionItems(int dx) {
        if (getChildCount() == 0) {
            return;
        }
        displayOffset += dx;
        int x = getPaddingLeft() + displayOffset;
        // Every child is placed at the top padding with its measured height, with no vertical
        // gravity.
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            child.layout(x, top, x + width, top + child.getMeasuredHeight());
            x += width;
        }
    }

    /**
     * The child's layout params; an item inflated without a parent gets wrap_content by
     * match_parent.
     */
    private static ViewGroup.LayoutParams withParams(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            child.setLayoutParams(params);
        }
        return params;
    }

    private void addAndMeasure(View child, int index) {
        ViewGroup.LayoutParams params = withParams(child);
        addViewInLayout(child, index, params, true);
        // Heights come from the laid-out content height: match_parent gets it exactly,
        // wrap_content at most, and a fixed height is used as is; widths are exact only when fixed
        // and otherwise unconstrained.
        int height = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
        int widthSpec = params.width >= 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = params.height >= 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(height, params.height == ViewGroup.LayoutParams.MATCH_PARENT
                        ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        child.measure(widthSpec, heightSpec);
    }

    private View obtainView(int position) {
        int type = adapter.getItemViewType(position);
        View convertView = null;
        // A negative type such as IGNORE_ITEM_VIEW_TYPE, or a type with no queue yet, gets no
        // convertView.
        if (type >= 0 && type < recycled.size() && !recycled.get(type).isEmpty()) {
            convertView = recycled.get(type).poll();
        }
        View view = adapter.getView(position, convertView, this);
        viewTypes.put(view, type);
        return view;
    }

    private void recycle(int position, View view) {
        // Positions outside the adapter, including ones left over after the data shrank, are
        // dropped instead of queued.
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }
        Integer stored = viewTypes.get(view);
        int type = stored != null ? stored : adapter.getItemViewType(position);
        if (type < 0) {
            return;
        }
        while (recycled.size() <= type) {
            recycled.add(new LinkedList<View>());
        }
        recycled.get(type).offer(view);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first, and the detector then sees every event, even one a child
        // handled, so a drag that starts on an item still scrolls the row.
        boolean handled = super.dispatchTouchEvent(ev);
        if (isEnabled()) {
            handled |= gestureDetector.onTouchEvent(ev);
            int action = ev.getActionMasked();
            // Lifting the finger ends a drag at IDLE; if a fling is running, onLayout reports IDLE
            // once the Scroller finishes.
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                    && scroller.isFinished()) {
                setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
            }
        }
        return handled;
    }
}
