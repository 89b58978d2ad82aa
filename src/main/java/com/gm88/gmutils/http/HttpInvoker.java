/*
 * Sends each HTTP request on its own new background thread and hands the response body to a
 * listener on the main thread. postAsync sends the parameters as a UTF-8 form body and getAsync
 * appends them to the URL; both go through request, which reads the whole body as UTF-8 text. Once
 * a request has started, the listener is called exactly once, with an empty string if anything
 * failed.
 */
package com.gm88.gmutils.http;

import android.os.Handler;
import android.os.Looper;

import com.gm88.gmutils.SDKLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 异步http请求，结果在主线程回调
 */
public class HttpInvoker {
    private final static String TAG = HttpInvoker.class.toString();

    /**
     * Receives the body text, or "" after a failure, always on the main thread.
     */
    public interface OnResponsetListener {
        void OnResponse(String result);
    }

    /**
     * 表单POST
     */
    public void postAsync(String url, Map<String, String> params, OnResponsetListener listener) {
        request(url, encode(params), listener);
    }

    /**
     * GET，参数拼在url后
     */
    public void getAsync(String url, Map<String, String> params, OnResponsetListener listener) {
        // The '?' is appended unconditionally, so the URL must not already carry a query. An empty
        // map gives a URL ending in '?'.
        request(url + "?" + encode(params), null, listener);
    }

    /**
     * A failed request hands "" to the listener, so the caller's own JSON error branch reports it.
     */
    private void request(final String url, final String body, final OnResponsetListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result starts empty, so any failure reaches the listener as "". That
                // includes a 4xx or 5xx status, where getInputStream throws.
                String result = "";
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Connecting and reading each wait at most 10000 ms before failing into the ""
                    // result.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // A null body means GET; any non-null body, even "" from an empty map, makes
                    // the request a form POST.
                    if (body != null) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // The whole body is gathered before it is decoded, so a multi-byte UTF-8
                    // character split across two 4096-byte reads still decodes correctly.
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, n);
                    }
                    in.close();
                    result = bytes.toString("UTF-8");
                } catch (Exception e) {
                    SDKLog.e(TAG, "request failed: " + url, e);
                }
                final String response = result;
                // Posting to the main looper lets the listener touch views; it runs only after
                // this thread has finished the request.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.OnResponse(response);
                    }
                });
            }
        }).start();
    }

    /**
     * Joins the pairs as k=v&k=v, URL-encoding both sides in UTF-8, in the map's iteration order.
     * A null value becomes empty: {a="1 2", b=null} gives a=1+2&b=.
     */
    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java platform, so this branch is not reached in
            // practice.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
