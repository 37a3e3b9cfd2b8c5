// Part of the backend stand-in (stubs/backend): a small working replacement for the app's
// backend, for the tests and the start command.
package com.talranor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.talranor.backend.Call.valid;

/**
 * The endpoints a chapter's player calls (chapterdetail/VideoDetails, ChapterDetailFragment):
 * the report of how much of a chapter was watched, and the Vimeo player config the app reads
 * a Vimeo chapter's stream from. Request keys and reply fields follow the app's callers.
 */
public final class MediaEndpoints {

    private MediaEndpoints() {
    }

    public static void register(BackendServer server) {
        // PUT videos_watched_history {"video_history":{chapter_video_id,date,time_zone,source,
        // total_video_duration,watched_video_duration,[screen]},"device":{device_key}}: each
        // report is a "history" entry with the user's id (HomeEndpoints reads them)
        server.route("videos_watched_history", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject report = call.bodyObject("video_history").deepCopy();
                report.addProperty("user_id", call.user.id);
                call.state.array("history").add(report);
                return valid("Video watch history saved.");
            }
        });
        // GET /video/<id>/config (player.vimeo.com) → request.files.progressive[]{width,url}: the
        // placeholder video at two widths, as long as the chapter whose video is vimeo.com/<id>
        server.route("/video", BackendServer.Access.OPEN, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject chapter = null;
                for (JsonElement e : call.state.array("chapters")) {
                    if (Call.str(e.getAsJsonObject(), "video").endsWith("vimeo.com/" + call.pathParam(0))) {
                        chapter = e.getAsJsonObject();
                    }
                }
                if (chapter == null) {
                    return Call.invalid("No such video.");
                }
                long seconds = 0;
                for (String part : Call.str(chapter, "video_duration").split(":")) {
                    seconds = seconds * 60 + (part.isEmpty() ? 0 : Long.parseLong(part));
                }
                JsonArray progressive = new JsonArray();
                for (int width : new int[]{640, 1280}) {
                    JsonObject stream = new JsonObject();
                    stream.addProperty("width", width);
                    stream.addProperty("url", "{base}/media/lesson.mp4?width=" + width + "&duration_ms=" + seconds * 1000);
                    progressive.add(stream);
                }
                JsonObject files = new JsonObject();
                files.add("progressive", progressive);
                JsonObject request = new JsonObject();
                request.add("files", files);
                JsonObject reply = new JsonObject();
                reply.add("request", request);
                return reply;
            }
        });
    }
}
