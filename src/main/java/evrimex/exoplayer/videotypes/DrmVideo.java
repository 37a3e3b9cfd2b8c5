/*
 * Base model for a playable video that writes its decoder preference into a Bundle, and also its
 * DRM settings when a DRM scheme is set. Subclasses call buildBundle through super and add their
 * own keys to the Bundle it returns.
 */
package evrimex.exoplayer.videotypes;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

import static evrimex.exoplayer.helper.ExoPlayerBundleKeys.DRM_KEY_REQUEST_PROPERTIES;
import static evrimex.exoplayer.helper.ExoPlayerBundleKeys.DRM_LICENSE_URL;
import static evrimex.exoplayer.helper.ExoPlayerBundleKeys.DRM_SCHEME_UUID_EXTRA;
import static evrimex.exoplayer.helper.ExoPlayerBundleKeys.PREFER_EXTENSION_DECODERS;

/**
 * Drm Video Model
 */
public abstract class DrmVideo {

    public final String name;

    public final UUID drmSchemeUuid;
    public final String drmLicenseUrl;
    public final String[] drmKeyRequestProperties;
    public final boolean preferExtensionDecoders;
    public DrmVideo(String name, UUID drmSchemeUuid,
                    String drmLicenseUrl, String[] drmKeyRequestProperties, boolean preferExtensionDecoders) {
        this.name = name;
        this.drmSchemeUuid = drmSchemeUuid;
        this.drmLicenseUrl = drmLicenseUrl;
        this.drmKeyRequestProperties = drmKeyRequestProperties;
        this.preferExtensionDecoders = preferExtensionDecoders;
    }

    public Bundle buildBundle(Context context) {

        Bundle bundle = new Bundle();
        // This is written every time, so the key is present even for videos without DRM.
        bundle.putBoolean(PREFER_EXTENSION_DECODERS, preferExtensionDecoders);
        // When the scheme UUID is null, the license URL and key request properties are left out
        // even if they are set, so the Bundle holds no DRM keys at all.
        if (drmSchemeUuid != null) {
            bundle.putString(DRM_SCHEME_UUID_EXTRA, drmSchemeUuid.toString());
            bundle.putString(DRM_LICENSE_URL, drmLicenseUrl);
            bundle.putStringArray(DRM_KEY_REQUEST_PROPERTIES, drmKeyRequestProperties);
        }


        return bundle;
    }



}
