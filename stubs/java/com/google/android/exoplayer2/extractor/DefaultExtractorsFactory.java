/*
 * Stand-in for ExoPlayer r2.x's DefaultExtractorsFactory (not served): the stand-in reads no
 * container format, so this only has to exist for ExtractorMediaSource.
 */
package com.google.android.exoplayer2.extractor;

/**
 * The factory of the default extractors. Holds nothing in the stand-in.
 */
public final class DefaultExtractorsFactory {

    public DefaultExtractorsFactory() {
    }
}
