/*
 * Callback receiving the clicked menu row, its position and icon text.
 */
package com.talranor.demo.slidingmenu.interfaces;

import android.view.View;

public interface MenuClickListner {
    public void OnMenuClickListner(View view, int position, String mfont);
}
