package com.talranor.demo.redeem;

import android.os.Parcelable;

/**
 * Parcelable so it can travel in the fragment's arguments under key "i".
 */
public interface SessionChange extends Parcelable {

    void onSessionChanged(int points);
}
