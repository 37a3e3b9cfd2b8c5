package com.talranor.demo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that types its text out: animateText shows the text one character at a time. A plain
 * setText stops the typing and shows its text at once.
 */
public class TyperTextView extends TextView {

    private static final long CHAR_DELAY_MS = 60;

    private CharSequence typedText = "";
    private int typedCount;
    private boolean typing;

    private final Runnable typeNext = new Runnable() {
        @Override
        public void run() {
            typedCount++;
            typing = true;
            try {
                setText(typedText.subSequence(0, typedCount));
            } finally {
                typing = false;
            }
            if (typedCount < typedText.length()) {
                postDelayed(this, CHAR_DELAY_MS);
            }
        }
    };

    public TyperTextView(Context context) {
        super(context);
    }

    public TyperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TyperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Types text out from the first character; an empty text just clears the view.
     */
    public void animateText(CharSequence text) {
        CharSequence target = text == null ? "" : text;
        setText("");
        typedText = target;
        typedCount = 0;
        if (target.length() > 0) {
            postDelayed(typeNext, CHAR_DELAY_MS);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // typeNext is null while the TextView constructor sets the first text.
        if (!typing && typeNext != null) {
            removeCallbacks(typeNext);
        }
        super.setText(text, type);
    }
}
