// Part of the backend stand-in (stubs/backend): a small working replacement for the app's
// backend, for the tests and the start command.
package com.talranor.backend;

import com.google.gson.JsonObject;

/**
 * Answers one endpoint. The server calls it with the state locked, after the access check,
 * and sends the reply as JSON with HTTP 200, or a 302 to {@link Call#redirect} when the endpoint
 * set it.
 */
public interface Endpoint {

    JsonObject answer(Call call) throws Exception;
}
