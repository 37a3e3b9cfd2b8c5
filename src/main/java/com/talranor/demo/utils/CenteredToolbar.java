/*
 * Shows the title in its own inflated TextView instead of the built-in one. On every layout pass,
 * it shifts that view sideways so its centre lines up with the centre of the screen rather than
 * the toolbar's own centre. The screen width is read once, during construction. The title setters
 * write to this view and request a new layout, so the shift is recomputed for the new text width.
 * Centring can be switched off, after which no further shift is applied.
 */
package com.talranor.demo.utils;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.TextView;

import com.talranor.demo.R;

public class CenteredToolbar extends Toolbar {

    private int _screenWidth;
    private boolean _centerTitle = true;
    private TextView _titleTextView;

    public CenteredToolbar(Context context) {
        super(context);
        init();
    }

    public CenteredToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CenteredToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors call this, so the title view and screen width are set up however the
     * toolbar is created.
     */
    private void init() {
        this._screenWidth = getScreenSize().x;

        // Create the title TextView
        this._titleTextView = (TextView)LayoutInflater.from(getContext())
                .inflate(R.layout.custom_toolbar_title, null);
        this.addView(_titleTextView);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if(_centerTitle){
            int position[] = new int[2];
            _titleTextView.getLocationOnScreen(position);
            // Moves the view so its left edge lands at half the screen width minus half its own
            // width. For example, with a 1080 screen, a 200-wide title and an on-screen left of
            // 300: -300 + 540 - 100 = 140, so the left edge moves to 440 and the centre to 540.
            // The screen position already includes the current translation, so adding this delta
            // gives the same result on repeated passes.
            float titleTranslation = -position[0] + _screenWidth / 2 - _titleTextView.getWidth() / 2;
            _titleTextView.setTranslationX(_titleTextView.getTranslationX() + titleTranslation);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        _titleTextView.setText(title);
        this.requestLayout();
    }

    @Override
    public void setTitle(int resId) {
        _titleTextView.setText(resId);
        this.requestLayout();
    }

    @Override
    public void setTitleTextColor(int color) {
        _titleTextView.setTextColor(color);
    }

    /**
     * When false, onLayout skips the shift, so the last translation applied stays in place.
     */
    public void setTitleCentered(boolean centerTitle){
        this._centerTitle = centerTitle;
        this.requestLayout();
    }

    private Point getScreenSize(){
        WindowManager windowManager =
                (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        Display screenDisplay = windowManager.getDefaultDisplay();
        Point screenSize = new Point();
        screenDisplay.getSize(screenSize);
        return screenSize;
    }
}
