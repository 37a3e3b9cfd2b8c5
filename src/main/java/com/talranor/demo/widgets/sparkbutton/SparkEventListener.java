/*
 * Callback contract for reporting an image button's current boolean state.
 */
package com.talranor.demo.widgets.sparkbutton;

import android.widget.ImageView;

public interface SparkEventListener {
    void onEvent(ImageView button, boolean buttonState);
}
