// Part of the backend stand-in (stubs/backend): a small working replacement for the app's
// backend, for the tests and the start command.
package com.talranor.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.talranor.backend.Call.invalid;
import static com.talranor.backend.Call.str;
import static com.talranor.backend.Call.valid;

/**
 * The endpoints of the search screen (search/SearchActivity) and of the notes (note/*): the
 * search over the chapters, and listing, adding, editing and deleting the user's notes.
 * <p>
 * Notes are kept in the data.json array {@code notes}: note_id, user_id, title, description
 * (as the app sends it, Java-escaped), date_added and the one scope key the note was added
 * with ({@code course_id}, {@code section_id} or {@code chapter_video_id}; none for a note of
 * the global list).
 */
public final class SearchNotesEndpoints {

    private static final String[] SCOPES = {"course_id", "section_id", "chapter_video_id"};

    private SearchNotesEndpoints() {
    }

    public static void register(BackendServer server) {
        server.route("app_search", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return search(call);
            }
        });
        server.route("notes/get", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return notes(call);
            }
        });
        server.route("notes/add", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return saveNote(call, null);
            }
        });
        server.route("notes/update", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject note = findNote(call);
                return note == null ? invalid("This note does not exist.") : saveNote(call, note);
            }
        });
        server.route("notes/delete", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject note = findNote(call);
                if (note == null) {
                    return invalid("This note does not exist.");
                }
                call.state.array("notes").remove(note);
                return valid("Note deleted.");
            }
        });
    }

    // GET app_search?offset&limit&search_type=tag|content&search_value → content_list[], has_records.
    // A tag matches a chapter's tags; content matches its title, description or tags (any case).
    // Without a match: valid false and a message, as the app then shows its no-results view.
    static JsonObject search(Call call) {
        String value = call.query("search_value").trim().toLowerCase(Locale.ENGLISH);
        boolean tag = "tag".equals(call.query("search_type"));
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : call.state.array("chapters")) {
            JsonObject chapter = e.getAsJsonObject();
            List<String> tags = new ArrayList<String>();
            for (String t : str(chapter, "tags").toLowerCase(Locale.ENGLISH).split(",")) {
                tags.add(t.trim());
            }
            boolean match = tag ? tags.contains(value)
                    : str(chapter, "title").toLowerCase(Locale.ENGLISH).contains(value)
                    || str(chapter, "description").toLowerCase(Locale.ENGLISH).contains(value)
                    || str(chapter, "tags").toLowerCase(Locale.ENGLISH).contains(value);
            if (!value.isEmpty() && match) {
                found.add(HomeEndpoints.chapterJson(call.state, call.user, chapter));
            }
        }
        if (found.isEmpty()) {
            JsonObject reply = new JsonObject();
            reply.addProperty("valid", false);
            reply.addProperty("message", "No results found.");
            return reply;
        }
        JsonObject reply = valid("");
        reply.add("content_list", call.jsonPage(found, 20));
        reply.addProperty("has_records", call.hasMore(found.size(), 20));
        return reply;
    }

    // GET notes/get?[course_id|section_id|chapter_video_id]&offset&limit → notes[], has_records:
    // the user's notes of that scope (all of them without one), the latest first
    static JsonObject notes(Call call) {
        String scope = null;
        for (String key : SCOPES) {
            if (!call.query(key).isEmpty()) {
                scope = key;
            }
        }
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonElement e : call.state.array("notes")) {
            JsonObject note = e.getAsJsonObject();
            if (call.user.id.equals(str(note, "user_id"))
                    && (scope == null || call.query(scope).equals(str(note, scope)))) {
                JsonObject item = new JsonObject();
                for (String field : new String[]{"note_id", "title", "description", "date_added"}) {
                    item.addProperty(field, str(note, field));
                }
                mine.add(0, item);
            }
        }
        JsonObject reply = valid(mine.isEmpty() ? "You have no notes yet." : "");
        reply.add("notes", call.jsonPage(mine, 20));
        reply.addProperty("has_records", call.hasMore(mine.size(), 20));
        return reply;
    }

    // POST notes/add {"note":{title,description,course_id|section_id|chapter_video_id,date,
    // time_zone,source},"device":{device_key}}; notes/update the same plus note_id
    private static JsonObject saveNote(Call call, JsonObject note) {
        JsonObject sent = call.bodyObject("note");
        if (str(sent, "title").trim().isEmpty()) {
            return invalid("Please enter a title.");
        }
        boolean added = note == null;
        if (added) {
            note = new JsonObject();
            note.addProperty("note_id", String.valueOf(nextNoteId(call.state)));
            note.addProperty("user_id", call.user.id);
            for (String key : SCOPES) {
                if (!str(sent, key).isEmpty()) {
                    note.addProperty(key, str(sent, key));
                }
            }
            call.state.array("notes").add(note);
        }
        note.addProperty("title", str(sent, "title"));
        note.addProperty("description", str(sent, "description"));
        note.addProperty("date_added", str(sent, "date"));
        return valid(added ? "Note added." : "Note updated.");
    }

    /**
     * @return the user's note named by the body's note.note_id, or null
     */
    private static JsonObject findNote(Call call) {
        String id = str(call.bodyObject("note"), "note_id");
        for (JsonElement e : call.state.array("notes")) {
            JsonObject note = e.getAsJsonObject();
            if (id.equals(str(note, "note_id")) && call.user.id.equals(str(note, "user_id"))) {
                return note;
            }
        }
        return null;
    }

    private static long nextNoteId(BackendState state) {
        long next = 1;
        for (JsonElement e : state.array("notes")) {
            next = Math.max(next, number(str(e.getAsJsonObject(), "note_id")) + 1);
        }
        return next;
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
