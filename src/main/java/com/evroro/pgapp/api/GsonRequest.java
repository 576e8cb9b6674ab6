/*
 * Makes a Volley request whose JSON answer Gson turns into an object of the given class. Headers,
 * content type and body are taken from a JsonRequest built with the same arguments, so the token
 * and the JSON body are handled the same way for both kinds of request. That inner request is only
 * read, never queued.
 */
package com.evroro.pgapp.api;

import androidx.fragment.app.FragmentManager;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A JsonRequest whose answer Gson maps onto clazz (the API's keys are the fields' names in
 * upper camel case).
 */
public class GsonRequest<T> extends com.android.volley.Request<T> {
    /**
     * Shared by the app: SettingsMy and the login store and parse users with it too, so a field
     * userCode matches the key UserCode everywhere.
     */
    public static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
    private final JsonRequest request;
    private final Class<T> clazz;
    private final Response.Listener<T> listener;

    public GsonRequest(int method, String url, JSONObject body, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, FragmentManager fragmentManager, String accessToken) {
        super(method, url, errorListener);
        // A null listener is enough, because only the inner request's headers, content type and
        // body are read.
        this.request = new JsonRequest(method, url, body, null, errorListener, fragmentManager, accessToken);
        this.clazz = clazz;
        this.listener = listener;
    }

    @Override
    public java.util.Map<String, String> getHeaders() {
        return request.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        return request.getBodyContentType();
    }

    @Override
    public byte[] getBody() {
        return request.getBody();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decoded as UTF-8 whatever the response headers say; an answer that does not fit
            // clazz becomes a ParseError for errorListener.
            return Response.success(GSON.fromJson(new String(response.data, StandardCharsets.UTF_8), clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
