// Part of the backend stand-in (stubs/backend): a small working replacement for the app's
// backend, for the tests and the start command.
package com.talranor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.talranor.backend.Call.str;

/**
 * The property chapter (propertychapterdetail/PropertyChapterDetailFragment and its map): the
 * chapter's {@code properties} come with the chapter itself; {@code chapter_video_details} of a
 * property chapter also lists the other property chapters of its section as
 * {@code related_properties}, as maps.model.RelatedProperties reads them.
 */
public final class PropertyEndpoints {

    private PropertyEndpoints() {
    }

    /**
     * @return the other chapters of the chapter's section that hold a listing: chapter_id,
     * listingid, listingprice, latitude, longitude and property_status
     */
    static JsonArray relatedProperties(BackendState state, JsonObject chapter) {
        JsonArray related = new JsonArray();
        for (JsonObject other : state.chaptersOf(str(chapter, "section_id"))) {
            JsonObject listing = other.getAsJsonObject("properties");
            if (listing == null || str(other, "chapter_video_id").equals(str(chapter, "chapter_video_id"))) {
                continue;
            }
            JsonObject r = new JsonObject();
            r.addProperty("chapter_id", str(other, "chapter_video_id"));
            for (String key : new String[]{"listingid", "listingprice", "latitude", "longitude", "property_status"}) {
                r.addProperty(key, str(listing, key));
            }
            related.add(r);
        }
        return related;
    }
}
