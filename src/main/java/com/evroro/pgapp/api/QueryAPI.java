package com.evroro.pgapp.api;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class QueryAPI {
    private static final QueryAPI instance = new QueryAPI();

    public static QueryAPI getInstance() {
        return instance;
    }

    public interface ApiResponse<T> {
        void onCompletion(T result);

        void onError(T result);
    }

    public static class ApiResult {
    }

    public void updateAvatar1(Context context, List<Uri> uris, List<String> names, ApiResponse<ApiResult> response, HashMap<String, String> params) {
    }

    public void updateAvatar(List<File> files, ApiResponse<ApiResult> response, HashMap<String, String> params, String userCode) {
    }
}
