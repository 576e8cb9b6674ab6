package com.evroro.pgapp.api;

import androidx.fragment.app.FragmentManager;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * The same request as JsonRequest, under the name that the order and QR screens use.
 */
public class JsonRequest1 extends JsonRequest {
    public JsonRequest1(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
                        Response.ErrorListener errorListener, FragmentManager fragmentManager, String accessToken) {
        super(method, url, body, listener, errorListener, fragmentManager, accessToken);
    }
}
