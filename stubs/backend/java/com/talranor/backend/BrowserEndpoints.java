// Part of the backend stand-in (stubs/backend): a small working replacement for the app's
// backend, for the tests and the start command.
package com.talranor.backend;

import com.google.gson.JsonObject;

/**
 * The short share links a chapter names ({@code share_url}, "{base}/share/chapter/<id>") that
 * the in-app browser (com.evrimex.inappbrowser.BrowserEvrimex) expands: each answers with a
 * redirect (302 + Location) to the chapter's content, its {@code video} URL.
 */
public final class BrowserEndpoints {

    private BrowserEndpoints() {
    }

    public static void register(BackendServer server) {
        // GET /share/chapter/<id> → 302 Location: the chapter's video; an unknown chapter or
        // one without content gets {"valid":false}
        server.route("/share", BackendServer.Access.OPEN, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                JsonObject chapter = call.pathParams.size() == 2 && "chapter".equals(call.pathParam(0))
                        ? call.state.chapter(call.pathParam(1)) : null;
                if (chapter == null || Call.str(chapter, "video").isEmpty()) {
                    return Call.invalid("No such link.");
                }
                call.redirect = Call.str(chapter, "video");
                return null;
            }
        });
    }
}
