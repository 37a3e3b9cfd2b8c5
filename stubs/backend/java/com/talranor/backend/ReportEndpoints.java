// Part of the backend stand-in (stubs/backend): a small working replacement for the app's
// backend, for the tests and the start command.
package com.talranor.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.talranor.backend.Call.invalid;
import static com.talranor.backend.Call.str;
import static com.talranor.backend.Call.valid;

/**
 * The report of a chapter's abuse (chapterdetail/ChapterDetailFragment.reportAbuseApi): the
 * reason is one of app_details' report_abuse; each report is kept in {@code abuse_reports}
 * with the user's id. Request keys and reply fields follow the app's caller.
 */
public final class ReportEndpoints {

    private ReportEndpoints() {
    }

    public static void register(BackendServer server) {
        // POST report_abuse {"abuse":{device_key,source,abuse_report_id,chapter_id}}
        server.route("report_abuse", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject abuse = call.bodyObject("abuse");
                if (call.state.chapter(str(abuse, "chapter_id")) == null) {
                    return invalid("This chapter is not available.");
                }
                boolean known = false;
                for (JsonElement e : call.state.object("app_details").getAsJsonArray("report_abuse")) {
                    known |= str(e.getAsJsonObject(), "id").equals(str(abuse, "abuse_report_id"));
                }
                if (!known) {
                    return invalid("Please choose a reason.");
                }
                JsonObject report = abuse.deepCopy();
                report.addProperty("user_id", call.user.id);
                call.state.array("abuse_reports").add(report);
                return valid("Thank you. We will look into your report.");
            }
        });
    }
}
