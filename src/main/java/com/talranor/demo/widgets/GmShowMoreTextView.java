package com.talranor.demo.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.NestedScrollView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

/**
 * Text view for a long text: it shows the first trimLength characters followed by the collapsed
 * link text ("... see more"); tapping it shows the whole text followed by the expanded link text
 * ("see less"), and tapping that trims the text again and scrolls the given NestedScrollView back
 * up to the view.
 */
public class GmShowMoreTextView extends GmTextView {

    private static final int DEFAULT_TRIM_LENGTH = 240;

    private CharSequence fullText;
    private BufferType bufferType = BufferType.NORMAL;
    private boolean collapsed = true;
    private int trimLength = DEFAULT_TRIM_LENGTH;
    private CharSequence trimCollapsedText = "... more";
    private CharSequence trimExpandedText = " less";
    private int colorClickableText = Color.BLUE;
    private NestedScrollView scrollView;
    private boolean updating;

    private final ClickableSpan toggleSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            collapsed = !collapsed;
            showText();
            if (collapsed) {
                scrollBackToView();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(colorClickableText);
            ds.setUnderlineText(false);
        }
    };

    public GmShowMoreTextView(Context context) {
        super(context);
        init();
    }

    public GmShowMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GmShowMoreTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
        showText();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (updating || toggleSpan == null) {
            // toggleSpan is null while the TextView constructor sets the first text.
            if (toggleSpan == null) {
                fullText = text;
            }
            super.setText(text, type);
            return;
        }
        fullText = text;
        bufferType = type;
        collapsed = true;
        showText();
    }

    /**
     * Colour of the see more / see less link.
     */
    public void setColorClickableText(int color) {
        colorClickableText = color;
        showText();
    }

    /**
     * Number of characters shown while collapsed.
     */
    public void setTrimLength(int length) {
        trimLength = length;
        showText();
    }

    /**
     * Link text shown after the trimmed text; scrollView is scrolled back up to this view when the
     * text collapses again (may be null).
     */
    public void setTrimCollapsedText(CharSequence text, NestedScrollView scrollView) {
        trimCollapsedText = text;
        this.scrollView = scrollView;
        showText();
    }

    /**
     * Link text shown after the whole text.
     */
    public void setTrimExpandedText(CharSequence text) {
        trimExpandedText = text;
        showText();
    }

    private void showText() {
        CharSequence text = fullText == null ? "" : fullText;
        CharSequence shown = text;
        if (text.length() > trimLength) {
            SpannableStringBuilder builder;
            CharSequence link;
            if (collapsed) {
                int end = trimLength;
                // Don't cut a surrogate pair in half.
                if (end > 0 && Character.isHighSurrogate(text.charAt(end - 1))) {
                    end--;
                }
                builder = new SpannableStringBuilder(text, 0, end);
                link = trimCollapsedText;
            } else {
                builder = new SpannableStringBuilder(text);
                link = trimExpandedText;
            }
            int start = builder.length();
            builder.append(link);
            builder.setSpan(toggleSpan, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            shown = builder;
        }
        updating = true;
        try {
            super.setText(shown, shown instanceof Spanned ? BufferType.SPANNABLE : bufferType);
        } finally {
            updating = false;
        }
    }

    private void scrollBackToView() {
        if (scrollView == null) {
            return;
        }
        int top = getTop();
        ViewParent parent = getParent();
        while (parent instanceof View && parent != scrollView) {
            top += ((View) parent).getTop();
            parent = parent.getParent();
        }
        if (parent == scrollView && scrollView.getScrollY() > top) {
            scrollView.smoothScrollTo(0, top);
        }
    }
}
