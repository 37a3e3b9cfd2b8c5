package com.talranor.demo.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable span that is drawn underlined or not, as given; callers supply onClick.
 */
public abstract class UnderlineSpannable extends ClickableSpan {

    private final boolean underline;

    public UnderlineSpannable(boolean underline) {
        this.underline = underline;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(underline);
    }
}
