/*
 * Stand-in for ExoPlayer r2.x's Util (not served): SDK_INT and inferContentType, as the real ones.
 */
package com.google.android.exoplayer2.util;

import android.os.Build;

import com.google.android.exoplayer2.C;

import java.util.Locale;

/**
 * Miscellaneous utility methods.
 */
public final class Util {

    /**
     * The API level of the device.
     */
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }

    /**
     * Infers the type of the media from a file name or extension: {@link C#TYPE_DASH} for ".mpd",
     * {@link C#TYPE_SS} for ".ism"/".isml", {@link C#TYPE_HLS} for ".m3u8", else
     * {@link C#TYPE_OTHER}.
     */
    public static int inferContentType(String fileName) {
        if (fileName == null) {
            return C.TYPE_OTHER;
        }
        String name = fileName.toLowerCase(Locale.US);
        if (name.endsWith(".mpd")) {
            return C.TYPE_DASH;
        } else if (name.endsWith(".ism") || name.endsWith(".isml")) {
            return C.TYPE_SS;
        } else if (name.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        } else {
            return C.TYPE_OTHER;
        }
    }
}
