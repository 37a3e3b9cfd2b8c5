package com.talranor.demo.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn in the app's font, fonts/Roboto-Regular.ttf from the assets. When the asset is
 * missing the default typeface stays. The style set in the layout (bold, italic) is kept.
 */
public class GmTextView extends TextView {

    static final String FONT_PATH = "fonts/Roboto-Regular.ttf";

    private static Typeface appFont;
    private static boolean fontLoaded;

    public GmTextView(Context context) {
        super(context);
        applyAppFont(this);
    }

    public GmTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAppFont(this);
    }

    public GmTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAppFont(this);
    }

    /**
     * The app font, loaded once; null when the asset can't be read.
     */
    static synchronized Typeface appFont(Context context) {
        if (!fontLoaded) {
            fontLoaded = true;
            try {
                appFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_PATH);
            } catch (RuntimeException e) {
                appFont = null;
            }
        }
        return appFont;
    }

    /**
     * Sets the app font on a text view, keeping its current style.
     */
    static void applyAppFont(TextView view) {
        Typeface font = appFont(view.getContext());
        if (font != null) {
            Typeface current = view.getTypeface();
            view.setTypeface(font, current != null ? current.getStyle() : Typeface.NORMAL);
        }
    }
}
