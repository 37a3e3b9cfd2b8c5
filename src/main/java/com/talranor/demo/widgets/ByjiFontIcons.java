package com.talranor.demo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows an icon glyph, one of the R.string.icon_* strings, in the app's font so the
 * symbol is drawn. Size and colour come from the text size and text colour.
 */
public class ByjiFontIcons extends TextView {

    public ByjiFontIcons(Context context) {
        super(context);
        init();
    }

    public ByjiFontIcons(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ByjiFontIcons(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        GmTextView.applyAppFont(this);
    }
}
