package com.evroro.pgapp.utils;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import timber.log.Timber;

/**
 * Toasts. Type 1 tells something, type 2 an error; an error without a message gets a general one.
 */
public class MsgUtils {
    public enum ToastLength {
        SHORT, LONG
    }

    private MsgUtils() {
    }

    public static void showToast(Context context, int type, String message, ToastLength length) {
        if (message == null && type == 2) {
            message = "Đã có lỗi xảy ra, vui lòng thử lại";
        }
        Toast.makeText(context, message, length == ToastLength.LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the message that the API's answer carries (error_description, Message or MessageCode),
     * else Volley's own.
     */
    public static void logAndShowErrorMessage(Context context, VolleyError error) {
        Timber.e(error, "Request failed");
        String message = error.getMessage();
        if (error.networkResponse != null) {
            try {
                JSONObject body = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
                message = body.optString("error_description", body.optString("Message", body.optString("MessageCode", message)));
            } catch (Exception e) {
                message = "Lỗi máy chủ: " + error.networkResponse.statusCode;
            }
        }
        showToast(context, 2, message, ToastLength.LONG);
    }
}
