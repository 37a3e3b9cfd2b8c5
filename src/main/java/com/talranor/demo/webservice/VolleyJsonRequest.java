/*
 * Sends a request with an optional JSON body and passes the listener the HTTP status and body as
 * one string from VolleyCustomResponse.encode. The JSON object is turned into text once, in the
 * constructor, and getBody only encodes that text as UTF-8.
 */
package com.talranor.demo.webservice;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * A request with an optional JSON body whose listener receives the HTTP status together with the
 * body (decode it with {@link VolleyCustomResponse#create}).
 */
public class VolleyJsonRequest extends Request<String> {

    private static final String PROTOCOL_CHARSET = "utf-8";

    private final Listener<String> listener;
    private final String body;

    public VolleyJsonRequest(int method, String url, ErrorListener errorListener, Listener<String> listener) {
        this(method, url, errorListener, listener, null);
    }

    public VolleyJsonRequest(int method, String url, ErrorListener errorListener, Listener<String> listener,
                             JSONObject jsonRequest) {
        super(method, url, errorListener);
        this.listener = listener;
        this.body = jsonRequest == null ? null : jsonRequest.toString();
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=" + PROTOCOL_CHARSET;
    }

    @Override
    public byte[] getBody() {
        try {
            // With no JSON object the body is null, so the request is sent without a body.
            return body == null ? null : body.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Parsing never fails here: the status and raw body go on as a success, and the listener
        // decides what a status means.
        return Response.success(VolleyCustomResponse.encode(response.statusCode, response.data),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
