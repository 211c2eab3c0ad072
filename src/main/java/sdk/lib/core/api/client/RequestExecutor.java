/*
 * execute starts one new thread per request, and send, on that thread, opens an HttpURLConnection,
 * writes any JSON body and sorts the answer by status code. Every path ends in exactly one call,
 * onResponse or onFailure, posted through mainHandler to the main looper, so callbacks may touch
 * views. The key goes out as the apiKey header on every request.
 */
package sdk.lib.core.api.client;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import sdk.lib.core.common.network.ApiCallback;
import sdk.lib.core.common.network.ApiResponse;
import sdk.lib.core.common.network.query.QueryParam;

/**
 * Sends JSON requests to the gateway on a background thread and calls back on the main thread.
 * A failure reaches onFailure with the type name that SelectionActivity.handleErrorType knows.
 */
public class RequestExecutor {
    private static final Gson GSON = new Gson();

    private final String baseUrl;
    private final String apiKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestExecutor(String baseUrl, String apiKey) {
        this.baseUrl = baseUrl;
        this.apiKey = apiKey;
    }

    public <T> void execute(final String path, final Class<T> type, final Object body, final List<QueryParam> query,
                            final String method, final ApiCallback<T> callback) {
        // Each call gets its own thread, which ends after its one callback is posted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(path, type, body, query, method, callback);
            }
        }, "lornelix-request").start();
    }

    private <T> void send(String path, Class<T> type, Object body, List<QueryParam> query, String method,
                          final ApiCallback<T> callback) {
        try {
            // queryString runs inside the try, so a null query list throws NullPointerException
            // and is reported as Unknown.
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path + queryString(query)).openConnection();
            // In milliseconds: 15 s to connect and 30 s for each read; passing either throws
            // SocketTimeoutException, reported as Timeout.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);
            connection.setRequestProperty("apiKey", apiKey);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Checked in this order: 500 and above is ServerDown, 404 NotFound, 400 InvalidParams;
            // any other code, 401 or 302 included, reaches onResponse.
            if (code >= HttpURLConnection.HTTP_INTERNAL_ERROR) {
                fail(callback, new IOException("HTTP " + code), "ServerDown");
            } else if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                fail(callback, new IOException("HTTP 404"), "NotFound");
            } else if (code == HttpURLConnection.HTTP_BAD_REQUEST) {
                fail(callback, new IOException("HTTP 400"), "InvalidParams");
            } else {
                T parsed = null;
                // Only 2xx bodies are read and parsed, so for other codes body stays null and
                // callers must check it, as DirectdebitActivity and ResponseCallback do.
                if (code / 100 == 2) {
                    try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                        parsed = GSON.fromJson(reader, type);
                    }
                }
                final ApiResponse<T> response = new ApiResponse<>(code, parsed, connection.getResponseMessage());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        } catch (SocketTimeoutException e) {
            // These three subclasses of IOException must be caught before IOException, or all
            // would be reported as Network.
            fail(callback, e, "Timeout");
        } catch (ConnectException e) {
            fail(callback, e, "ServerDown");
        } catch (UnknownHostException e) {
            fail(callback, e, "NoInternetConnection");
        } catch (JsonParseException e) {
            // Placed before RuntimeException, of which it is a subclass; a 2xx page that is not
            // the expected JSON, like the bank portal page in SelectionActivityTest, ends here.
            fail(callback, e, "ParseJson");
        } catch (IOException e) {
            fail(callback, e, "Network");
        } catch (RuntimeException e) {
            // Any other runtime error still reaches onFailure, as Unknown, instead of ending the
            // thread with no callback.
            fail(callback, e, "Unknown");
        }
    }

    private static String queryString(List<QueryParam> query) throws IOException {
        StringBuilder text = new StringBuilder();
        for (QueryParam param : query) {
            // Pairs with a null value are skipped: format=json, cid=device-1 and a null uid give
            // ?format=json&cid=device-1, and an empty list gives no question mark at all.
            if (param.value != null) {
                // Names and values are form-encoded, so a space becomes + and an & becomes %26.
                text.append(text.length() == 0 ? '?' : '&').append(URLEncoder.encode(param.name, "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.value, "UTF-8"));
            }
        }
        return text.toString();
    }

    private <T> void fail(final ApiCallback<T> callback, final Throwable throwable, final String type) {
        // Posted like onResponse, so failures also arrive on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(throwable, type);
            }
        });
    }
}
