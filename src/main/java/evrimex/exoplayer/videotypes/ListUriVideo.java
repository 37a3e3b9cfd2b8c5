package evrimex.exoplayer.videotypes;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

import static evrimex.exoplayer.helper.ExoPlayerBundleKeys.ACTION_EXO_PLAYER;
import static evrimex.exoplayer.helper.ExoPlayerBundleKeys.ACTION_VIEW_LIST;
import static evrimex.exoplayer.helper.ExoPlayerBundleKeys.EXTENSION_LIST_EXTRA;
import static evrimex.exoplayer.helper.ExoPlayerBundleKeys.URI_LIST_EXTRA;

/**
 * Playlist of single videos; its bundle carries the children's URIs and extensions along with the playlist's DRM and decoder-preference fields.
 */
public final class ListUriVideo extends DrmVideo {

    public final UriVideo[] children;

    public ListUriVideo(String name, UUID drmSchemeUuid, String drmLicenseUrl, String[] drmKeyRequestProperties, boolean preferExtensionDecoders,
                        UriVideo... children) {
        super(name,drmSchemeUuid,drmLicenseUrl,drmKeyRequestProperties,preferExtensionDecoders);
        this.children = children;
    }
    @Override
    public Bundle buildBundle(Context context) {
        // Parallel arrays: extensions[i] belongs to uris[i]. With no children both are empty; a
        // null children array throws here.
        String[] uris = new String[children.length];
        String[] extensions = new String[children.length];

        for (int i = 0; i < children.length; i++) {

            uris[i] = children[i].uri;
            extensions[i] = children[i].extension;

        }

        // Built by super, so this playlist's DRM and decoder-preference fields are written.
        Bundle bundle = super.buildBundle(context);
        bundle.putStringArray(URI_LIST_EXTRA, uris);
        bundle.putStringArray(EXTENSION_LIST_EXTRA, extensions);
        bundle.putString(ACTION_EXO_PLAYER, ACTION_VIEW_LIST);
        return bundle;

    }


}
