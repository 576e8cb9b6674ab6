/*
 * Sends an optional JSON body and parses the answer as one JSON object for Volley. The bearer
 * token, the JSON content type and the UTF-8 body come from the overrides that Volley calls when
 * it sends, and the parsed object goes to listener on delivery.
 */
package com.evroro.pgapp.api;

import androidx.fragment.app.FragmentManager;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A request to the company's API: the body is JSON, the answer a JSON object, and the user's
 * token goes in the Authorization header when there is one.
 */
public class JsonRequest extends Request<JSONObject> {
    private final JSONObject body;
    private final Response.Listener<JSONObject> listener;
    private final String accessToken;

    public JsonRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
                       Response.ErrorListener errorListener, FragmentManager fragmentManager, String accessToken) {
        super(method, url, errorListener);
        this.body = body;
        this.listener = listener;
        this.accessToken = accessToken;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // A null token means no Authorization header at all, not an empty one.
        if (accessToken != null) {
            headers.put("Authorization", "Bearer " + accessToken);
        }
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // A null body, as in the user info GET, sends nothing; otherwise the object's text goes as
        // UTF-8 bytes.
        return body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The answer must be a JSON object; an array or any other text gives a ParseError to
            // the error listener.
            return Response.success(new JSONObject(new String(response.data, StandardCharsets.UTF_8)),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Volley delivers on the main thread; listener must not be null for a request that is
        // queued.
        listener.onResponse(response);
    }
}
