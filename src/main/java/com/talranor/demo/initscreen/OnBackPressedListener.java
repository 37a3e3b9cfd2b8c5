/*
 * Single callback for a back press; SliderFragment implements it as a no-op.
 */
package com.talranor.demo.initscreen;

public interface OnBackPressedListener {
    public void onBackPressed();
}
