// Part of the backend stand-in (stubs/backend): a small working replacement for the app's
// backend, for the tests and the start command.
package com.talranor.backend;

import com.google.gson.JsonObject;

import static com.talranor.backend.Call.valid;

/**
 * The endpoints of the course intro (courseintro/*): the report of how much of the intro video
 * was watched. Request keys follow the app's callers.
 */
public final class IntroEndpoints {

    private IntroEndpoints() {
    }

    public static void register(BackendServer server) {
        // PUT intro_content_watched_history
        // {"intro_history":{date,time_zone,source,total_duration,watched_duration},"device":{device_key}}
        // Each report is kept in the seed array "intro_content_watched_history" as sent, with the
        // user's id and the device key.
        server.route("intro_content_watched_history", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject report = call.bodyObject("intro_history").deepCopy();
                report.addProperty("user_id", call.user.id);
                report.addProperty("device_key", call.deviceKey());
                call.state.array("intro_content_watched_history").add(report);
                return valid("Intro watch history saved.");
            }
        });
    }
}
