package com.talranor.demo.webservice;

import java.nio.charset.Charset;

/**
 * The HTTP status and body of a response, carried through Volley's String listener as one
 * string ("status" + newline + body) by {@link VolleyJsonRequest} and {@link MultiPartEntityRequest}.
 */
public class VolleyCustomResponse {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final int statuscode;
    private final byte[] responseData;

    private VolleyCustomResponse(int statuscode, byte[] responseData) {
        this.statuscode = statuscode;
        this.responseData = responseData;
    }

    /**
     * @return the string that carries the status and the body
     */
    static String encode(int statuscode, byte[] data) {
        return statuscode + "\n" + (data == null ? "" : new String(data, UTF_8));
    }

    /**
     * Decodes a string made by {@link #encode}.
     */
    public static VolleyCustomResponse create(String response) {
        int newline = response.indexOf('\n');
        return new VolleyCustomResponse(Integer.parseInt(response.substring(0, newline)),
                response.substring(newline + 1).getBytes(UTF_8));
    }

    public int getStatuscode() {
        return statuscode;
    }

    public byte[] getResponseData() {
        return responseData;
    }
}
