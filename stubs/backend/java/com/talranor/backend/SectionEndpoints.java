// Part of the backend stand-in (stubs/backend): a small working replacement for the app's
// backend, for the tests and the start command.
package com.talranor.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import static com.talranor.backend.Call.invalid;
import static com.talranor.backend.Call.obj;
import static com.talranor.backend.Call.str;
import static com.talranor.backend.Call.valid;

/**
 * The endpoints of a course's sections and chapters and of the property filter
 * (section/SectionChapterPresenter, chapter/ChapterFragment, filter/ChapterFilter).
 * <p>
 * A course lists its sections that are not default ones ({@code is_default} "1") as sections,
 * and the chapters of its default sections as chapters, each list paged with the same offset and
 * limit. A section lists its chapters; with {@code is_global=1} the chapters of every property
 * section ({@code section_property_is_enabled} "1"), kept to the query's criteria (price, square
 * feet, at least beds and baths, {@code properties.property_type} and {@code property_status}
 * keys, {@code za} a zip code or part of the address). Both sort by {@code sort} (content, title,
 * date, pricing, sqft) and {@code order}. A user's saved property filter is kept in
 * {@code property_search_filters} as save sent it, with the user_id and an id; a list asked with
 * {@code property_filter_id} keeps to that saved filter's criteria and sort.
 */
public final class SectionEndpoints {

    private SectionEndpoints() {
    }

    public static void register(BackendServer server) {
        server.route("section_chapter_list", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return sectionChapterList(call);
            }
        });
        server.route("chapter_details", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return chapterDetails(call);
            }
        });
        server.route("property_search_filters/fetch_filters", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return fetchFilters(call);
            }
        });
        server.route("property_search_filters/save", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                removeFilter(call);
                JsonObject filter = call.bodyObject("property_search_filters").deepCopy();
                filter.addProperty("user_id", call.user.id);
                // One filter per user, so its id needs only the user's: "<user_id>-1"
                filter.addProperty("id", call.user.id + "-1");
                call.state.array("property_search_filters").add(filter);
                return valid("Your search filters were saved.");
            }
        });
        server.route("property_search_filters/delete", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                removeFilter(call);
                return valid("Your search filters were removed.");
            }
        });
    }

    // GET section_chapter_list/<course>?offset&limit[&order&sort] → is_contains_only_content,
    // course_name, section_property_is_enabled, sections{has_records, section[]},
    // chapters{has_records, chapter[]}
    static JsonObject sectionChapterList(Call call) {
        JsonObject course = call.state.course(call.pathParam(0));
        if (course == null) {
            return invalid("This course is not available.");
        }
        List<JsonObject> sections = new ArrayList<JsonObject>();
        List<JsonObject> chapters = new ArrayList<JsonObject>();
        for (JsonObject section : call.state.sectionsOf(str(course, "course_id"))) {
            if ("1".equals(str(section, "is_default"))) {
                for (JsonObject chapter : call.state.chaptersOf(str(section, "section_id"))) {
                    JsonObject json = HomeEndpoints.chapterJson(call.state, call.user, chapter);
                    json.addProperty("type", "chapter");
                    chapters.add(json);
                }
            } else {
                sections.add(sectionJson(call, section));
            }
        }
        JsonObject saved = savedFilter(call);
        JsonObject reply = listReply(course);
        reply.addProperty("section_property_is_enabled", str(course, "section_property_is_enabled"));
        reply.add("sections", page(call, sorted(call, saved, sections), "section"));
        reply.add("chapters", page(call, sorted(call, saved, chapters), "chapter"));
        return reply;
    }

    // GET chapter_details/<section>?offset&limit[&order&sort][&is_global&za&pmin&pmax&sqftmin
    // &sqftmax&beds&baths&ptype&pstatus] → is_contains_only_content, course_name, section_name,
    // section_property_is_enabled, chapters{has_records, chapter[]}
    static JsonObject chapterDetails(Call call) {
        JsonObject section = call.state.find("sections", "section_id", call.pathParam(0));
        if (section == null) {
            return invalid("This section is not available.");
        }
        JsonObject saved = savedFilter(call);
        List<JsonObject> chapters = new ArrayList<JsonObject>();
        for (JsonElement e : call.state.array("chapters")) {
            JsonObject chapter = e.getAsJsonObject();
            JsonObject of = call.state.find("sections", "section_id", str(chapter, "section_id"));
            boolean listed = "1".equals(call.query("is_global"))
                    ? of != null && "1".equals(str(of, "section_property_is_enabled")) && matches(call, saved, obj(chapter, "properties"))
                    : str(section, "section_id").equals(str(chapter, "section_id"));
            if (listed) {
                chapters.add(HomeEndpoints.chapterJson(call.state, call.user, chapter));
            }
        }
        JsonObject reply = listReply(call.state.course(str(section, "course_id")));
        reply.addProperty("section_name", str(section, "name"));
        reply.addProperty("section_property_is_enabled", str(section, "section_property_is_enabled"));
        reply.add("chapters", page(call, sorted(call, saved, chapters), "chapter"));
        return reply;
    }

    // GET property_search_filters/fetch_filters → search_filters{baths, beds, pstatus, ptype, pmax,
    // sqftmax, sort_type, sort_order}, only once the user saved a filter
    static JsonObject fetchFilters(Call call) {
        JsonObject reply = valid("");
        for (JsonElement e : call.state.array("property_search_filters")) {
            JsonObject saved = e.getAsJsonObject();
            if (call.user.id.equals(str(saved, "user_id"))) {
                JsonObject filters = new JsonObject();
                for (String key : new String[]{"baths", "beds", "pstatus", "ptype", "pmax", "sqftmax"}) {
                    filters.addProperty(key, str(saved, key));
                }
                filters.addProperty("sort_type", str(saved, "sort"));
                filters.addProperty("sort_order", str(saved, "order"));
                reply.add("search_filters", filters);
            }
        }
        return reply;
    }

    private static void removeFilter(Call call) {
        Iterator<JsonElement> saved = call.state.array("property_search_filters").iterator();
        while (saved.hasNext()) {
            if (call.user.id.equals(str(saved.next().getAsJsonObject(), "user_id"))) {
                saved.remove();
            }
        }
    }

    private static JsonObject listReply(JsonObject course) {
        JsonObject reply = valid("");
        reply.addProperty("is_contains_only_content", (int) number(str(course, "is_contains_only_content")));
        reply.addProperty("course_name", str(course, "name"));
        return reply;
    }

    /**
     * @return the section as models.SectionChapter reads it, with its chapter count, their total
     *     duration and the user's before-quiz status
     */
    private static JsonObject sectionJson(Call call, JsonObject section) {
        JsonObject json = section.deepCopy();
        String id = str(section, "section_id");
        List<JsonObject> chapters = call.state.chaptersOf(id);
        int seconds = 0;
        for (JsonObject chapter : chapters) {
            for (String part : str(chapter, "video_duration").split(":")) {
                seconds = seconds * 60 + (int) number(part);
            }
        }
        json.addProperty("no_of_chapters", String.valueOf(chapters.size()));
        json.addProperty("total_duration", seconds >= 3600
                ? String.format(Locale.ENGLISH, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.ENGLISH, "%d:%02d", seconds / 60, seconds % 60));
        String quizId = str(section, "before_quiz_id");
        String status = quizId.isEmpty() || "0".equals(quizId) ? "" : "new";
        for (JsonElement e : call.state.array("quiz_results")) {
            JsonObject result = e.getAsJsonObject();
            if (call.user.id.equals(str(result, "user_id")) && quizId.equals(str(result, "quiz_id"))
                    && id.equals(str(result, "target_id"))) {
                status = str(result, "status");
            }
        }
        json.addProperty("before_quiz_status", status);
        return json;
    }

    /**
     * @return whether the property meets the query's criteria (a criterion not sent meets all),
     *     those of the saved filter when there is one (see {@link #savedFilter})
     */
    private static boolean matches(Call call, JsonObject saved, JsonObject p) {
        String za = criterion(call, saved, "za").trim().toLowerCase(Locale.ENGLISH);
        String ptype = criterion(call, saved, "ptype");
        String pstatus = criterion(call, saved, "pstatus");
        return within(call, saved, "pmin", "pmax", str(p, "listingprice"))
                && within(call, saved, "sqftmin", "sqftmax", str(p, "sqft"))
                && number(str(p, "bedrooms")) >= number(criterion(call, saved, "beds"))
                && number(str(p, "bathrooms")) >= number(criterion(call, saved, "baths"))
                && (ptype.isEmpty() || ptype.equals(str(p, "property_type")))
                && (pstatus.isEmpty() || pstatus.equalsIgnoreCase(str(p, "property_status")))
                && (za.isEmpty() || za.equals(str(p, "zipcode"))
                || (str(p, "address") + ", " + str(p, "city")).toLowerCase(Locale.ENGLISH).contains(za));
    }

    private static boolean within(Call call, JsonObject saved, String min, String max, String value) {
        long v = number(value);
        String upTo = criterion(call, saved, max);
        return v >= number(criterion(call, saved, min)) && (upTo.isEmpty() || v <= number(upTo));
    }

    /**
     * @return without {@code property_filter_id}, null (the query holds the criteria); with it, the
     *     user's saved filter of that id, or an empty object when none is saved (no criterion)
     */
    private static JsonObject savedFilter(Call call) {
        String id = call.query("property_filter_id");
        if (id.isEmpty()) {
            return null;
        }
        for (JsonElement e : call.state.array("property_search_filters")) {
            JsonObject saved = e.getAsJsonObject();
            if (call.user.id.equals(str(saved, "user_id")) && id.equals(str(saved, "id"))) {
                return saved;
            }
        }
        return new JsonObject();
    }

    /**
     * @param saved the call's {@link #savedFilter}
     * @return the query's value of that criterion, or with a saved filter that filter's
     */
    private static String criterion(Call call, JsonObject saved, String key) {
        return saved == null ? call.query(key) : str(saved, key);
    }

    private static List<JsonObject> sorted(Call call, JsonObject saved, List<JsonObject> items) {
        final String sort = criterion(call, saved, "sort");
        List<JsonObject> list = new ArrayList<JsonObject>(items);
        if (!sort.isEmpty() && !"content".equals(sort)) {
            Collections.sort(list, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    if ("pricing".equals(sort) || "sqft".equals(sort)) {
                        String field = "pricing".equals(sort) ? "listingprice" : "sqft";
                        return Long.compare(number(str(obj(a, "properties"), field)), number(str(obj(b, "properties"), field)));
                    }
                    String field = "date".equals(sort) ? "created_date" : a.has("title") ? "title" : "name";
                    return str(a, field).compareToIgnoreCase(str(b, field));
                }
            });
        }
        if ("desc".equals(criterion(call, saved, "order"))) {
            Collections.reverse(list);
        }
        return list;
    }

    /**
     * @return {@code {has_records, <name>[]}}: the items from offset, at most limit (20)
     */
    private static JsonObject page(Call call, List<JsonObject> items, String name) {
        JsonObject page = new JsonObject();
        page.addProperty("has_records", call.hasMore(items.size(), 20));
        page.add(name, call.jsonPage(items, 20));
        return page;
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
