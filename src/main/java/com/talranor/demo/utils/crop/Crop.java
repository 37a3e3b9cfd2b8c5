package com.talranor.demo.utils.crop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * Picks an image from the gallery and crops it, with SoundCloud's android-crop library
 * (com.soundcloud.android.crop). pickImage answers to the fragment's onActivityResult with
 * REQUEST_PICK, and the crop screen (CropImageActivity) with REQUEST_CROP; the cropped image is
 * written to the destination URI given to of().
 */
public class Crop {

    public static final int REQUEST_PICK = com.soundcloud.android.crop.Crop.REQUEST_PICK;
    public static final int REQUEST_CROP = com.soundcloud.android.crop.Crop.REQUEST_CROP;
    public static final int RESULT_ERROR = com.soundcloud.android.crop.Crop.RESULT_ERROR;

    private final com.soundcloud.android.crop.Crop crop;

    private Crop(com.soundcloud.android.crop.Crop crop) {
        this.crop = crop;
    }

    /**
     * A crop of the image at source, to be saved at destination.
     */
    public static Crop of(Uri source, Uri destination) {
        return new Crop(com.soundcloud.android.crop.Crop.of(source, destination));
    }

    /**
     * Fixes the crop frame to a square.
     */
    public Crop asSquare() {
        crop.asSquare();
        return this;
    }

    /**
     * Opens the crop screen; the result reaches the fragment with REQUEST_CROP.
     */
    public void start(Context context, Fragment fragment) {
        crop.start(context, fragment);
    }

    /**
     * The saved image's URI from a REQUEST_CROP result.
     */
    public static Uri getOutput(Intent result) {
        return com.soundcloud.android.crop.Crop.getOutput(result);
    }

    /**
     * The error of a REQUEST_CROP result whose code is RESULT_ERROR.
     */
    public static Throwable getError(Intent result) {
        return com.soundcloud.android.crop.Crop.getError(result);
    }

    /**
     * Opens the gallery; the chosen image's URI reaches the fragment with REQUEST_PICK.
     */
    public static void pickImage(Context context, Fragment fragment) {
        com.soundcloud.android.crop.Crop.pickImage(context, fragment);
    }
}
