// Stand-in for Fast Android Networking's request (see AndroidNetworking): the request runs off the
// main thread and its listener is called on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ANRequest {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "ANRequest");
        thread.setDaemon(true);
        return thread;
    });
    private final Builder builder;

    private ANRequest(Builder builder) {
        this.builder = builder;
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                JSONObject response = new JSONObject(execute());
                main.post(() -> listener.onResponse(response));
            } catch (Exception e) {
                ANError error = new ANError(e.getMessage(), e);
                main.post(() -> listener.onError(error));
            }
        });
    }

    private String execute() throws Exception {
        String url = builder.url;
        for (Map.Entry<String, String> path : builder.pathParameters.entrySet()) {
            url = url.replace("{" + path.getKey() + "}", URLEncoder.encode(path.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(builder.method);
        if (builder.method.equals("POST")) {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> parameter : builder.bodyParameters.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
            }
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        // Any non-2xx reply becomes an error holding only "HTTP" and the code, and its body is
        // never read, unlike the real library, whose error keeps the code and body.
        if (code < 200 || code > 299) {
            throw new Exception("HTTP " + code);
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public static class Builder {
        private final String method;
        private final String url;
        private final Map<String, String> bodyParameters = new LinkedHashMap<>();
        private final Map<String, String> pathParameters = new LinkedHashMap<>();

        public Builder(String method, String url) {
            this.method = method;
            this.url = url;
        }

        /**
         * The tag is dropped in this stub, so a request cannot be cancelled by tag as Fast Android
         * Networking allows.
         */
        public Builder setTag(Object tag) {
            return this;
        }

        /**
         * The priority is ignored here: every request goes to the same cached pool, whereas the
         * real library orders requests by priority.
         */
        public Builder setPriority(Priority priority) {
            return this;
        }

        public Builder addBodyParameter(String key, String value) {
            bodyParameters.put(key, value);
            return this;
        }

        public Builder addPathParameter(String key, String value) {
            pathParameters.put(key, value);
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
