// Part of the backend stand-in (stubs/backend): a small working replacement for the app's
// backend, for the tests and the start command.
package com.talranor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import static com.talranor.backend.Call.invalid;
import static com.talranor.backend.Call.str;
import static com.talranor.backend.Call.valid;

/**
 * Likes, favourites and comments of a chapter (chapterdetail/*, its bottom sheets and
 * CommentsHandlingDialog): adding and removing them and listing who did them. They write the
 * data.json arrays HomeEndpoints reads ({@code likes}, {@code favorites}, {@code comments}, each
 * entry naming user_id and chapter_video_id); the counts in the replies are those chapterJson
 * gives. favorite_details/delete is in ListsEndpoints. A comment entry also keeps comment,
 * rating ("" or "1"…"5"), date and approval_status.
 */
public final class SocialEndpoints {

    private SocialEndpoints() {
    }

    public static void register(BackendServer server) {
        // POST like_details/add {"like":{chapter_video_id,source,date,time_zone},"device":{…}}
        // → like_id, likes_count
        server.route("like_details/add", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return add(call, "like", "likes", "like_id", "likes_count", "likes_count", "You liked this lesson.");
            }
        });
        // POST like_details/delete {"like":{chapter_video_id,source,like_id},"device":{…}} → likes_count
        server.route("like_details/delete", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject like = call.bodyObject("like");
                if (remove(call, "likes", "like_id", str(like, "like_id"), str(like, "chapter_video_id")) == null) {
                    return invalid("You have not liked this lesson.");
                }
                JsonObject reply = valid("");
                reply.addProperty("like_id", "");
                reply.addProperty("likes_count", count(call, str(like, "chapter_video_id"), "likes_count"));
                return reply;
            }
        });
        // POST favorite_details/add {"favorite":{chapter_video_id,source,date,time_zone},"device":{…}}
        // → favorite_id, favorites_count
        server.route("favorite_details/add", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return add(call, "favorite", "favorites", "favorite_id", "fav_count", "favorites_count", "Added to your favourites.");
            }
        });
        // POST comment_details/add {"comment":{chapter_video_id,rating,comment,date,time_zone,source}}
        // → comment_id, comments_count
        server.route("comment_details/add", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject in = call.bodyObject("comment");
                if (str(in, "comment").trim().isEmpty()) {
                    return invalid("Please write a comment.");
                }
                JsonObject reply = add(call, "comment", "comments", "comment_id", "comments_count", "comments_count", "Your comment was added.");
                JsonObject entry = find(call, "comments", "comment_id", str(reply, "comment_id"));
                if (entry != null) {
                    copyComment(in, entry);
                    entry.addProperty("approval_status", "approved");
                }
                return reply;
            }
        });
        // POST comment_details/update {"comment":{comment_id,chapter_video_id,rating,comment,…}}
        // → comments_count
        server.route("comment_details/update", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject in = call.bodyObject("comment");
                JsonObject entry = find(call, "comments", "comment_id", str(in, "comment_id"));
                if (entry == null || !call.user.id.equals(str(entry, "user_id"))) {
                    return invalid("There is no such comment of yours.");
                }
                if (str(in, "comment").trim().isEmpty()) {
                    return invalid("Please write a comment.");
                }
                copyComment(in, entry);
                JsonObject reply = valid("Your comment was updated.");
                reply.addProperty("comments_count", count(call, str(entry, "chapter_video_id"), "comments_count"));
                return reply;
            }
        });
        // POST comment_details/delete {"comment":{comment_id,chapter_video_id,source}} → comments_count
        server.route("comment_details/delete", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject in = call.bodyObject("comment");
                JsonObject removed = remove(call, "comments", "comment_id", str(in, "comment_id"), "");
                if (removed == null) {
                    return invalid("There is no such comment of yours.");
                }
                JsonObject reply = valid("Your comment was deleted.");
                reply.addProperty("comments_count", count(call, str(removed, "chapter_video_id"), "comments_count"));
                return reply;
            }
        });
        // GET comment_details/<chapter>?offset&limit → comments[] (the latest first),
        // comments_overall_rating, has_records, total_comments
        server.route("comment_details", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                List<JsonObject> all = of(call, "comments", call.pathParam(0));
                JsonArray page = new JsonArray();
                double sum = 0;
                int rated = 0;
                for (JsonObject c : all) {
                    int rating = number(str(c, "rating"));
                    if (rating > 0) {
                        sum += rating;
                        rated++;
                    }
                }
                for (JsonObject comment : call.page(all, 20)) {
                    JsonObject c = person(call, comment, "comment_id");
                    c.addProperty("comment", str(comment, "comment"));
                    c.addProperty("rating", str(comment, "rating").isEmpty() ? "0" : str(comment, "rating"));
                    c.addProperty("approval_status", str(comment, "approval_status"));
                    page.add(c);
                }
                JsonObject reply = valid(all.isEmpty() ? "No comments yet." : "");
                reply.add("comments", page);
                reply.addProperty("comments_overall_rating", rated == 0 ? "0" : String.format(Locale.ENGLISH, "%.1f", sum / rated));
                reply.addProperty("has_records", call.hasMore(all.size(), 20));
                reply.addProperty("total_comments", count(call, call.pathParam(0), "comments_count"));
                return reply;
            }
        });
        // GET like_details/<chapter>?offset&limit → likes[] (name, date, …), has_records, total_likes
        server.route("like_details", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return people(call, "likes", "like_id", "likes_count", "total_likes");
            }
        });
        // GET favorite_details/<chapter>?offset&limit → favorites[], has_records, total_favorites
        server.route("favorite_details", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return people(call, "favorites", "favorite_id", "fav_count", "total_favorites");
            }
        });
    }

    /**
     * Adds the user's entry for the chapter the body names (once per user and chapter).
     */
    private static JsonObject add(Call call, String key, String array, String idField, String countField,
                                  String replyCount, String message) {
        JsonObject in = call.bodyObject(key);
        String chapterId = str(in, "chapter_video_id");
        if (call.state.chapter(chapterId) == null) {
            return invalid("There is no such lesson.");
        }
        for (JsonObject e : of(call, array, chapterId)) {
            if (call.user.id.equals(str(e, "user_id"))) {
                return invalid("You have done that already.");
            }
        }
        int next = 1;
        for (JsonElement e : call.state.array(array)) {
            next = Math.max(next, number(str(e.getAsJsonObject(), idField)) + 1);
        }
        JsonObject entry = new JsonObject();
        entry.addProperty(idField, String.valueOf(next));
        entry.addProperty("user_id", call.user.id);
        entry.addProperty("chapter_video_id", chapterId);
        entry.addProperty("date", str(in, "date"));
        call.state.array(array).add(entry);
        JsonObject reply = valid(message);
        reply.addProperty(idField, String.valueOf(next));
        reply.addProperty(replyCount, count(call, chapterId, countField));
        return reply;
    }

    private static void copyComment(JsonObject in, JsonObject entry) {
        entry.addProperty("comment", str(in, "comment"));
        entry.addProperty("rating", str(in, "rating"));
        entry.addProperty("date", str(in, "date"));
    }

    /**
     * Removes the user's entry with that id (or, without an id, the user's one for the chapter).
     *
     * @return the entry removed, or null
     */
    private static JsonObject remove(Call call, String array, String idField, String id, String chapterId) {
        for (Iterator<JsonElement> it = call.state.array(array).iterator(); it.hasNext(); ) {
            JsonObject e = it.next().getAsJsonObject();
            if (call.user.id.equals(str(e, "user_id")) && (id.isEmpty()
                    ? !chapterId.isEmpty() && chapterId.equals(str(e, "chapter_video_id")) : id.equals(str(e, idField)))) {
                it.remove();
                return e;
            }
        }
        return null;
    }

    private static JsonObject find(Call call, String array, String idField, String id) {
        return id.isEmpty() ? null : call.state.find(array, idField, id);
    }

    /** @return the chapter's entries of that array, the latest first */
    private static List<JsonObject> of(Call call, String array, String chapterId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        JsonArray all = call.state.array(array);
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject e = all.get(i).getAsJsonObject();
            if (chapterId.equals(str(e, "chapter_video_id"))) {
                list.add(e);
            }
        }
        return list;
    }

    /** @return the count field of the chapter as chapterJson gives it (seed + entries) */
    private static String count(Call call, String chapterId, String countField) {
        JsonObject chapter = call.state.chapter(chapterId);
        return chapter == null ? "0" : str(HomeEndpoints.chapterJson(call.state, call.user, chapter), countField);
    }

    /** @return the id, name, pictures and date of an entry, as the lists show it */
    private static JsonObject person(Call call, JsonObject entry, String idField) {
        Account who = call.state.users.get(str(entry, "user_id"));
        JsonObject p = new JsonObject();
        p.addProperty(idField, str(entry, idField));
        p.addProperty("name", who == null ? "" : (who.first_name + " " + who.last_name).trim());
        p.addProperty("profile_picture", who == null ? "" : who.profile_pic_url);
        p.addProperty("profile_picture_url", who == null ? "" : who.profile_pic_url);
        p.addProperty("date", str(entry, "date"));
        p.addProperty("user_time", str(entry, "date"));
        return p;
    }

    private static JsonObject people(Call call, String array, String idField, String countField, String total) {
        List<JsonObject> all = of(call, array, call.pathParam(0));
        JsonArray page = new JsonArray();
        for (JsonObject entry : call.page(all, 20)) {
            page.add(person(call, entry, idField));
        }
        JsonObject reply = valid(all.isEmpty() ? "Nobody yet." : "");
        reply.add(array, page);
        reply.addProperty("has_records", call.hasMore(all.size(), 20));
        reply.addProperty(total, count(call, call.pathParam(0), countField));
        return reply;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
