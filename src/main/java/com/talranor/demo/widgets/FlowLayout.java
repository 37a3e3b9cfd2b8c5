/*
 * Places the visible children in rows that wrap, measuring and laying out with one shared rule: a
 * row closes when the next child's width plus its margins would take the row past the content
 * width. onMeasure sums the widest row and the row heights into the wanted size. onLayout repeats
 * the same walk against the width it was given, first to total the row heights for the vertical
 * gravity, then to place each row at its horizontal offset.
 */
package com.talranor.demo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewGroup that places its children left to right and starts a new row when the next child
 * doesn't fit. Children keep their measured size and their margins; setGravity places each row
 * (left, centre or right) and the rows as a block (top, centre or bottom).
 */
public class FlowLayout extends ViewGroup {

    /**
     * Holds horizontal and vertical Gravity flags together; START is resolved against the layout
     * direction in onLayout, so in a right-to-left layout the default puts the rows at the right.
     */
    private int gravity = Gravity.START | Gravity.TOP;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Where the rows are placed, as Gravity flags.
     */
    public void setGravity(int gravity) {
        if (this.gravity != gravity) {
            this.gravity = gravity;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit every visible child lands on one row; otherwise the limit is the
        // spec size less the horizontal padding, under AT_MOST and EXACTLY alike.
        int maxRowWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int rowWidth = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The rowWidth > 0 test keeps a child wider than the limit from opening an empty row,
            // so it gets a row of its own. With a limit of 100, widths 40, 50 and 30 give 40 + 50
            // = 90 on the first row; 90 + 30 = 120 > 100 closes it, and 30 starts the second.
            if (rowWidth > 0 && rowWidth + w > maxRowWidth) {
                usedWidth = Math.max(usedWidth, rowWidth);
                usedHeight += rowHeight;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // The last row is still open after the loop and is counted here; with no visible children
        // both sums stay 0, leaving only the padding and the suggested minimum.
        usedWidth = Math.max(usedWidth, rowWidth);
        usedHeight += rowHeight;
        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = usedHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize returns the spec size under EXACTLY, caps the wanted size at it under
        // AT_MOST, and keeps the wanted size under UNSPECIFIED.
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows are broken against the width actually given, which can differ from the limit used
        // while measuring, so the walk is repeated here instead of reusing rows from onMeasure.
        int maxRowWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;

        // First pass: total height of the rows, for the vertical gravity.
        int totalHeight = 0;
        int rowWidth = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (rowWidth > 0 && rowWidth + w > maxRowWidth) {
                totalHeight += rowHeight;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += w;
            rowHeight = Math.max(rowHeight, h);
        }
        totalHeight += rowHeight;

        // When the rows are taller than the content area, free is negative and the clamps keep the
        // first row at the top padding, so the overflow goes off the bottom; TOP, or no vertical
        // flag at all, also leaves y there.
        int free = getHeight() - getPaddingTop() - getPaddingBottom() - totalHeight;
        int y = getPaddingTop();
        if (vertical == Gravity.CENTER_VERTICAL) {
            y += Math.max(0, free / 2);
        } else if (vertical == Gravity.BOTTOM) {
            y += Math.max(0, free);
        }

        // Second pass: place each row.
        int rowStart = 0;
        // Each outer turn uses up at least one child, because the first visible child of a row
        // always fits and GONE children are stepped over. So rowEnd always passes rowStart and the
        // loop ends.
        while (rowStart < getChildCount()) {
            int rowEnd = rowStart;
            rowWidth = 0;
            rowHeight = 0;
            while (rowEnd < getChildCount()) {
                View child = getChildAt(rowEnd);
                if (child.getVisibility() != GONE) {
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                    if (rowWidth > 0 && rowWidth + w > maxRowWidth) {
                        break;
                    }
                    rowWidth += w;
                    rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                }
                rowEnd++;
            }
            int x = getPaddingLeft();
            if (horizontal == Gravity.CENTER_HORIZONTAL) {
                // Centring halves the slack, so a lone child wider than the content gets a
                // negative offset and overhangs both sides equally; LEFT and any other value keep
                // x at the left padding.
                x += (maxRowWidth - rowWidth) / 2;
            } else if (horizontal == Gravity.RIGHT) {
                x += maxRowWidth - rowWidth;
            }
            for (int i = rowStart; i < rowEnd; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int left = x + lp.leftMargin;
                int top = y + lp.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                x += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            y += rowHeight;
            rowStart = rowEnd;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // ViewGroup converts any other params through generateLayoutParams(ViewGroup.LayoutParams)
        // when a child is added, which keeps the casts in measure and layout valid.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margin-aware params keep their margins; plain params carry only width and height, so
        // their margins start at 0.
        if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    /**
     * Layout parameters of a FlowLayout child: its size and margins.
     */
    public static class LayoutParams extends MarginLayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
