/*
 * An EditText whose constructors each put the shared app typeface on it once the superclass has
 * read its attributes, keeping the bold or italic style those attributes set.
 */
package com.talranor.demo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText drawn in the app's font (see {@link GmTextView}).
 */
public class GmEdittext extends EditText {

    public GmEdittext(Context context) {
        super(context);
        GmTextView.applyAppFont(this);
    }

    public GmEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
        GmTextView.applyAppFont(this);
    }

    public GmEdittext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        GmTextView.applyAppFont(this);
    }
}
