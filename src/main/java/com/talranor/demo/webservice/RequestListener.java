package com.talranor.demo.webservice;

/**
 * Receives the outcome of a {@link WebService} request.
 */
public interface RequestListener {

    /**
     * @param tag        the tag the request was sent with
     * @param statusCode the HTTP status
     * @param response   the response body
     */
    void onSuccessResponse(String tag, int statusCode, String response);

    /**
     * @param tag        the tag the request was sent with
     * @param statusCode the HTTP status (204 when none was received)
     * @param message    the response body or a readable error text
     */
    void onErrorResponse(String tag, int statusCode, String message);
}
