// Part of the backend stand-in (stubs/backend): a small working replacement for the app's
// backend, for the tests and the start command.
package com.talranor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static com.talranor.backend.Call.invalid;
import static com.talranor.backend.Call.str;
import static com.talranor.backend.Call.valid;

/**
 * What the user's lists change (notification/*, history/*, favorites/*, progress/*,
 * buisness/NotificationDetails): the history list and its deletion, removing a favourite, and
 * deleting and opening notifications (the access request of a private course is in
 * CourseEndpoints). They write the data.json arrays HomeEndpoints reads: {@code history},
 * {@code favorites}, and {@code opened_by} / {@code deleted_by} on notifications.
 */
public final class ListsEndpoints {

    private ListsEndpoints() {
    }

    public static void register(BackendServer server) {
        // GET my_history?offset&limit → favorite_chapter_videos[] (the chapters watched, the
        // latest first), has_records
        server.route("my_history", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                Set<String> ids = new LinkedHashSet<String>();
                JsonArray history = call.state.array("history");
                for (int i = history.size() - 1; i >= 0; i--) {
                    JsonObject watch = history.get(i).getAsJsonObject();
                    if (call.user.id.equals(str(watch, "user_id"))) {
                        ids.add(str(watch, "chapter_video_id"));
                    }
                }
                List<JsonObject> chapters = new ArrayList<JsonObject>();
                for (String id : ids) {
                    JsonObject chapter = call.state.chapter(id);
                    if (chapter != null) {
                        chapters.add(HomeEndpoints.chapterJson(call.state, call.user, chapter));
                    }
                }
                JsonObject reply = valid(chapters.isEmpty() ? "You have no history yet." : "");
                reply.add("favorite_chapter_videos", call.jsonPage(chapters, 20));
                reply.addProperty("has_records", call.hasMore(chapters.size(), 20));
                return reply;
            }
        });
        // POST delete_my_history {"my_history":{[chapter_id],source},"device":{device_key}}:
        // the user's watches of that chapter, or of every chapter
        server.route("delete_my_history", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                String chapterId = str(call.bodyObject("my_history"), "chapter_id");
                int removed = removeEntries(call.state.array("history"), call.user.id, "chapter_video_id", chapterId);
                return removed == 0 && !chapterId.isEmpty() ? invalid("This lesson is not in your history.")
                        : valid("Your history was deleted.");
            }
        });
        // POST favorite_details/delete {"favorite":{chapter_video_id,source,favorite_id},"device":{…}}
        // → favorite_id (now none), favorites_count
        server.route("favorite_details/delete", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject favorite = call.bodyObject("favorite");
                String favoriteId = str(favorite, "favorite_id");
                String chapterId = str(favorite, "chapter_video_id");
                int removed = favoriteId.isEmpty() && chapterId.isEmpty() ? 0 : favoriteId.isEmpty()
                        ? removeEntries(call.state.array("favorites"), call.user.id, "chapter_video_id", chapterId)
                        : removeEntries(call.state.array("favorites"), call.user.id, "favorite_id", favoriteId);
                if (removed == 0) {
                    return invalid("This lesson is not in your favourites.");
                }
                JsonObject chapter = call.state.chapter(chapterId);
                JsonObject reply = valid("Removed from your favourites.");
                reply.addProperty("favorite_id", "");
                reply.addProperty("favorites_count", chapter == null ? "0"
                        : str(HomeEndpoints.chapterJson(call.state, call.user, chapter), "fav_count"));
                return reply;
            }
        });
        // POST app_notification_logs/delete {"notification":{id:"5,9," or "",source},"device":{…}}:
        // those notifications, or all of the user's, are gone for the user
        server.route("app_notification_logs/delete", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                List<String> ids = Arrays.asList(str(call.bodyObject("notification"), "id").split(","));
                boolean all = str(call.bodyObject("notification"), "id").replace(",", "").trim().isEmpty();
                for (JsonElement e : call.state.array("notifications")) {
                    JsonObject n = e.getAsJsonObject();
                    String to = str(n, "user_id");
                    if ((to.isEmpty() || to.equals(call.user.id)) && (all || ids.contains(str(n, "id")))) {
                        mark(n, "deleted_by", call.user.id);
                    }
                }
                return valid(all ? "All notifications were deleted." : "The notifications were deleted.");
            }
        });
        // POST notification_tracking {"notification":{device_key,source,id,date_time,time_zone}}: the
        // id is a notification's id or its notify_tracking_id (push taps send the latter)
        server.route("notification_tracking", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                String id = str(call.bodyObject("notification"), "id");
                for (JsonElement e : call.state.array("notifications")) {
                    JsonObject n = e.getAsJsonObject();
                    if (!id.isEmpty() && (id.equals(str(n, "id")) || id.equals(str(n, "notify_tracking_id")))) {
                        mark(n, "opened_by", call.user.id);
                        return valid("");
                    }
                }
                return invalid("There is no such notification.");
            }
        });
    }

    /**
     * Removes the user's entries whose field has that value (any value when it is empty).
     *
     * @return how many were removed
     */
    private static int removeEntries(JsonArray array, String userId, String field, String value) {
        int removed = 0;
        for (Iterator<JsonElement> it = array.iterator(); it.hasNext(); ) {
            JsonObject o = it.next().getAsJsonObject();
            if (userId.equals(str(o, "user_id")) && (value.isEmpty() || value.equals(str(o, field)))) {
                it.remove();
                removed++;
            }
        }
        return removed;
    }

    /** Adds the user to the notification's list of that name (opened_by, deleted_by). */
    private static void mark(JsonObject notification, String name, String userId) {
        if (!notification.has(name) || !notification.get(name).isJsonArray()) {
            notification.add(name, new JsonArray());
        }
        JsonArray users = notification.getAsJsonArray(name);
        if (!users.contains(new JsonPrimitive(userId))) {
            users.add(userId);
        }
    }
}
