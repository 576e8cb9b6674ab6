/*
 * Uploads files to the API's image endpoint as one multipart/form-data POST built by hand. The two
 * public methods turn content URIs or files into names and stream sources that are opened later.
 * upload then reads the active user's token, writes each form field and each file as a part on a
 * worker thread, and reports the HTTP status to the ApiResponse on the main thread.
 */
package com.evroro.pgapp.api;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.evroro.pgapp.MyApplication;
import com.evroro.pgapp.SettingsMy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads photo files to the API (UPLOAD_IMAGE) as multipart/form-data.
 */
public class QueryAPI {
    private static final QueryAPI instance = new QueryAPI();

    public static QueryAPI getInstance() {
        return instance;
    }

    /**
     * onCompletion gets a 2xx result, onError any other, both on the main thread.
     */
    public interface ApiResponse<T> {
        void onCompletion(T result);

        void onError(T result);
    }

    /**
     * The HTTP status of the upload; 0 when it could not be sent.
     */
    public static class ApiResult {
        public int code;
    }

    /**
     * A file's stream is opened only when its part is written, on the worker thread, and closed
     * right after.
     */
    private interface Source {
        InputStream open() throws IOException;
    }

    /**
     * names pairs with uris by index and gives each part its filename, so it needs an entry for
     * each uri.
     */
    public void updateAvatar1(Context context, List<Uri> uris, List<String> names, ApiResponse<ApiResult> response, HashMap<String, String> params) {
        List<Source> sources = new ArrayList<>();
        for (Uri uri : uris) {
            sources.add(() -> context.getContentResolver().openInputStream(uri));
        }
        upload(params, names, sources, response);
    }

    public void updateAvatar(List<File> files, ApiResponse<ApiResult> response, HashMap<String, String> params, String userCode) {
        // Adds UserCode to the caller's own params map, which keeps it after the call.
        params.put("UserCode", userCode);
        List<String> names = new ArrayList<>();
        List<Source> sources = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
            sources.add(() -> new FileInputStream(file));
        }
        upload(params, names, sources, response);
    }

    /**
     * Sends on a worker thread; the answer comes back on the main thread.
     */
    private void upload(Map<String, String> params, List<String> names, List<Source> sources, ApiResponse<ApiResult> response) {
        String token = SettingsMy.getActiveUser(MyApplication.getInstance()).getAccessToken();
        new Thread(() -> {
            ApiResult result = new ApiResult();
            // The time in milliseconds gives the separator written before each part below.
            String boundary = "pgapp" + System.currentTimeMillis();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(EndPoints.UPLOAD_IMAGE).openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("Authorization", "Bearer " + token);
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                try (OutputStream out = connection.getOutputStream()) {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        // One part per field: with params {Code: C1} the part is the boundary
                        // line, a Content-Disposition with name="Code", a blank line, then C1.
                        write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n" + param.getValue() + "\r\n");
                    }
                    for (int i = 0; i < sources.size(); i++) {
                        // Every file part has the field name file and is labelled image/jpeg
                        // whatever its content.
                        write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + names.get(i)
                                + "\"\r\nContent-Type: image/jpeg\r\n\r\n");
                        try (InputStream in = sources.get(i).open()) {
                            byte[] buffer = new byte[8192];
                            // Copies in 8 KB chunks until read returns -1 at the end of the
                            // stream.
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                out.write(buffer, 0, n);
                            }
                        }
                        write(out, "\r\n");
                    }
                    // The closing boundary ends with -- to mark the last part.
                    write(out, "--" + boundary + "--\r\n");
                }
                // Reading the status waits for the server's answer; an IOException anywhere, an
                // unreadable file included, leaves code 0.
                result.code = connection.getResponseCode();
            } catch (IOException e) {
                result.code = 0;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                // Integer division sorts by hundreds: 201 / 100 is 2, so completion; 404 gives 4
                // and 0 gives 0, so error.
                if (result.code / 100 == 2) {
                    response.onCompletion(result);
                } else {
                    response.onError(result);
                }
            });
        }).start();
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
