/*
 * Multipart upload built on GsonRequest, with replies parsed the same way. getBody writes the
 * whole MultipartRequestParams entity into memory and keeps the entity, so getBodyContentType can
 * read its type. getBodyContentType therefore needs getBody to have run with params set first,
 * because httpEntity starts out null.
 */
package com.garrovia.love.http;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;

public class MultipartRequest<T> extends GsonRequest<T> {

    private MultipartRequestParams params = null;
    private HttpEntity httpEntity = null;
    private String authorization;

    /**
     * 300000 ms timeout with no retries, which replaces the 20000 ms policy the superclass set.
     */
    @SuppressWarnings("deprecation")
    public MultipartRequest(int method, MultipartRequestParams params, String url, Class<T> clazz, String authorization, Response.Listener<T> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, clazz, authorization, listener, errorListener);
        this.params = params;
        this.authorization = authorization;

        // 设置超时时间以及重试次数
        setRetryPolicy(new DefaultRetryPolicy(300000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        if (params != null) {
            httpEntity = params.getEntity();
            try {
                httpEntity.writeTo(bos);
            } catch (IOException e) {
                // On IOException the bytes written so far are still returned.
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                // On OutOfMemoryError the superclass body is returned and params is kept.
                System.gc();
                return super.getBody();
            }

            // Cleared after the first build, so a later call falls through to super.getBody();
            // httpEntity stays for the content type.
            params = null;
            return bos.toByteArray();
        } else {
            return super.getBody();
        }
    }

    @Override
    public String getBodyContentType() {
        return httpEntity.getContentType().getValue();
    }

}
