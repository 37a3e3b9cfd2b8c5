/*
 * Builds a multipart/form-data POST body in memory from text fields and files, and gives Volley's
 * String listener the HTTP status and body packed together by VolleyCustomResponse.encode. The
 * constructors turn null lists and maps into empty ones, so getBody can loop without null checks;
 * the second constructor repeats one form name for every file. getBody writes the text fields,
 * then the file parts, then the closing boundary. It separates them with the boundary that
 * getBodyContentType puts in the header, so both must see the same value.
 */
package com.talranor.demo.webservice;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A multipart/form-data POST of text fields and files; its listener receives the HTTP status
 * together with the body (decode it with {@link VolleyCustomResponse#create}).
 */
public class MultiPartEntityRequest extends Request<String> {

    /**
     * Fixed once per request, so the Content-Type header and the body written later always agree;
     * the time suffix makes it differ between requests.
     */
    private final String boundary = "----byji" + System.currentTimeMillis();
    private final Listener<String> listener;
    private final List<String> fileKeys;
    private final List<File> files;
    private final HashMap<String, String> params;

    /**
     * @param fileKeys the form name of each file, in the order of files
     */
    public MultiPartEntityRequest(String url, ErrorListener errorListener, Listener<String> listener,
                                  List<String> fileKeys, List<File> files, HashMap<String, String> params) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.fileKeys = fileKeys == null ? new ArrayList<String>() : fileKeys;
        this.files = files == null ? new ArrayList<File>() : files;
        this.params = params == null ? new HashMap<String, String>() : params;
    }

    /**
     * @param fileKey the form name of every file
     */
    public MultiPartEntityRequest(String url, ErrorListener errorListener, Listener<String> listener,
                                  String fileKey, List<File> files, HashMap<String, String> params) {
        this(url, errorListener, listener, sameKey(fileKey, files), files, params);
    }

    /**
     * Gives one copy of fileKey per file; with null files the list is empty, which matches the
     * empty files list the main constructor substitutes.
     */
    private static List<String> sameKey(String fileKey, List<File> files) {
        List<String> keys = new ArrayList<String>();
        for (int i = 0; files != null && i < files.size(); i++) {
            keys.add(fileKey);
        }
        return keys;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // HashMap iteration order is unspecified, so the text fields may reach the server in
            // any order.
            for (Map.Entry<String, String> param : params.entrySet()) {
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                        + "\"\r\n\r\n" + param.getValue() + "\r\n");
            }
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                // Files past the end of fileKeys are sent under the form name "file"; for example,
                // two keys and three files give the third file that name.
                String key = i < fileKeys.size() ? fileKeys.get(i) : "file";
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                // Each file is copied in full into the in-memory body in 8 KB chunks; a missing or
                // unreadable file throws here and surfaces as the IllegalStateException below.
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                }
                // The CRLF ends the file data before the next boundary line.
                write(out, "\r\n");
            }
            // The closing boundary carries the trailing "--" that ends the multipart body.
            write(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            throw new IllegalStateException("multipart body", e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Every response that reaches here is reported as a success with its status in front of
        // the body; the listener must split it with VolleyCustomResponse.create.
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
