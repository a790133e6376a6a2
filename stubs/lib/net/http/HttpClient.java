/*
 * Stand-in for the HTTP library's client (lib.net.http): sends a request with
 * HttpURLConnection on a worker thread and gives the answer (as text) to the callback on the main
 * thread.
 */
package lib.net.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import lib.net.http.error.HttpError;
import lib.net.http.request.HttpResponse;
import lib.net.http.request.RequestParams;
import lib.net.http.request.callback.RequestCallback;
import lib.net.http.request.client.HttpRequest.HttpMethod;

/**
 * Runs each request on a new worker thread with HttpURLConnection and 15-second timeouts, then
 * posts the UTF-8 body or the failure to the callback on the main thread. Any status outside
 * 200–299 becomes a failure. A null callback drops the result.
 */
public class HttpClient {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void send(HttpMethod method, String url, RequestCallback<String> callback) {
        send(method, url, null, callback);
    }

    public void send(final HttpMethod method, final String url, final RequestParams params,
                     final RequestCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = execute(method, url, params);
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(new HttpResponse<String>(body));
                            }
                        });
                    }
                } catch (final Exception e) {
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(new HttpError(String.valueOf(e), e), e.getMessage());
                            }
                        });
                    }
                }
            }
        }, "HttpClient").start();
    }

    private static String execute(HttpMethod method, String url, RequestParams params) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method.name());
            if (params != null && params.getBodyEntity() != null) {
                conn.setDoOutput(true);
                if (params.getBodyEntity().getContentType() != null) {
                    conn.setRequestProperty("Content-Type", params.getBodyEntity().getContentType().getValue());
                }
                OutputStream out = conn.getOutputStream();
                params.getBodyEntity().writeTo(out);
                out.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new java.io.IOException("HTTP " + code + " " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) != -1; ) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
