// Part of the backend stand-in (stubs/backend): a small working replacement for the app's
// backend, for the tests and the start command.
package com.talranor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.talranor.backend.Call.invalid;
import static com.talranor.backend.Call.valid;

/**
 * The attachments screen (attachment/Attachments): a chapter's files, one page at a time, from
 * the chapter's {@code attachments} in data.json (their files are served from stubs/backend/media).
 */
public final class AttachmentEndpoints {

    private AttachmentEndpoints() {
    }

    public static void register(BackendServer server) {
        // GET get_chapter_video_attachments/<chapter>?offset&limit → has_records,
        // attachment[] {display_name,file_type,file_path,size,file_name}
        server.route("get_chapter_video_attachments", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject chapter = call.state.chapter(call.pathParam(0));
                if (chapter == null) {
                    return invalid("This lesson is no longer available.");
                }
                JsonElement files = chapter.get("attachments");
                JsonArray all = files != null && files.isJsonArray() ? files.getAsJsonArray() : new JsonArray();
                int offset = number(call.query("offset"), 0);
                int limit = number(call.query("limit"), 20);
                JsonArray page = new JsonArray();
                for (int i = offset; i < all.size() && i < offset + limit; i++) {
                    page.add(all.get(i).deepCopy());
                }
                JsonObject reply = valid("");
                reply.addProperty("has_records", offset + limit < all.size());
                reply.add("attachment", page);
                return reply;
            }
        });
    }

    private static int number(String text, int fallback) {
        try {
            return Math.max(0, Integer.parseInt(text.trim()));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
