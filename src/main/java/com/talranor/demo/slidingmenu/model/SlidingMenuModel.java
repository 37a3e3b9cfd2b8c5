/*
 * One menu entry: the text shown in the icon view and the label. Both are null until set.
 */
package com.talranor.demo.slidingmenu.model;

public class SlidingMenuModel {
    private String mFont, mName;

    public String getmFont() {
        return mFont;
    }

    public void setmFont(String mFont) {
        this.mFont = mFont;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }
}
