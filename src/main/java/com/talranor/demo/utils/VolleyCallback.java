package com.talranor.demo.utils;

import android.app.Activity;

/**
 * What an alert shown for a web service reply needs: the activity it is shown on and the callback
 * that receives the user's choice.
 */
public class VolleyCallback {

    public Activity activity;

    public DataSelectionCallback dataSelectionCallback;
}
