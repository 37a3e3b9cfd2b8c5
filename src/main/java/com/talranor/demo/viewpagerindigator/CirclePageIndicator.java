/*
 * Draws one circle per page of a ViewPager, with a filled circle that slides between them as the
 * pager scrolls. setViewPager registers this view as the pager's page-change listener. Each
 * callback updates currentPage, pageOffset or scrollState, then forwards the event to the optional
 * listener. onMeasure sizes the row from the adapter's count, and onDraw spaces the circles three
 * radii apart, shifting the filled circle by the fractional scroll offset.
 */
package com.talranor.demo.viewpagerindigator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles, one per page of a ViewPager: the pages in the page colour, the current page
 * as a filled white circle that follows the user's drag. The pager's page changes are passed on
 * to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    private float pageOffset;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Three density-independent pixels: a 2x screen gives a radius of 6 px.
        radius = 3 * getResources().getDisplayMetrics().density;
        // Transparent has alpha 0, so onDraw skips the page circles until setPageColor supplies a
        // visible colour.
        pagePaint.setColor(Color.TRANSPARENT);
        fillPaint.setColor(Color.WHITE);
    }

    /**
     * Colour of the circles of the pages that are not shown.
     */
    public void setPageColor(int pageColor) {
        pagePaint.setColor(pageColor);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Rebinding the same pager returns early, so this view is not added to it as a listener
        // twice.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            // Detaching from the previous pager stops it from moving the filled circle after the
            // switch.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        if (view == null) {
            return;
        }
        viewPager.addOnPageChangeListener(this);
        // The page count may differ from the previous pager's, so layout is requested again as
        // well as a redraw.
        currentPage = view.getCurrentItem();
        requestLayout();
        invalidate();
    }

    /**
     * The listener that receives the pager's page changes through this indicator.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int getCount() {
        // Zero when there is no pager or no adapter, so nothing is drawn and only padding is
        // measured.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While a scroll is running, onPageScrolled moves the circle, so it is not snapped to the
        // selected page before the scroll ends.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            pageOffset = 0;
            invalidate();
        }
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Example: radius 3, count 4, no padding gives 24 + 9 + 1 = 34 px wide; height 2 * 3 + 1 =
        // 7.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius + 1);
        int height = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float step = 3 * radius;
        // Centres the row: width 34, count 4, step 9 gives 0.5 + 3 = 3.5, so the centres fall at
        // 3.5, 12.5, 21.5 and 30.5.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (count * step - radius)) / 2f + radius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (pagePaint.getAlpha() > 0) {
            for (int i = 0; i < count; i++) {
                canvas.drawCircle(left + i * step, cy, radius, pagePaint);
            }
        }
        // Page 1 at offset 0.5 draws at 3.5 + 1.5 * 9 = 17, halfway between the second and third
        // circles.
        canvas.drawCircle(left + (currentPage + pageOffset) * step, cy, radius, fillPaint);
    }
}
