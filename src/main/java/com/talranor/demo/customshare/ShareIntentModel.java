package com.talranor.demo.customshare;

import android.graphics.drawable.Drawable;

/**
 * One share target. generateShareIntents stores packageName as the package manager reports it.
 */
public class ShareIntentModel {
    public String appName;
    public String packageName;
    public Drawable appIcon;
}
