/*
 * Stand-in for ExoPlayer r2.x's TransferListener (not served): only the type, since the stand-in
 * transfers no data.
 */
package com.google.android.exoplayer2.upstream;

/**
 * A listener of data transfer events.
 *
 * @param <S> the type of the source of the transfers
 */
public interface TransferListener<S> {
}
