/*
 * Stand-in for the Facebook SDK 4.x's GraphResponse (facebook-core; not on the build's class
 * path): the answer of a stand-in Graph request.
 */
package com.facebook;

import org.json.JSONObject;

/**
 * The response of a Graph request.
 */
public final class GraphResponse {

    private final JSONObject jsonObject;
    private final String error;

    GraphResponse(JSONObject jsonObject, String error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{Response: " + (error != null ? "error: " + error : jsonObject) + "}";
    }
}
