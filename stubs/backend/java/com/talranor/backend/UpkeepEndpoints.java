// Part of the backend stand-in (stubs/backend): a small working replacement for the app's
// backend, for the tests and the start command.
package com.talranor.backend;

import com.google.gson.JsonObject;

import static com.talranor.backend.Call.invalid;
import static com.talranor.backend.Call.str;
import static com.talranor.backend.Call.valid;

/**
 * The session upkeep endpoints of buisness/* that StartEndpoints doesn't hold: the "new" mark of
 * a chapter the user opened (UpdateIsNew). The time zone and push settings are in StartEndpoints,
 * the live refresh in {@link SocketIo}.
 */
public final class UpkeepEndpoints {

    private UpkeepEndpoints() {
    }

    public static void register(BackendServer server) {
        // POST update_is_new_status {"details":{target_id,type:"chapter",device_key,source}}
        server.route("update_is_new_status", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject details = call.bodyObject("details");
                JsonObject chapter = "chapter".equals(str(details, "type"))
                        ? call.state.chapter(str(details, "target_id")) : null;
                if (chapter == null) {
                    return invalid("There is no such chapter.");
                }
                chapter.addProperty("is_new", 0);
                return valid("");
            }
        });
    }
}
