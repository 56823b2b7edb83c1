/*
 * Sends a URL-encoded form POST and returns the response body as a UTF-8 string. post starts a new
 * thread that runs doPost and joins it, so the calling thread blocks until the request ends; the
 * one-element array carries the result out of the Runnable. doPost never throws: any failure, a
 * non-200 status included, is logged through LogUtil and yields "".
 */
package com.bratevio.sdk.inner.utils;

import com.bratevio.sdk.inner.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

// Form POST on a worker thread; the caller waits for it, so it is safe on the main thread.
public class HttpClient {

    /**
     * Created lazily by getInstance; the class keeps no other state, so every caller shares this
     * one object.
     */
    private static HttpClient instance;

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    // 返回应答内容, 失败时返回 ""
    public String post(final String url, final Map<String, String> params) {
        // Starts as "" so a wait cut short by an interrupt returns the empty failure value unless
        // the worker has already stored a body.
        final String[] body = { "" };
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                body[0] = doPost(url, params);
            }
        });
        thread.start();
        try {
            // join also makes the worker's write to body[0] visible to this thread.
            thread.join();
        } catch (InterruptedException e) {
            LogUtil.e("post interrupted: " + e);
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
        }
        return body[0];
    }

    private String doPost(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Null values are sent as empty: {a="x y", b=null} encodes to a=x+y&b=, with pairs
                // in the map's iteration order.
                String value = entry.getValue() == null ? "" : entry.getValue();
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
            byte[] out = form.toString().getBytes(StandardCharsets.UTF_8);

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The length is the encoded byte count, so the body is streamed with an exact
            // Content-Length.
            conn.setFixedLengthStreamingMode(out.length);
            OutputStream os = conn.getOutputStream();
            os.write(out);
            os.close();

            // Any status but 200 counts as failure, and its body is not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.e("post " + url + ": HTTP " + conn.getResponseCode());
                return "";
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = is.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            is.close();
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.e("post " + url + " failed: " + e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
