/*
 * String keys and action values that the video models use when they build Bundles.
 */
package evrimex.exoplayer.helper;

/**
 * Bundle Keys
 */
public interface ExoPlayerBundleKeys {

    String DRM_SCHEME_UUID_EXTRA = "drm_scheme_uuid";
    String DRM_LICENSE_URL = "drm_license_url";
    String DRM_KEY_REQUEST_PROPERTIES = "drm_key_request_properties";
    String PREFER_EXTENSION_DECODERS = "prefer_extension_decoders";

    /**
     * The models store ACTION_VIEW under this key for one video and ACTION_VIEW_LIST for a
     * playlist.
     */
    String ACTION_EXO_PLAYER = "action_exo_player";
    // Activity extras.
    String ACTION_VIEW = "com.evrimex.exoplayer.action.VIEW";
    String URI_VIDEO = "uri_video";
    String EXTENSION_EXTRA = "extension";

    String ACTION_VIEW_LIST = "com.evrimex.exoplayer.action.VIEW_LIST";
    String URI_LIST_EXTRA = "uri_list";
    String EXTENSION_LIST_EXTRA = "extension_list";
}
