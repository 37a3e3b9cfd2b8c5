// Part of the backend stand-in (stubs/backend): a small working replacement for the app's
// backend, for the tests and the start command.
package com.talranor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static com.talranor.backend.Call.obj;
import static com.talranor.backend.Call.str;
import static com.talranor.backend.Call.valid;

/**
 * The endpoints the home screen and its tabs call on open (home/MainActivity, today/*, course/*,
 * favorites/*, progress/*, notification/*, utils/GetGamificationDetails, GetBatchCountTask):
 * the course list, the my-progress list, today's watched lessons, favourites, notification logs,
 * the badge count and the gamification settings.
 * <p>
 * What a user did is kept in data.json arrays whose entries name {@code user_id} and
 * {@code chapter_video_id}: {@code history} (+ date "yyyy-MM-dd hh:mm:ss aa", time_zone "+hh:mm",
 * watched_video_duration, total_video_duration, as videos_watched_history sends them),
 * {@code likes} (+ like_id), {@code favorites} (+ favorite_id), {@code comments} (+ comment_id);
 * {@code quiz_results} entries name user_id, quiz_id, target_id and status ("completed");
 * {@code access_requests} entries name user_id, course_id and is_wish_list. A notification
 * with a {@code user_id} is for that user only, else for everyone; its {@code opened_by} and
 * {@code deleted_by} list the users who opened or deleted it. Counts in the seed (likes_count …)
 * are what other people did; the state's entries are added to them. A course with a
 * {@code subscription} object (the fields of models.SubscriptionCourses) is offered in
 * course_details' subscription_courses.
 */
public final class HomeEndpoints {

    /** Per-chapter marks: the state array, the flag, the id field and the count field. */
    private static final String[][] MARKS = {
            {"likes", "is_liked", "like_id", "likes_count"},
            {"favorites", "is_fav", "favorite_id", "fav_count"},
            {"comments", "is_commented", "comment_id", "comments_count"},
    };

    private HomeEndpoints() {
    }

    public static void register(BackendServer server) {
        server.route("course_details", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return courseDetails(call);
            }
        });
        server.route("course_wise_my_progress_list", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject reply = valid("");
                reply.add("general_settings", privateContentSettings(call));
                reply.add("courses", coursePage(call));
                return reply;
            }
        });
        server.route("get_watched_todays_list", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return todayList(call);
            }
        });
        server.route("get_all_my_favorite_chapter_videos", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return favorites(call);
            }
        });
        server.route("get_app_notification_logs", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return notificationLogs(call);
            }
        });
        server.route("notification/get_badge_count", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return badgeCount(call);
            }
        });
        server.route("gamification/get", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return gamification(call);
            }
        });
    }

    // GET course_details?offset&limit → general_settings, sticky_posts (first page), courses
    // {has_records, course[]}, subscription_courses
    static JsonObject courseDetails(Call call) {
        JsonObject reply = valid("");
        reply.add("general_settings", privateContentSettings(call));
        if (call.offset() == 0) {
            reply.add("sticky_posts", call.state.array("sticky_posts").deepCopy());
        }
        reply.add("courses", coursePage(call));
        JsonArray subscriptions = new JsonArray();
        for (JsonElement e : call.state.array("courses")) {
            JsonObject course = e.getAsJsonObject();
            if (course.has("subscription")) {
                JsonObject subscription = obj(course, "subscription").deepCopy();
                subscription.addProperty("course_id", str(course, "course_id"));
                subscription.addProperty("name", str(course, "name"));
                subscription.addProperty("description", str(course, "description"));
                subscriptions.add(subscription);
            }
        }
        reply.add("subscription_courses", subscriptions);
        return reply;
    }

    // GET get_watched_todays_list?offset&limit → content_list[] of the lessons the user watched
    // today (in the time zone the app reported), the latest first
    static JsonObject todayList(Call call) {
        Set<String> ids = new LinkedHashSet<String>();
        List<JsonObject> history = entries(call.state, "history", call.user.id, null);
        for (int i = history.size() - 1; i >= 0; i--) {
            if (isToday(str(history.get(i), "date"), str(history.get(i), "time_zone"))) {
                ids.add(str(history.get(i), "chapter_video_id"));
            }
        }
        List<JsonObject> chapters = new ArrayList<JsonObject>();
        for (String id : ids) {
            JsonObject chapter = call.state.chapter(id);
            if (chapter != null) {
                chapters.add(chapterJson(call.state, call.user, chapter));
            }
        }
        if (chapters.isEmpty()) {
            JsonObject reply = new JsonObject();
            reply.addProperty("valid", false);
            reply.addProperty("message", "You have not watched any lessons today.");
            return reply;
        }
        JsonObject reply = valid("");
        reply.add("content_list", call.jsonPage(chapters, 10));
        reply.addProperty("has_records", call.hasMore(chapters.size(), 10));
        return reply;
    }

    // GET get_all_my_favorite_chapter_videos?offset&limit → favorite_chapter_videos[], has_records
    static JsonObject favorites(Call call) {
        List<JsonObject> chapters = new ArrayList<JsonObject>();
        List<JsonObject> favorites = entries(call.state, "favorites", call.user.id, null);
        for (int i = favorites.size() - 1; i >= 0; i--) {
            JsonObject chapter = call.state.chapter(str(favorites.get(i), "chapter_video_id"));
            if (chapter != null) {
                chapters.add(chapterJson(call.state, call.user, chapter));
            }
        }
        JsonObject reply = valid(chapters.isEmpty() ? "You have no favourites yet." : "");
        reply.add("favorite_chapter_videos", call.jsonPage(chapters, 20));
        reply.addProperty("has_records", call.hasMore(chapters.size(), 20));
        return reply;
    }

    // GET get_app_notification_logs?offset&limit → notifications[], has_next
    static JsonObject notificationLogs(Call call) {
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject n : notificationsOf(call.state, call.user)) {
            JsonObject item = n.deepCopy();
            item.remove("user_id");
            item.remove("opened_by");
            item.remove("deleted_by");
            if (isOpened(n, call.user)) {
                item.addProperty("notification_open_status", "Y");
            }
            mine.add(item);
        }
        JsonObject reply = valid(mine.isEmpty() ? "You have no notifications." : "");
        reply.add("notifications", call.jsonPage(mine, 20));
        reply.addProperty("has_next", call.hasMore(mine.size(), 20));
        return reply;
    }

    // GET notification/get_badge_count → notification{badge[{total}]}: the user's unread ones
    static JsonObject badgeCount(Call call) {
        int unread = 0;
        for (JsonObject n : notificationsOf(call.state, call.user)) {
            if (!isOpened(n, call.user)) {
                unread++;
            }
        }
        JsonObject total = new JsonObject();
        total.addProperty("total", String.valueOf(unread));
        JsonArray badge = new JsonArray();
        badge.add(total);
        JsonObject notification = new JsonObject();
        notification.add("badge", badge);
        JsonObject reply = valid("");
        reply.add("notification", notification);
        return reply;
    }

    // GET gamification/get → gamification{data{gamification_points, gamification_enabled, events[]}}
    static JsonObject gamification(Call call) {
        JsonObject settings = call.state.object("gamification");
        JsonObject data = new JsonObject();
        data.addProperty("gamification_points", call.user.points);
        data.addProperty("gamification_enabled", str(settings, "gamification_enabled").isEmpty()
                ? "N" : str(settings, "gamification_enabled"));
        data.add("events", settings.has("events") ? settings.get("events").deepCopy() : new JsonArray());
        JsonObject gamification = new JsonObject();
        gamification.add("data", data);
        JsonObject reply = valid("");
        reply.add("gamification", gamification);
        return reply;
    }

    /**
     * @return {@code {has_records, course[]}}: one page of the seed's courses as the user sees them
     */
    static JsonObject coursePage(Call call) {
        List<JsonObject> courses = new ArrayList<JsonObject>();
        for (JsonElement e : call.state.array("courses")) {
            courses.add(courseJson(call.state, call.user, e.getAsJsonObject()));
        }
        JsonObject page = new JsonObject();
        page.addProperty("has_records", call.hasMore(courses.size(), 20));
        page.add("course", call.jsonPage(courses, 20));
        return page;
    }

    /**
     * @return the course as models.SubCourseData reads it: the seed's fields, the counts and the
     *     total duration of its sections and chapters, and the user's progress, quiz and access state
     */
    static JsonObject courseJson(BackendState state, Account user, JsonObject course) {
        JsonObject json = course.deepCopy();
        json.remove("subscription");
        String courseId = str(course, "course_id");
        List<JsonObject> sections = state.sectionsOf(courseId);
        List<JsonObject> chapters = state.filter("chapters", "course_id", courseId);
        int defaults = 0;
        for (JsonObject section : sections) {
            if ("1".equals(str(section, "is_default"))) {
                defaults++;
            }
        }
        int seconds = 0;
        int watched = 0;
        for (JsonObject chapter : chapters) {
            seconds += seconds(str(chapter, "video_duration"));
            watched += watchedPercentage(state, user, str(chapter, "chapter_video_id"));
        }
        json.addProperty("no_of_sections", String.valueOf(sections.size()));
        json.addProperty("no_of_default_sections", String.valueOf(defaults));
        json.addProperty("no_of_chapters", String.valueOf(chapters.size()));
        json.addProperty("no_of_total_contents", String.valueOf(chapters.size()));
        json.addProperty("total_duration", duration(seconds));
        json.addProperty("overall_avg_watched_percentage",
                String.valueOf(chapters.isEmpty() ? 0 : watched / chapters.size()));
        json.addProperty("before_quiz_status", quizStatus(state, user, str(course, "before_quiz_id"), courseId));
        json.addProperty("after_quiz_status", quizStatus(state, user, str(course, "after_quiz_id"), courseId));
        List<JsonObject> requests = entries(state, "access_requests", user.id, null);
        String wish = "0";
        String pending = str(course, "is_pending_approval");
        for (JsonObject request : requests) {
            if (courseId.equals(str(request, "course_id"))) {
                boolean wishList = "1".equals(str(request, "is_wish_list"));
                wish = wishList ? "1" : wish;
                pending = wishList ? pending : "1";
            }
        }
        json.addProperty("is_wish_list", wish);
        json.addProperty("is_pending_approval", pending);
        if (CourseEndpoints.hasBought(state, user, courseId)) {
            json.addProperty("is_authorized", "true");
        }
        return json;
    }

    /**
     * @return the chapter as models.ChapterData reads it, with the user's watch, like, favourite,
     *     comment and quiz state and the counts
     */
    static JsonObject chapterJson(BackendState state, Account user, JsonObject chapter) {
        JsonObject json = chapter.deepCopy();
        String id = str(chapter, "chapter_video_id");
        for (String[] mark : MARKS) {
            List<JsonObject> all = entries(state, mark[0], null, id);
            String markId = "";
            for (JsonObject e : all) {
                if (user.id.equals(str(e, "user_id"))) {
                    markId = str(e, mark[2]);
                }
            }
            json.addProperty(mark[1], !markId.isEmpty());
            json.addProperty(mark[2], markId);
            json.addProperty(mark[3], String.valueOf(number(str(chapter, mark[3])) + all.size()));
        }
        List<JsonObject> views = entries(state, "history", null, id);
        List<JsonObject> mine = entries(state, "history", user.id, id);
        json.addProperty("total_watched", String.valueOf(number(str(chapter, "total_watched")) + views.size()));
        json.addProperty("is_watched", !mine.isEmpty());
        json.addProperty("watched_percentage", String.valueOf(watchedPercentage(state, user, id)));
        // In seconds (the app seeks to it times 1000); the history keeps milliseconds.
        json.addProperty("last_watched_duration",
                mine.isEmpty() ? "0" : String.valueOf(number(str(mine.get(mine.size() - 1), "watched_video_duration")) / 1000));
        json.addProperty("before_quiz_status", quizStatus(state, user, str(chapter, "before_quiz_id"), id));
        json.addProperty("after_quiz_status", quizStatus(state, user, str(chapter, "after_quiz_id"), id));
        return json;
    }

    private static JsonObject privateContentSettings(Call call) {
        JsonObject general = obj(call.state.object("app_details"), "general_settings");
        JsonObject settings = new JsonObject();
        settings.addProperty("is_private_content_display", str(general, "is_private_content_display"));
        settings.addProperty("private_content_display_text", str(general, "private_content_display_text"));
        return settings;
    }

    /**
     * @return the entries of the state array for that user and chapter (null: any)
     */
    private static List<JsonObject> entries(BackendState state, String array, String userId, String chapterId) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : state.array(array)) {
            JsonObject o = e.getAsJsonObject();
            if ((userId == null || userId.equals(str(o, "user_id")))
                    && (chapterId == null || chapterId.equals(str(o, "chapter_video_id")))) {
                found.add(o);
            }
        }
        return found;
    }

    /**
     * @return the highest share (0-100) of the chapter the user has watched in one sitting
     */
    private static int watchedPercentage(BackendState state, Account user, String chapterId) {
        int best = 0;
        for (JsonObject e : entries(state, "history", user.id, chapterId)) {
            long total = number(str(e, "total_video_duration"));
            long watched = number(str(e, "watched_video_duration"));
            best = Math.max(best, total <= 0 ? 100 : (int) Math.min(100, watched * 100 / total));
        }
        return best;
    }

    /**
     * @return "" without a quiz, "completed" (or the status stored) when the user has taken it
     *     for that target, else "new"
     */
    private static String quizStatus(BackendState state, Account user, String quizId, String targetId) {
        if (quizId.isEmpty() || "0".equals(quizId)) {
            return "";
        }
        for (JsonElement e : state.array("quiz_results")) {
            JsonObject o = e.getAsJsonObject();
            if (user.id.equals(str(o, "user_id")) && quizId.equals(str(o, "quiz_id"))
                    && targetId.equals(str(o, "target_id"))) {
                return str(o, "status");
            }
        }
        return "new";
    }

    private static List<JsonObject> notificationsOf(BackendState state, Account user) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : state.array("notifications")) {
            JsonObject n = e.getAsJsonObject();
            String to = str(n, "user_id");
            if ((to.isEmpty() || to.equals(user.id)) && !listed(n, "deleted_by", user.id)) {
                found.add(n);
            }
        }
        return found;
    }

    private static boolean isOpened(JsonObject notification, Account user) {
        return "Y".equalsIgnoreCase(str(notification, "notification_open_status"))
                || listed(notification, "opened_by", user.id);
    }

    private static boolean listed(JsonObject o, String name, String userId) {
        JsonElement list = o.get(name);
        return list != null && list.isJsonArray() && list.getAsJsonArray().contains(new JsonPrimitive(userId));
    }

    /**
     * @return whether the date ("yyyy-MM-dd …", the app's local time) is today at that offset
     */
    private static boolean isToday(String date, String timeZone) {
        ZoneOffset zone;
        try {
            zone = ZoneOffset.of(timeZone.isEmpty() ? "Z" : timeZone);
        } catch (RuntimeException e) {
            zone = ZoneOffset.UTC;
        }
        return date.startsWith(LocalDate.now(zone).toString());
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * @return the seconds of "hh:mm:ss" or "mm:ss"
     */
    private static int seconds(String duration) {
        int seconds = 0;
        for (String part : duration.split(":")) {
            seconds = seconds * 60 + (int) number(part);
        }
        return seconds;
    }

    /**
     * @return "m:ss", or "h:mm:ss" from an hour on ("0:00" for none)
     */
    private static String duration(int seconds) {
        return seconds >= 3600
                ? String.format(Locale.ENGLISH, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.ENGLISH, "%d:%02d", seconds / 60, seconds % 60);
    }
}
