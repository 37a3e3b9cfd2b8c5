package com.talranor.demo.customshare;

import android.graphics.drawable.Drawable;

/**
 * One share target. generateShareIntents always stores packageName in lowercase.
 */
public class ShareIntentModel {
    public String appName;
    public String packageName;
    public Drawable appIcon;
}
