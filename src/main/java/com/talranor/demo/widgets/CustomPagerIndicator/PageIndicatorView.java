/*
 * Draws a row or column of dots for a ViewPager's pages and moves a highlighted dot to match the
 * current page. setViewPager registers this view as a page-change and adapter-change listener.
 * observeAdapter keeps a DataSetObserver on whichever adapter the pager holds, so a new adapter or
 * a data change runs updateCount, which re-measures and redraws. Page-scroll callbacks update
 * selected and offset, and onDraw places the highlighted dot selected + offset steps from the
 * first dot.
 */
package com.talranor.demo.widgets.CustomPagerIndicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of a ViewPager. The selected dot is drawn in the selected colour and slides
 * towards the next dot while the user drags between pages. It follows the pager's adapter, also
 * when the adapter is set or changes after setViewPager.
 */
public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener, ViewPager.OnAdapterChangeListener {

    private static final int DEFAULT_RADIUS_DP = 4;
    private static final int DEFAULT_PADDING_DP = 8;

    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius and the gap between dots, in pixels, from 4 dp and 8 dp at the screen's density.
     */
    private final float radius;
    private final float padding;
    private Orientation orientation = Orientation.HORIZONTAL;
    private ViewPager viewPager;
    /**
     * The adapter that dataSetObserver is registered on, kept so the observer can be unregistered
     * when the pager or adapter changes.
     */
    private PagerAdapter observedAdapter;
    private int count;
    private int selected;
    /**
     * Fraction, 0 to 1, of the way from dot selected to the next dot during a page scroll.
     */
    private float offset;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateCount();
        }
    };

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = DEFAULT_RADIUS_DP * density;
        padding = DEFAULT_PADDING_DP * density;
        unselectedPaint.setColor(Color.parseColor("#33ffffff"));
        selectedPaint.setColor(Color.WHITE);
    }

    /**
     * Follows the pager's pages and selection from now on.
     */
    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager, so only one pager drives this view.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
            viewPager.removeOnAdapterChangeListener(this);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            pager.addOnAdapterChangeListener(this);
            observeAdapter(pager.getAdapter());
            selected = pager.getCurrentItem();
        } else {
            observeAdapter(null);
        }
        offset = 0;
        updateCount();
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation == null ? Orientation.HORIZONTAL : orientation;
        requestLayout();
    }

    public void setSelectedColor(int color) {
        selectedPaint.setColor(color);
        invalidate();
    }

    /**
     * At most one adapter is observed at a time; registering on a new adapter first drops the old
     * registration.
     */
    private void observeAdapter(PagerAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
    }

    private void updateCount() {
        count = observedAdapter == null ? 0 : observedAdapter.getCount();
        // Clamps selected to the last dot: with 3 pages and selected 5 it becomes 2, and with no
        // pages it becomes 0.
        if (selected >= count) {
            selected = Math.max(0, count - 1);
        }
        // The measured size depends on count, so a new layout is requested as well as a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    public void onAdapterChanged(@NonNull ViewPager pager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
        observeAdapter(newAdapter);
        // Reads the pager's current item again, since selected may refer to the old adapter.
        selected = pager.getCurrentItem();
        offset = 0;
        updateCount();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page left of or above the scroll and positionOffset is its fraction
        // towards the next page, so 2 and 0.5 put the highlighted dot halfway between dots 2 and
        // 3.
        selected = position;
        offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // During a drag or a settle, onPageScrolled already moves the dot smoothly; setting
        // selected here as well would make it jump to the target before the scroll finishes.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            selected = position;
            offset = 0;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example at density 2: radius 8 px and gap 16 px, so 5 dots need 5*16 + 4*16 = 144 px
        // along and 16 px across, plus padding.
        float length = count * 2 * radius + Math.max(0, count - 1) * padding;
        float thickness = 2 * radius;
        int wantedWidth = (int) Math.ceil((orientation == Orientation.HORIZONTAL ? length : thickness) + getPaddingLeft() + getPaddingRight());
        int wantedHeight = (int) Math.ceil((orientation == Orientation.HORIZONTAL ? thickness : length) + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        float step = 2 * radius + padding;
        float length = count * 2 * radius + (count - 1) * padding;
        boolean horizontal = orientation == Orientation.HORIZONTAL;
        float available = horizontal ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        // Centre of the first dot, with the dots as a group centred in the space inside the
        // padding.
        float start = (horizontal ? getPaddingLeft() : getPaddingTop()) + (available - length) / 2 + radius;
        float across = horizontal ? getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f
                : getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < count; i++) {
            float along = start + i * step;
            drawDot(canvas, horizontal, along, across, unselectedPaint);
        }
        // The highlighted dot is drawn last, over the unselected dot at its position.
        drawDot(canvas, horizontal, start + (selected + offset) * step, across, selectedPaint);
    }

    private void drawDot(Canvas canvas, boolean horizontal, float along, float across, Paint paint) {
        if (horizontal) {
            canvas.drawCircle(along, across, radius, paint);
        } else {
            canvas.drawCircle(across, along, radius, paint);
        }
    }
}
