/*
 * Slides a view sideways by a given pixel offset and back with two-second translate animations. It
 * also finds a view's left edge by summing offsets up the view tree. The latest animation of each
 * kind is kept in a public field, and each call replaces it.
 */
package com.talranor.demo.utils;

import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class ByjiAnimUtils {

    public TranslateAnimation startAnim,reverseAnim;

    /**
     * Adds each ancestor's left offset recursively until the parent is the root view. For example,
     * a view at left 10 inside a parent at left 40 that sits directly under the root returns 50.
     */
    public int getViewLeft(View view) {
        if (view.getParent() == view.getRootView()) {
            return view.getLeft();
        } else {
            return view.getLeft() + getViewLeft((View) view.getParent());
        }
    }
    public  void moveViewToScreenCenter(Animation.AnimationListener listener, View view,
                                        int XValue) {
        startAnim = new TranslateAnimation(0,XValue, 0,0);
        startAnim.setDuration(2000);
        // Fill-after keeps the view drawn at XValue once the slide ends, instead of snapping back.
        startAnim.setFillAfter(true);
        startAnim.setInterpolator(new FastOutLinearInInterpolator());
        view.startAnimation(startAnim);
        startAnim.setAnimationListener(listener);
    }

    public void moveViewToOriginalPosition(Animation.AnimationListener listener, View view,
                                           int XValue){
        reverseAnim = new TranslateAnimation(XValue, 0, 0, 0);
        reverseAnim.setDuration(2000);
        reverseAnim.setFillAfter(true);
        // Waits 300 ms before sliding from XValue back to 0.
        reverseAnim.setStartOffset(300);
        reverseAnim.setInterpolator(new FastOutLinearInInterpolator());
        view.startAnimation(reverseAnim);
        reverseAnim.setAnimationListener(listener);
    }

}
