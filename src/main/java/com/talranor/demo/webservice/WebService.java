/*
 * Sends HTTP requests through the application's Volley queue and reports each outcome to a
 * RequestListener under the caller's tag string. The public doRequestwith… and
 * doMultipartObjectRequestWithPOST methods store the optional header map in an instance field and
 * pass control to private builders. Each builder can show a dialog, turns off response caching,
 * sets a retry policy and enqueues the request; the GET, PUT and POST builders also record the
 * request in the static Session and in a ByjiLog. Volley later runs the anonymous listeners, which
 * hide this instance's dialogs, sort the outcome by status code or error type, and call
 * onSuccessResponse or onErrorResponse. The header, pDialog and cDialog fields are shared by every
 * request on one instance, and session is shared by all instances.
 */
package com.talranor.demo.webservice;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talranor.demo.R;
import com.talranor.demo.app.ByjiApp;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.ByjiLog;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.api.WebserviceConstants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not a singleton: getInstance builds a new object on every call, so dialogs and headers belong to
 * each caller's instance. Only the static session is common to all of them.
 */
public class WebService implements WebserviceConstants {

    private final static String TAG = WebService.class.getSimpleName();

    // ProgrssBar
    private ProgressDialog pDialog;
    /**
     * pDialog holds the spinner made by showpDialog, and cDialog holds the transparent layer made
     * by showpDialog2. Any response or error on this instance dismisses both through hidepDialog,
     * even a dialog that was shown for another request that is still running.
     */
    private Dialog cDialog;

    // Session
    private static Session session;

    // Header
    private Map<String, String> header;

    /**
     * Each call replaces the static session with one built on the given context, so every live
     * instance records into the Session from the most recent call. It then returns a fresh
     * instance whose header field starts as null.
     */
    public static synchronized WebService getInstance(Context context) {
        session = new Session(context);
        return new WebService(context);
    }

    /**
     * GET
     */
    public void doRequestwithGET(Context context, String tag_json_obj, String url, JSONObject params, RequestListener listener, boolean isshowprogress) {
        // This overload does not touch the header field. A fresh instance therefore sends the
        // default form-urlencoded Content-Type, while a reused instance sends the header left by
        // its last call. The params are only written to the session record and are not passed to
        // the request.
        volleyJsonRequest(context, tag_json_obj, Request.Method.GET, url, params, listener, isshowprogress);
    }

    public void doRequestwithGET(Context context, String tag_json_obj, String url, Map<String, String> header, RequestListener listener, boolean isshowprogress) {
        // getHeaders reads this field when Volley sends the request, not when it is built. A later
        // call on the same instance made before dispatch changes the headers this request carries.
        this.header = header;
        volleyJsonRequest(context, tag_json_obj, Request.Method.GET, url, null, listener, isshowprogress);
    }

    /**
     * PUT
     */
    public void doRequestwithPUT(Context context, String tag_json_obj, String url, JSONObject params,
                                 Map<String, String> header, RequestListener listener, boolean isshowprogress) {
        this.header = header;
        // volleyJsonRequestPut may show the transparent layer for two fixed URLs even when
        // isshowprogress is false.
        volleyJsonRequestPut(context, tag_json_obj, Request.Method.PUT, url, params, listener, isshowprogress);
    }

    /**
     * POST
     */

    public void doRequestwithPOST(Context context, String tag_json_obj, String url, JSONObject params, final Map<String, String> header, RequestListener listener, boolean isshowprogress) {
        this.header = header;
        // params must not be null here, because volleyJsonRequestPost calls params.toString() for
        // logging before the request is queued.
        volleyJsonRequestPost(context, tag_json_obj, Request.Method.POST, url, params, listener, isshowprogress);
    }

    /**
     * The context argument is ignored, and the constructor is private so that getInstance is the
     * only way to create an instance.
     */
    private WebService(Context context) {

    }


    /**
     * MultiPart Request POST
     */

    public void doMultipartObjectRequestWithPOST(Context context, String tag, String url, HashMap<String, String> params,
                                                 RequestListener listener, boolean isshowprogress) {
        // Passing an empty ArrayList<String> as the key list makes the compiler choose the
        // List<String> overload. The file list is null, so only the text params are sent.
        volleyMultipartEntityRequest(context, tag, url, params, new ArrayList<String>(), null, listener, isshowprogress);
    }

    public void doMultipartObjectRequestWithPOST(Context context, String tag, String url, String fileKey, List<File> files,
                                                 HashMap<String, String> params, RequestListener listener, boolean isshowprogress) {
        // The single fileKey form goes to the String overload of volleyMultipartEntityRequest,
        // which queues under the tag and does not test for an empty body.
        volleyMultipartEntityRequest(context, tag, url, params, fileKey, files, listener, isshowprogress);
    }

    public void doMultipartObjectRequestWithPOST(Context context, String tag, String url, List<String> fileKey, List<File> files,
                                                 HashMap<String, String> params, RequestListener listener, boolean isshowprogress) {
        // This overload takes a list of keys, one per file. It goes to the List<String> builder,
        // which treats a blank 200 body as an error.
        volleyMultipartEntityRequest(context, tag, url, params, fileKey, files, listener, isshowprogress);
    }


    /**
     * Multipart builder that takes a list of file keys. Unlike the JSON builders, it writes
     * nothing to the session or ByjiLog, and it enqueues without a tag.
     */
    private void volleyMultipartEntityRequest(Context context, String tag, String url, HashMap<String, String> params,
                                              List<String> fileKey, List<File> files,
                                              final RequestListener listener, boolean isshowprogress) {
        if (isshowprogress) {
            showpDialog(context);
        }
        MultiPartEntityRequest multiPartRequest = new MultiPartEntityRequest(url, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is hidden before the listener runs, so listener code that opens its
                // own UI is not covered by the spinner.
                hidepDialog();
                Log.e(TAG, "Error:" + error.networkResponse);
                NetworkResponse response = error.networkResponse;
                if (listener != null) {
                    try {
                        // When Volley has no network response, as with a timeout or no connection,
                        // reading statusCode throws. The catch below then reports 204 with an
                        // empty message.
                        listener.onErrorResponse(tag, response.statusCode, new String(response.data));
                    } catch (Exception e) {
                        // 204 is the fallback code for any failure while building the error
                        // report, including an exception thrown inside the listener's own
                        // onErrorResponse.
                        listener.onErrorResponse(tag, 204, "");
                        e.printStackTrace();
                    }
                }
            }
        }, new Listener<String>() {

            @Override
            public void onResponse(String response) {
                hidepDialog();
                if (listener != null) {
                    // VolleyCustomResponse.create splits the raw string into a status code and
                    // response bytes, and the branches below use both.
                    VolleyCustomResponse volleyCustomResponse = VolleyCustomResponse.create(response);
                    // Only status 200 counts as success here; 201 and every other code go to the
                    // error branch.
                    if (volleyCustomResponse.getStatuscode() == 200) {

                        // A 200 response whose body is empty or whitespace only, such as "  \n",
                        // trims to length 0. It is reported as an error with that status and an
                        // empty message.
                        if (new String(volleyCustomResponse.getResponseData()).trim().length() == 0) {
                            listener.onErrorResponse(tag, volleyCustomResponse.getStatuscode(), "");
                        } else {
                            try {
                                // An exception thrown by the listener's success handler is printed
                                // and swallowed, and no error callback follows.
                                listener.onSuccessResponse(tag, volleyCustomResponse.getStatuscode(), new String(volleyCustomResponse.getResponseData()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        try {
                            listener.onErrorResponse(tag, volleyCustomResponse.getStatuscode(), new String(volleyCustomResponse.getResponseData()));
                        } catch (Exception e) {
                            // If the listener's error handler throws, it is called a second time
                            // with code 204 and the same body.
                            listener.onErrorResponse(tag, 204, new String(volleyCustomResponse.getResponseData()));
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, fileKey, files, params);
        // Adding request to request queue
        multiPartRequest.setShouldCache(false);
        // DefaultRetryPolicy grows the timeout by the backoff multiplier on each retry. With 60000
        // ms, one retry and 1.0, the first attempt waits 60000 ms and the retry waits 60000 +
        // 60000 × 1.0 = 120000 ms.
        multiPartRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        ((ByjiApp) context.getApplicationContext()).addToRequestQueue(multiPartRequest);
    }


    /**
     * GET JSON Request
     */

    private void volleyJsonRequest(final Context context, final String tag_json_obj, int method, String url, final JSONObject params,
                                   final RequestListener listener, boolean isshowprogress) {
        // Builder used only by the GET overloads. The method argument reaches Volley, but the
        // session label below is always "Method: GET".
        if (isshowprogress) {
            showpDialog(context);
        }

        Log.e("Webservice : TAG", tag_json_obj);
        Log.e("Webservice : URL", url);

        // The header map and params are turned into text with string concatenation, so a null
        // shows as "null". This record is kept for later display or reporting through Session.
        session.setRequest("" + header + "\n" + "Method: GET\n" + params);
        session.setRequestURL(url);

        // requestStartTime is captured locally because ByjiLog.lStartTime is static and may be
        // overwritten by a later request before this one finishes.
        final ByjiLog mByjiLog = new ByjiLog(context);
        final long requestStartTime = System.currentTimeMillis();
        ByjiLog.lStartTime = requestStartTime;
        mByjiLog.Info(tag_json_obj, tag_json_obj + " Started" + "\nHeaders : " + header + "\nURL : " + url);

        // No params are handed to VolleyJsonRequest on this path, so a GET carries only the URL
        // and headers.
        VolleyJsonRequest jsObjRequest = new VolleyJsonRequest(method, url,
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mByjiLog.Error(tag_json_obj, "" + error);
                        hidepDialog();
                        String details = "";

                        // The maintenance flag is cleared first so that a true left by an earlier
                        // failure does not persist; only the final else sets it again.
                        session.putBooleanValues("is_call_maintainance", false);

                        // Order matters because Volley's NoConnectionError is a subclass of
                        // NetworkError. Testing NetworkError first would give no-connection
                        // failures the generic network message instead of the internet-failure
                        // text.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            details = context.getString(R.string.internetfail);
                        } else if (error instanceof NetworkError) {
                            details = context.getString(R.string.network_error);
                        } else {
                            details = context.getString(R.string.unable_to_call_api);
                            // Errors that are not connection-related, such as server, auth or
                            // parse errors, get the unable-to-call text and set
                            // is_call_maintainance to true.
                            session.putBooleanValues("is_call_maintainance", true);
                        }

                        NetworkResponse response = error.networkResponse;
                        if (listener != null) {
                            try {
                                // The listener receives the localized details text, not the server
                                // body. The body goes only to Logcat, ByjiLog and the session
                                // response.
                                listener.onErrorResponse(tag_json_obj, response.statusCode, details);
                                Log.e(context.getClass().getSimpleName(), "onErrorResponse:\n" + tag_json_obj + "\n responseCode =" + response.statusCode + "\n ResponseMsg = " + new String(response.data));
                                mByjiLog.Error(tag_json_obj, new String(response.data));
                                session.setResponse(new String(response.data));
                            } catch (Exception e) {
                                // Reached when networkResponse is null or any call in the try
                                // throws. The listener then gets 204 with the same details text,
                                // and the exception message becomes the stored session response.
                                listener.onErrorResponse(tag_json_obj, 204, details);
                                Log.e(context.getClass().getSimpleName(), "onErrorResponse:\n" + tag_json_obj + "\n responseCode =" + 204 + "\n ResponseMsg = ");
                                e.printStackTrace();
                                mByjiLog.Error(tag_json_obj, e.getMessage());
                                session.setResponse(e.getMessage());
                            }
                        }

                    }
                }, new Listener<String>() {
            @Override
            public void onResponse(String responses) {
                hidepDialog();
                if (listener != null) {
                    VolleyCustomResponse volleyCustomResponse = VolleyCustomResponse.create(responses);
                    ByjiLog.lstopTime = System.currentTimeMillis();
                    // The elapsed time is measured from the captured local start. For example, a
                    // start at 1000 and a stop at 3500 give 2500 ms, which is passed to
                    // Utils.FormatMilliseconds for the ByjiLog entry.
                    ByjiLog.elapsedTime = ByjiLog.lstopTime - requestStartTime;
                    mByjiLog.Time(tag_json_obj, " " + Utils.FormatMilliseconds(ByjiLog.elapsedTime));

                    try {
                        // Every status code that reaches this listener, including non-2xx codes
                        // inside VolleyCustomResponse, is passed to onSuccessResponse. The PUT and
                        // POST builders instead check for 200 or 201.
                        listener.onSuccessResponse(tag_json_obj, volleyCustomResponse.getStatuscode(), new String(volleyCustomResponse.getResponseData()));
                        Log.e(context.getClass().getSimpleName(), "onSuccessResponse:\n" + tag_json_obj + "\n responseCode =" + volleyCustomResponse.getStatuscode() + "\n ResponseMsg = " + new String(volleyCustomResponse.getResponseData()));
                        mByjiLog.Info(tag_json_obj, tag_json_obj + " Ended" + "\n" + new String(volleyCustomResponse.getResponseData()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }) {
            // Without a stored header map, only Content-Type form-urlencoded is sent; a supplied
            // map replaces this default completely rather than being merged with it.
            @Override
            public Map<String, String> getHeaders() {
                if (header == null) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                } else {
                    return header;
                }
            }
        };

        // Caching is turned off so that every call goes to the network instead of being answered
        // from Volley's disk cache.
        jsObjRequest.setShouldCache(false);
        // Timeout of 30000 ms with one retry and multiplier 1.0, so the retry gets 60000 ms and
        // the worst case is about 90 s before the error listener runs.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
        ((ByjiApp) context.getApplicationContext()).addToRequestQueue(jsObjRequest, tag_json_obj);
    }

    /**
     * PUT JSON Request
     */
    private void volleyJsonRequestPut(final Context context, final String tag_json_obj, int method, String url, final JSONObject params,
                                      final RequestListener listener, boolean isshowprogress) {
        // For these two exact URLs, the transparent layer from showpDialog2 is shown whatever
        // isshowprogress says. Any other URL shows the spinner only when isshowprogress is true.
        if (url.equals("https://api.backend.example/v2.0/app/appuser/update_profile") || url.equals("https://api.backend.example/v2.0/app/appuser/change_password")) {
            showpDialog2(context);
        } else {
            if (isshowprogress) {
                showpDialog(context);
            }
        }

        Log.e("Webservice : TAG", tag_json_obj);
        Log.e("Webservice : URL", url);
        // Only the key names are logged, through JSONObject.names(). An empty object and a null
        // params both print as null.
        Log.e("Webservice : Params", "" + (params == null ? null : params.names()));

        // The session stores only the PUT key names, not their values, unlike the POST builder,
        // which stores the whole params object.
        session.setRequest("" + header + "\n" + "Method: PUT\n" + (params == null ? null : params.names()));
        session.setRequestURL(url);

        final ByjiLog mByjiLog = new ByjiLog(context);
        final long requestStartTime = System.currentTimeMillis();
        ByjiLog.lStartTime = requestStartTime;
        mByjiLog.Info(tag_json_obj,
                tag_json_obj + " Started" + "\nHeaders : " + header + "\nURL : " + url + "\nParams : " + (params == null ? null : params.names()));
        VolleyJsonRequest jsObjRequest = new VolleyJsonRequest(method, url,
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hidepDialog();
                        String details = "";
                        session.putBooleanValues("is_call_maintainance", false);
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            details = context.getString(R.string.internetfail);
                        } else if (error instanceof NetworkError) {
                            details = context.getString(R.string.network_error);
                        } else {
                            details = context.getString(R.string.unable_to_call_api);
                            session.putBooleanValues("is_call_maintainance", true);
                        }

                        NetworkResponse response = error.networkResponse;
                        if (listener != null) {
                            try {
                                listener.onErrorResponse(tag_json_obj, response.statusCode, details);
                                Log.e(context.getClass().getSimpleName(), "onErrorResponse:\n" + tag_json_obj + "\n responseCode =" + response.statusCode + "\n ResponseMsg = " + new String(response.data));
                                mByjiLog.Error(tag_json_obj, new String(response.data));
                                session.setResponse(new String(response.data));
                            } catch (Exception e) {
                                listener.onErrorResponse(tag_json_obj, 204, details);
                                Log.e(context.getClass().getSimpleName(), "onErrorResponse:\n" + tag_json_obj + "\n responseCode =" + 204 + "\n ResponseMsg = ");
                                e.printStackTrace();
                                mByjiLog.Error(tag_json_obj, e.getMessage());
                                session.setResponse(e.getMessage());
                            }
                        }
                    }
                }, new Listener<String>() {
            @Override
            public void onResponse(String responses) {
                hidepDialog();
                if (listener != null) {
                    VolleyCustomResponse volleyCustomResponse = VolleyCustomResponse.create(responses);
                    ByjiLog.lstopTime = System.currentTimeMillis();
                    ByjiLog.elapsedTime = ByjiLog.lstopTime - requestStartTime;
                    mByjiLog.Time(tag_json_obj, " " + Utils.FormatMilliseconds(ByjiLog.elapsedTime));
                    // PUT treats 200 and 201 as success; any other code in VolleyCustomResponse
                    // goes to onErrorResponse with the raw body.
                    if (volleyCustomResponse.getStatuscode() == 200 || volleyCustomResponse.getStatuscode() == 201) {
                        try {
                            listener.onSuccessResponse(tag_json_obj, volleyCustomResponse.getStatuscode(), new String(volleyCustomResponse.getResponseData()));
                            Log.e(context.getClass().getSimpleName(), "onSuccessResponse:\n" + tag_json_obj + "\n responseCode =" + volleyCustomResponse.getStatuscode() + "\n ResponseMsg = " + new String(volleyCustomResponse.getResponseData()));
                            mByjiLog.Info(tag_json_obj, tag_json_obj + " Ended" + "\n" + new String(volleyCustomResponse.getResponseData()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A new Session on the same context records the failing request, URL and
                        // response body. The record holds the key names only, without the leading
                        // empty string used above.
                        Session errorSession = new Session(context);
                        errorSession.setRequest(header + "\n" + "Method: PUT\n" + (params == null ? null : params.names()));
                        errorSession.setRequestURL(url);

                        errorSession.setResponse(new String(volleyCustomResponse.getResponseData()));
                        try {
                            listener.onErrorResponse(tag_json_obj, volleyCustomResponse.getStatuscode(), new String(volleyCustomResponse.getResponseData()));
                            Log.e(context.getClass().getSimpleName(), "onSuccessResponse:\n" + tag_json_obj + "\n responseCode =" + volleyCustomResponse.getStatuscode() + "\n ResponseMsg = " + new String(volleyCustomResponse.getResponseData()));
                        } catch (Exception e) {
                            // If the listener's error handler throws, it is called again with 204
                            // and an empty message.
                            listener.onErrorResponse(tag_json_obj, 204, "");
                            e.printStackTrace();
                        }
                    }
                }

            }
        }, params) {
            @Override
            public Map<String, String> getHeaders() {
                if (header == null) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                } else {
                    return header;
                }
            }
        };

        jsObjRequest.setShouldCache(false);
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
        ((ByjiApp) context.getApplicationContext()).addToRequestQueue(jsObjRequest, tag_json_obj);
    }

    /**
     * POST JSON Request
     */

    private void volleyJsonRequestPost(final Context context, final String tag_json_obj, int method, String url, final JSONObject params,
                                       final RequestListener listener, boolean isshowprogress) {
        // With isshowprogress true, URLs accepted by isShowProgress get the spinner and all other
        // URLs get the transparent layer. With false, no dialog is shown.
        if (isshowprogress) {
            if (isShowProgress(url)) {
                showpDialog(context);
            } else {
                showpDialog2(context);
            }
        }

        // Unlike PUT, the full params object, values included, is written into the session request
        // text.
        session.setRequest("" + header + "\n" + "Method: POST\n" + params);
        session.setRequestURL(url);

        Log.e("Webservice : TAG", tag_json_obj);
        Log.e("Webservice : URL", url);
        // params.toString() requires a non-null params. A null would throw here, before the
        // request is built or queued.
        Log.e("Webservice : Params", params.toString());

        final ByjiLog mByjiLog = new ByjiLog(context);
        final long requestStartTime = System.currentTimeMillis();
        ByjiLog.lStartTime = requestStartTime;
        mByjiLog.Info(tag_json_obj,
                tag_json_obj + " Started" + "\nHeaders : " + header + "\nURL : " + url + "\nParams : " + params);
        VolleyJsonRequest jsObjRequest = new VolleyJsonRequest(method, url,
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hidepDialog();

                        // The network response is read before the error is classified. It is still
                        // used only inside the try below, where a null makes the catch report 204.
                        NetworkResponse response = error.networkResponse;

                        session.putBooleanValues("is_call_maintainance", false);

                        String details = "";
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            details = context.getString(R.string.internetfail);
                        } else if (error instanceof NetworkError) {
                            details = context.getString(R.string.network_error);
                        } else {
                            details = context.getString(R.string.unable_to_call_api);
                            session.putBooleanValues("is_call_maintainance", true);
                        }

                        if (listener != null) {
                            try {
                                listener.onErrorResponse(tag_json_obj, response.statusCode, details);
                                Log.e(context.getClass().getSimpleName(), "onErrorResponse:\n" + tag_json_obj + "\n responseCode =" + response.statusCode + "\n ResponseMsg = " + new String(response.data));
                                mByjiLog.Error(tag_json_obj, new String(response.data));
                                session.setResponse(new String(response.data));
                            } catch (Exception e) {
                                listener.onErrorResponse(tag_json_obj, 204, details);
                                Log.e(context.getClass().getSimpleName(), "onErrorResponse:\n" + tag_json_obj + "\n responseCode =" + 204 + "\n ResponseMsg = ");
                                e.printStackTrace();
                                mByjiLog.Error(tag_json_obj, e.getMessage());
                                session.setResponse(e.getMessage());
                            }
                        }
                    }
                }, new Listener<String>() {
            @Override
            public void onResponse(String responses) {
                hidepDialog();
                if (listener != null) {
                    VolleyCustomResponse volleyCustomResponse = VolleyCustomResponse.create(responses);

                    ByjiLog.lstopTime = System.currentTimeMillis();
                    ByjiLog.elapsedTime = ByjiLog.lstopTime - requestStartTime;
                    mByjiLog.Time(tag_json_obj, " " + Utils.FormatMilliseconds(ByjiLog.elapsedTime));
                    if (volleyCustomResponse.getStatuscode() == 200 || volleyCustomResponse.getStatuscode() == 201) {
                        try {
                            listener.onSuccessResponse(tag_json_obj, volleyCustomResponse.getStatuscode(), new String(volleyCustomResponse.getResponseData()));
                            Log.e(context.getClass().getSimpleName(), "onSuccessResponse:\n" + tag_json_obj + "\n responseCode =" + volleyCustomResponse.getStatuscode() + "\n ResponseMsg = " + new String(volleyCustomResponse.getResponseData()));
                            mByjiLog.Info(tag_json_obj, tag_json_obj + " Ended" + "\n" + new String(volleyCustomResponse.getResponseData()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        // The error body is stored in the shared session before the listener runs,
                        // so a handler that reads the session sees this response.
                        session.setResponse(new String(volleyCustomResponse.getResponseData()));
                        try {
                            listener.onErrorResponse(tag_json_obj, volleyCustomResponse.getStatuscode(), new String(volleyCustomResponse.getResponseData()));
                            Log.e(context.getClass().getSimpleName(), "onSuccessResponse:\n" + tag_json_obj + "\n responseCode =" + volleyCustomResponse.getStatuscode() + "\n ResponseMsg = " + new String(volleyCustomResponse.getResponseData()));
                        } catch (Exception e) {
                            // A second error callback with 204 and an empty message, made only
                            // when the first onErrorResponse throws.
                            listener.onErrorResponse(tag_json_obj, 204, "");
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, params) {

            @Override
            public Map<String, String> getHeaders() {
                if (header == null) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                } else {
                    return header;
                }
            }

        };
        jsObjRequest.setShouldCache(false);
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
        ((ByjiApp) context.getApplicationContext()).addToRequestQueue(jsObjRequest, tag_json_obj);
    }

    /**
     * Returns true only for an exact string match against the fixed URL list. Query strings, a
     * trailing slash or a different host make it false, and volleyJsonRequestPost then shows the
     * transparent layer instead of the spinner.
     */
    private Boolean isShowProgress(String url) {
        if (url.equals("https://api.backend.example/v2.0/app/appuser/social_login") ||
                url.equals("https://api.backend.example/v2.0/app/appuser/resend_activation_mail_from_app") ||
                //COMMENT
                url.equals("https://api.backend.example/v2.0/app/appuser/comment_details/add") ||
                //COMMENT
                url.equals("https://api.backend.example/v2.0/app/appuser/comment_details/update") ||
                url.equals("https://api.backend.example/v2.0/app/appuser/app_user_settings") ||
                url.equals("https://api.backend.example/v2.0/app/appuser/email_invite") ||
                url.equals("https://api.backend.example/v2.0/app/appuser/gamification/request_redeem") ||
                //DELETE NOTIFICATIONS
                url.equals("https://api.backend.example/v2.0/app/appuser/app_notification_logs/delete") ||
                //Notes URL
                url.equals("https://api.backend.example/v2.0/app/appuser/notes/add") ||
                //Notes URL
                url.equals("https://api.backend.example/v2.0/app/appuser/notes/update") ||
                //DELETE PROPERTY HISTORY
                url.equals("https://api.backend.example/v2.0/app/appuser/delete_my_history") ||
                //Search Filter
                url.equals("https://api.backend.example/v2.0/app/appuser/property_search_filters/delete") ||
                //Search Filter
                url.equals("https://api.backend.example/v2.0/app/appuser/property_search_filters/save") ||
                //Favourite
                url.equals("https://api.backend.example/v2.0/app/appuser/favorite_details/delete") ||
                url.equals("https://api.backend.example/v2.0/app/appuser/quiz/answer") ||
                //Comment
                url.equals("https://api.backend.example/v2.0/app/appuser/comment_details/delete") ||
                //Maintainance Call Service
                url.equals("https://maintenance.backend.example/get_message") ||
                url.equals("https://api.backend.example/v2.0/app/appuser/notes/delete") ||
                url.equals("https://api.backend.example/v2.0/app/appuser/push_notification_settings") ||
                url.equals("https://api.backend.example/v2.0/app/appuser/permanent_delete_single_app_user_access") ||
                url.equals("https://api.backend.example/v2.0/app/appuser/send_signin_support_email")
        ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A plain Volley JsonObjectRequest, with no session record, ByjiLog entry or custom headers.
     * The listener always receives 0 as the status code argument.
     */
    public void doObjectRequest(final Context context, String url, final String tag_json_obj, JSONObject jsonRequest, final RequestListener listener, boolean isshowprogress) {

        // Only IllegalStateException is caught. It is logged, and the listener is never called for
        // that request.
        try {

            if (isshowprogress) {
                showpDialog(context);
            }

            Log.e("Webservice : TAG", tag_json_obj);
            Log.e("Webservice : URL", url);

            // With this Volley constructor the method is GET when jsonRequest is null and POST
            // otherwise, with the JSON sent as the body.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, jsonRequest, new Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject responseMsg) {
                    hidepDialog();
                    try {
                        if (listener != null) {
                            // The parsed JSONObject is turned back into a string, so the caller
                            // gets the same text shape as from the other paths.
                            listener.onSuccessResponse(tag_json_obj, 0, responseMsg.toString());
                        }
                    } catch (JsonSyntaxException e) {
                        try {
                            // If the listener's Gson parsing throws JsonSyntaxException, the
                            // listener is called again with "[]", the text of an empty JSONArray.
                            // The branch is reached only when listener is non-null.
                            listener.onSuccessResponse(tag_json_obj, 0, new JSONArray("[]").toString());
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hidepDialog();
                    NetworkResponse response = error.networkResponse;
                    if (listener != null) {
                        try {
                            // The HTTP status is sent as the message text, with 0 as the code
                            // argument; for example, a 404 arrives as message "404".
                            listener.onErrorResponse(tag_json_obj, 0, Integer.toString(response.statusCode));
                        } catch (Exception e) {
                            // When there is no network response, the message becomes "204".
                            listener.onErrorResponse(tag_json_obj, 0, Integer.toString(204));
                            e.printStackTrace();
                        }
                    }

                }
            });
            jsObjRequest.setShouldCache(false);
            // Same 30000 ms timeout with one retry at multiplier 1.0 as the JSON builders, giving
            // 60000 ms for the retry.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));

            ((ByjiApp) context.getApplicationContext()).addToRequestQueue(jsObjRequest, tag_json_obj);
        } catch (IllegalStateException e) {
            Log.v(TAG, e.toString());
        }

    }

    /**
     * Single-key multipart builder. It differs from the list variant in queueing under the tag and
     * in passing any 200 body to onSuccessResponse, even an empty one.
     */
    private void volleyMultipartEntityRequest(Context context, String tag, String url, HashMap<String, String> params,
                                              String fileKey, List<File> files,
                                              final RequestListener listener, boolean isshowprogress) {
        if (isshowprogress) {
            showpDialog(context);
        }
        MultiPartEntityRequest multiPartRequest = new MultiPartEntityRequest(url, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                Log.e(TAG, "Error:" + error.networkResponse);
                NetworkResponse response = error.networkResponse;
                if (listener != null) {
                    try {
                        listener.onErrorResponse(tag, response.statusCode, new String(response.data));
                    } catch (Exception e) {
                        // The fallback message is guarded against a null response or data. The
                        // body is kept when the exception came from the listener rather than from
                        // a missing response.
                        listener.onErrorResponse(tag, 204, response != null && response.data != null ? new String(response.data) : "");
                        e.printStackTrace();
                    }
                }
            }
        }, new Listener<String>() {

            @Override
            public void onResponse(String response) {
                hidepDialog();
                if (listener != null) {
                    VolleyCustomResponse volleyCustomResponse = VolleyCustomResponse.create(response);
                    // Only 200 is success; 201 is reported through onErrorResponse with its body.
                    if (volleyCustomResponse.getStatuscode() == 200) {
                        try {
                            listener.onSuccessResponse(tag, volleyCustomResponse.getStatuscode(), new String(volleyCustomResponse.getResponseData()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            listener.onErrorResponse(tag, volleyCustomResponse.getStatuscode(), new String(volleyCustomResponse.getResponseData()));
                        } catch (Exception e) {
                            listener.onErrorResponse(tag, 204, new String(volleyCustomResponse.getResponseData()));
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, fileKey, files, params);
        // Adding request to request queue
        multiPartRequest.setShouldCache(false);
        // 60000 ms first attempt and one retry at multiplier 1.0, so the retry waits 120000 ms.
        // The request is queued under the tag.
        multiPartRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        ((ByjiApp) context.getApplicationContext()).addToRequestQueue(multiPartRequest, tag);
    }


    /**
     * Replaces any spinner already showing, then builds a new title-less, transparent, centred
     * ProgressDialog. All failures are caught and printed, so a failure partway through leaves the
     * dialog in whatever state it had reached.
     */
    private void showpDialog(Context context) {
        // Progress Bar
        try {
            // The old dialog is dismissed before its reference is replaced, so a visible spinner
            // is not left behind for the next showpDialog call.
            if (pDialog != null) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
            pDialog = null;
            pDialog = new ProgressDialog(context);
            pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            pDialog.getWindow().setGravity(Gravity.CENTER);
            // Requires an Activity context. Any other context throws ClassCastException here, and
            // the catch skips the rest, so the dialog is never shown or filled. A finishing
            // activity skips only the show call.
            if (!((Activity) context).isFinishing()) {
                pDialog.show();
            }

            // The content is set after show, and setContentView still takes effect on a dialog
            // that is already visible.
            ProgressBar progressBar = new ProgressBar(context);
            Session session = new Session(context);
            String jsonData = session.getCourseData();

            // A Session is built here instead of using the static one, and the stored course JSON
            // is read. A null or empty string falls through to the white spinner.
            if (jsonData != null && !jsonData.isEmpty()) {
                Gson gson = getGson();
                CourseData response = gson.fromJson(jsonData, CourseData.class);
                // Tints the spinner with the course theme's icon_color through Color.parseColor. A
                // missing path in the JSON or a colour string that parseColor rejects throws,
                // which skips setContentView and the cancel settings below.
                progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(response.course.theme.global_settings.icon_color), PorterDuff.Mode.SRC_IN);
            } else {
                progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            }
            pDialog.setContentView(progressBar);

            // The dialog can be closed neither by the back key nor by touching outside it, so only
            // hidepDialog removes it.
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a plain dialog with the transparent_layer layout. It has no title and no background,
     * and the back key cannot cancel it.
     */
    private void showpDialog2(Context context) {
        cDialog = new Dialog(context);
        cDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cDialog.setContentView(R.layout.transparent_layer);
        // Clearing FLAG_DIM_BEHIND stops the window behind from darkening, so the screen keeps its
        // normal look while the layer is up.
        cDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        cDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        cDialog.setCancelable(false);
        cDialog.show();
    }

    /**
     * Builds a new Gson on each call. It is used by showpDialog to parse the stored course data
     * into CourseData.
     */
    public Gson getGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Sets the pattern Gson uses to read and write Date fields for every Gson this method
        // returns.
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        return gsonBuilder.create();
    }

    /**
     * Dismisses both dialog types whichever one was shown. The references are not cleared, so
     * later calls dismiss the same, already hidden dialogs again.
     */
    private void hidepDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
        }
        if (cDialog != null) {
            cDialog.dismiss();
        }
    }

}
