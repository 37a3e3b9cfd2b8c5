// Part of the backend stand-in (stubs/backend): a small working replacement for the app's
// backend, for the tests and the start command.
package com.talranor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One request to an endpoint: its name, the path segments after it (for example
 * {@code chapter_video_details/<section>/<chapter>}), the query, the JSON body, the headers and,
 * after the access check, the signed-in user. Also holds the small JSON helpers the endpoints
 * share.
 */
public class Call {
    public final String method;
    /** The route name, such as "login", "notes/get" or "/get_message". */
    public final String endpoint;
    public final List<String> pathParams;
    public final Map<String, String> query;
    /** The JSON body; empty for a GET. */
    public final JsonObject body;
    public final BackendState state;
    private final Map<String, String> headers;
    /** The signed-in user, or null before sign-in. */
    public Account user;
    /** The sign-in the user's tokens belong to, or null. */
    public BackendState.SignIn signIn;
    /** Set by an endpoint that answers with a redirect: the Location ("{base}" allowed). */
    public String redirect;

    public Call(String method, String endpoint, List<String> pathParams, Map<String, String> query,
                JsonObject body, Map<String, String> headers, BackendState state) {
        this.method = method;
        this.endpoint = endpoint;
        this.pathParams = Collections.unmodifiableList(pathParams);
        this.query = query;
        this.body = body;
        this.headers = headers;
        this.state = state;
    }

    /**
     * @return the header's value (names ignore case), or ""
     */
    public String header(String name) {
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue() == null ? "" : e.getValue();
            }
        }
        return "";
    }

    /**
     * @return the query parameter, or ""
     */
    public String query(String name) {
        String value = query.get(name);
        return value == null ? "" : value;
    }

    /**
     * @return the path segment after the endpoint name at index i, or ""
     */
    public String pathParam(int i) {
        return i < pathParams.size() ? pathParams.get(i) : "";
    }

    /**
     * @return the body's object of that name (such as "user" or "device"), or an empty object
     */
    public JsonObject bodyObject(String name) {
        return obj(body, name);
    }

    /**
     * @return the device key: the Device-Key header, else the query's or the body's device_key
     */
    public String deviceKey() {
        String key = header("Device-Key");
        if (key.isEmpty()) {
            key = query("device_key");
        }
        if (key.isEmpty()) {
            key = str(bodyObject("device"), "device_key");
        }
        return key;
    }

    // ---- paging: ?offset&limit

    /**
     * @return the query's offset: 0 when missing, not a whole number or negative
     */
    public int offset() {
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0, wholeNumber(query("offset"))));
    }

    /**
     * @return the query's limit, or defaultLimit when it is missing, not a whole number or not
     *     positive
     */
    public int limit(int defaultLimit) {
        long limit = wholeNumber(query("limit"));
        return limit > 0 ? (int) Math.min(Integer.MAX_VALUE, limit) : defaultLimit;
    }

    /**
     * @return the items of the page the offset and limit ask for (a view of items)
     */
    public <T> List<T> page(List<T> items, int defaultLimit) {
        int from = Math.min(items.size(), offset());
        int to = (int) Math.min(items.size(), (long) from + limit(defaultLimit));
        return items.subList(from, to);
    }

    /**
     * @return the page of the items, as a JSON array
     */
    public JsonArray jsonPage(List<? extends JsonElement> items, int defaultLimit) {
        JsonArray page = new JsonArray();
        for (JsonElement item : page(items, defaultLimit)) {
            page.add(item);
        }
        return page;
    }

    /**
     * @return whether items remain after the page (the replies' has_records)
     */
    public boolean hasMore(int size, int defaultLimit) {
        return (long) offset() + limit(defaultLimit) < size;
    }

    private static long wholeNumber(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- JSON helpers

    /**
     * @return the member as text ("" when missing or null; numbers and booleans as text)
     */
    public static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /**
     * @return the member as an object, or an empty object
     */
    public static JsonObject obj(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /**
     * @return {@code {"valid":true,"message":message}}
     */
    public static JsonObject valid(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("valid", true);
        reply.addProperty("message", message);
        return reply;
    }

    /**
     * @return {@code {"valid":false,"message":message,"force_logout":0}}
     */
    public static JsonObject invalid(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("valid", false);
        reply.addProperty("message", message);
        reply.addProperty("force_logout", 0);
        return reply;
    }
}
