// Part of the backend stand-in (stubs/backend): a small working replacement for the app's
// backend, for the tests and the start command.
package com.talranor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.talranor.backend.Call.invalid;
import static com.talranor.backend.Call.str;
import static com.talranor.backend.Call.valid;

/**
 * The chapter screen (chapterdetail/ChapterDetailFragment, VideoImageFragment):
 * {@code chapter_video_details/<section>/<chapter>} answers the chapter as models.ChapterData
 * reads it (HomeEndpoints#chapterJson: the user's like, favourite, comment and watch state and
 * the counts), its first comments (the latest first, from data.json's {@code comments}), the
 * overall rating and the other chapters of its section as related chapters; for a property
 * chapter also its related properties (PropertyEndpoints).
 */
public final class ChapterDetailEndpoints {

    /** How many comments the screen's preview gets. */
    static final int FIRST_COMMENTS = 3;

    private ChapterDetailEndpoints() {
    }

    public static void register(BackendServer server) {
        // GET chapter_video_details/<section>/<chapter> → chapter_video_details, comments[],
        // comments_overall_rating, related_chapters[]
        server.route("chapter_video_details", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return chapterVideoDetails(call);
            }
        });
    }

    static JsonObject chapterVideoDetails(Call call) {
        String chapterId = call.pathParam(1);
        JsonObject chapter = call.state.chapter(chapterId);
        if (chapter == null) {
            return invalid("This lesson is no longer available.");
        }
        List<JsonObject> comments = new ArrayList<JsonObject>();
        JsonArray all = call.state.array("comments");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject c = all.get(i).getAsJsonObject();
            if (chapterId.equals(str(c, "chapter_video_id"))) {
                comments.add(c);
            }
        }
        double sum = 0;
        int rated = 0;
        JsonArray first = new JsonArray();
        for (JsonObject c : comments) {
            int rating = number(str(c, "rating"));
            if (rating > 0) {
                sum += rating;
                rated++;
            }
            if (first.size() < FIRST_COMMENTS) {
                first.add(commentJson(call, c));
            }
        }
        JsonArray related = new JsonArray();
        for (JsonObject other : call.state.chaptersOf(str(chapter, "section_id"))) {
            if (!chapterId.equals(str(other, "chapter_video_id"))) {
                related.add(HomeEndpoints.chapterJson(call.state, call.user, other));
            }
        }
        JsonObject reply = valid("");
        reply.add("chapter_video_details", HomeEndpoints.chapterJson(call.state, call.user, chapter));
        reply.add("comments", first);
        reply.addProperty("comments_overall_rating",
                rated == 0 ? "0" : String.format(Locale.ENGLISH, "%.1f", sum / rated));
        reply.add("related_chapters", related);
        if (chapter.has("properties")) {
            reply.add("related_properties", PropertyEndpoints.relatedProperties(call.state, chapter));
        }
        return reply;
    }

    /** @return the comment as models.CommentData reads it */
    private static JsonObject commentJson(Call call, JsonObject entry) {
        Account who = call.state.users.get(str(entry, "user_id"));
        JsonObject c = new JsonObject();
        c.addProperty("comment_id", str(entry, "comment_id"));
        c.addProperty("name", who == null ? "" : (who.first_name + " " + who.last_name).trim());
        c.addProperty("profile_picture", who == null ? "" : who.profile_pic_url);
        c.addProperty("profile_picture_url", who == null ? "" : who.profile_pic_url);
        c.addProperty("comment", str(entry, "comment"));
        c.addProperty("rating", str(entry, "rating").isEmpty() ? "0" : str(entry, "rating"));
        c.addProperty("approval_status", str(entry, "approval_status"));
        c.addProperty("date", str(entry, "date"));
        c.addProperty("user_time", str(entry, "date"));
        return c;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
