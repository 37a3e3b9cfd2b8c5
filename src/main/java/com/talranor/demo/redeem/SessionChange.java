package com.talranor.demo.redeem;

import android.os.Parcelable;

/**
 * Implemented by the redeem tabs' parent fragment, which they report point totals to.
 */
public interface SessionChange extends Parcelable {

    void onSessionChanged(int points);
}
