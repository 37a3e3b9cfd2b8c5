// Part of the backend stand-in (stubs/backend): a small working replacement for the app's
// backend, for the tests and the start command.
package com.talranor.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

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
                List<JsonElement> all = new ArrayList<JsonElement>();
                if (files != null && files.isJsonArray()) {
                    for (JsonElement file : files.getAsJsonArray()) {
                        all.add(file);
                    }
                }
                JsonObject reply = valid("");
                reply.addProperty("has_records", call.hasMore(all.size(), 20));
                reply.add("attachment", call.jsonPage(all, 20).deepCopy());
                return reply;
            }
        });
    }
}
