package com.talranor.demo.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

/**
 * SeekBar with a row of interval labels above it. setIntervals gives the labels, spread evenly
 * from the start to the end of the track, the maximum and the colour of the bar; progress and its
 * listener are those of the inner SeekBar.
 */
public class SeekBarWithIntervals extends LinearLayout {

    private FrameLayout labelsRow;
    private SeekBar seekBar;

    public SeekBarWithIntervals(Context context) {
        super(context);
        init(context);
    }

    public SeekBarWithIntervals(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SeekBarWithIntervals(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        labelsRow = new FrameLayout(context);
        addView(labelsRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        seekBar = new SeekBar(context);
        addView(seekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Sets the labels, the maximum of the bar and its colour ("#rrggbb"; an invalid colour keeps
     * the default).
     */
    public void setIntervals(List<String> intervals, int max, String color) {
        labelsRow.removeAllViews();
        if (intervals != null) {
            for (String interval : intervals) {
                TextView label = new TextView(getContext());
                label.setText(interval);
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                labelsRow.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        seekBar.setMax(max);
        if (color != null) {
            try {
                ColorStateList tint = ColorStateList.valueOf(Color.parseColor(color));
                seekBar.setProgressTintList(tint);
                seekBar.setThumbTintList(tint);
            } catch (IllegalArgumentException e) {
                // Not a colour: the default tint stays.
            }
        }
        requestLayout();
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Each label is centred over its point of the track, kept inside the row.
        int count = labelsRow.getChildCount();
        int trackStart = seekBar.getLeft() + seekBar.getPaddingLeft() - labelsRow.getLeft();
        int trackWidth = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
        for (int i = 0; i < count; i++) {
            TextView label = (TextView) labelsRow.getChildAt(i);
            float fraction = count > 1 ? i / (float) (count - 1) : 0f;
            float x = trackStart + fraction * trackWidth - label.getWidth() / 2f;
            x = Math.max(0, Math.min(x, labelsRow.getWidth() - label.getWidth()));
            label.setTranslationX(x - label.getLeft());
        }
    }
}
