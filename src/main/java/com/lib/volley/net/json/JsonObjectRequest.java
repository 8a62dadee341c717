/*
 * Volley request whose response body is parsed into a JSONObject; malformed JSON surfaces as the
 * JSONException thrown by parseJson.
 */
package com.lib.volley.net.json;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends BaseRequest {
    @Override
    protected Object parseResponse(String jsonString) throws JSONException {
        return parseJson(jsonString);
    }

    public JsonObjectRequest(
            int method,
            String url,
            String requestBody,
            Response.Listener successListener,
            Response.ErrorListener errorListener) {
        super(method, url, requestBody, successListener, errorListener);
    }

    /**
     * Kept as a separate hook so subclasses can change parsing while parseResponse keeps
     * delegating to it.
     */
    protected JSONObject parseJson(String jsonString) throws JSONException {
        return new JSONObject(jsonString);
    }
}
