/*
 * Stand-in for TSnackbar (com.androidadvance:topsnackbar 1.1.1, not served): a design-library
 * Snackbar shown at the top of its parent instead of the bottom. Its view holds the TextView
 * android.support.design.R.id.snackbar_text (the app reads it as R.id.snackbar_text, the same id).
 * Only the members the app calls.
 */
package com.androidadvance.topsnackbar;

import android.graphics.drawable.Drawable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A snackbar at the top of the screen.
 */
public final class TSnackbar {

    /** Show the snackbar for a short time. */
    public static final int LENGTH_SHORT = Snackbar.LENGTH_SHORT;
    /** Show the snackbar for a long time. */
    public static final int LENGTH_LONG = Snackbar.LENGTH_LONG;

    private final Snackbar snackbar;

    private TSnackbar(Snackbar snackbar) {
        this.snackbar = snackbar;
        ViewGroup.LayoutParams params = snackbar.getView().getLayoutParams();
        if (params instanceof CoordinatorLayout.LayoutParams) {
            ((CoordinatorLayout.LayoutParams) params).gravity = Gravity.TOP;
        } else if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.TOP;
        }
    }

    /**
     * Makes a snackbar for the nearest suitable parent of {@code view} (a CoordinatorLayout or the
     * window's content view).
     */
    public static TSnackbar make(View view, CharSequence text, int duration) {
        return new TSnackbar(Snackbar.make(view, text, duration));
    }

    /**
     * Sets the text colour of the action.
     */
    public TSnackbar setActionTextColor(int color) {
        snackbar.setActionTextColor(color);
        return this;
    }

    /**
     * Puts a drawable at the right of the message, {@code sizeDp} wide and high.
     */
    public TSnackbar setIconRight(int drawableRes, float sizeDp) {
        TextView text = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
        Drawable drawable = ContextCompat.getDrawable(snackbar.getContext(), drawableRes);
        if (text != null && drawable != null) {
            int size = Math.round(sizeDp * snackbar.getContext().getResources().getDisplayMetrics().density);
            drawable.setBounds(0, 0, size, size);
            text.setCompoundDrawables(null, null, drawable, null);
        }
        return this;
    }

    /**
     * Returns the snackbar's view.
     */
    public View getView() {
        return snackbar.getView();
    }

    /**
     * Shows the snackbar.
     */
    public void show() {
        snackbar.show();
    }
}
