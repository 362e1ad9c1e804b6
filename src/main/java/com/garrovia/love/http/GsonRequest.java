/*
 * Volley request that sends a call with fixed headers and turns the reply body into an object of
 * the given class through Gson. Each constructor fixes the URL and the Authorization value, and
 * two of them fill format placeholders in the URL from a signature pair. Volley calls getHeaders
 * before sending, parseNetworkResponse on a worker thread, and deliverResponse on the main thread
 * with the parsed object. Parsing first reads the reply's code field, so a 403 can notify the
 * application's auth handler before the usual Gson mapping runs.
 */
package com.garrovia.love.http;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garrovia.love.Constants;
import com.garrovia.love.MyApplication;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GsonRequest<T> extends Request<T> {
    /**
     * A single Gson instance per request, used only by parseNetworkResponse.
     */
    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private Map<String, String> headers;
    private final Response.Listener<T> listener;

    /**
     * Sent as the Authorization header when not null; null leaves the header out.
     */
    private String authorization;

    /**
     * Uses url unchanged. With DefaultRetryPolicy(20000, 1, 1.0f) the first try waits 20000 ms and
     * the one retry waits 40000 ms, because Volley adds timeout times multiplier on each retry.
     */
    public GsonRequest(int method, String url, Class<T> clazz, String authorization, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
        this.authorization = authorization;
        // 设置超时时间以及重试次数
        setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
    }

    /**
     * Fills the single placeholder in url with signAuth[0] and uses signAuth[1] as the
     * Authorization, so signAuth needs at least two entries; e.g. ".../list?s=%s" with
     * {"ab12","tok"} gives ".../list?s=ab12".
     */
    public GsonRequest(int method, String url, String[] signAuth, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, String.format(url, signAuth[0]), errorListener);
        this.clazz = clazz;
        this.listener = listener;
        this.authorization = signAuth[1];
        // 设置超时时间以及重试次数
        setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
    }

    /**
     * Two placeholders: account fills the first and signAuth[0] the second.
     */
    public GsonRequest(int method, String url, String[] signAuth, String account,
                       Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, String.format(url, account, signAuth[0]), errorListener);
        this.clazz = clazz;
        this.listener = listener;
        authorization = signAuth[1];
        setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Builds a new map on every call, so no entry carries over from an earlier call.
        headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        headers.put("User-agent", MyApplication.getInstance().getUserAgent());
        headers.put("Version", Constants.VERSION);
        if (authorization != null) {
            headers.put("Authorization", authorization);
        }
        return headers;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> retResponse = null;
        try {
            // Decodes with the charset named in the Content-Type header; HttpHeaderParser falls
            // back to ISO-8859-1 when none is given.
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            Log.d("retJson", "---------------" + json);
            // Fails for any body that is not a JSON object, such as a top-level array, and that
            // failure becomes a ParseError below.
            JSONObject obj = new JSONObject(json);

            // 403 means the authorization is no longer valid
            if (obj.has("code")) {
                int code = obj.getInt("code");
                if (code == 403) {
                    // Posting message 0 does not stop parsing: the body is still mapped and
                    // delivered as a success.
                    MyApplication.getInstance().authHandler.sendEmptyMessage(0);
                }
            }

            // The parsed cache headers let Volley's cache store this reply.
            retResponse = Response
                    .success(gson.fromJson(json, clazz),
                            HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            retResponse = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            retResponse = Response.error(new ParseError(e));
        } catch (Exception e) {
            // Also catches the JSONException from the code check and any other exception Gson
            // throws, so the error listener gets a ParseError.
            retResponse = Response.error(new ParseError(e));
        }

        return retResponse;
    }

}
