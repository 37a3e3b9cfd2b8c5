/*
 * Model for one video at a single URI; its Bundle adds the URI, its extension and the single-video
 * action to the fields that DrmVideo writes.
 */
package evrimex.exoplayer.videotypes;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

import static evrimex.exoplayer.helper.ExoPlayerBundleKeys.ACTION_EXO_PLAYER;
import static evrimex.exoplayer.helper.ExoPlayerBundleKeys.ACTION_VIEW;
import static evrimex.exoplayer.helper.ExoPlayerBundleKeys.EXTENSION_EXTRA;
import static evrimex.exoplayer.helper.ExoPlayerBundleKeys.URI_VIDEO;

/**
 * Url Video Model
 */
public final class UriVideo extends DrmVideo {

    public final String uri;
    public final String extension;

    public UriVideo(String name, UUID drmSchemeUuid, String drmLicenseUrl,
                    String[] drmKeyRequestProperties, boolean preferExtensionDecoders,
                    String uri, String extension) {
        super(name, drmSchemeUuid, drmLicenseUrl, drmKeyRequestProperties, preferExtensionDecoders);
        this.uri = uri;
        this.extension = extension;
    }

    @Override
    public Bundle buildBundle(Context context) {
        // Starts from the DRM fields and preferExtensionDecoders that DrmVideo writes.
        Bundle bundle = super.buildBundle(context);
        bundle.putString(URI_VIDEO, uri);
        // The constructor does not check extension for null, and a null value is stored under the
        // key as given.
        bundle.putString(EXTENSION_EXTRA, extension);
        // ACTION_VIEW under ACTION_EXO_PLAYER marks the Bundle as a single video; ListUriVideo
        // writes ACTION_VIEW_LIST under the same key.
        bundle.putString(ACTION_EXO_PLAYER, ACTION_VIEW);
        return bundle;

    }

}
