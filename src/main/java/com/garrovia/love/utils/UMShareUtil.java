/*
 * Sends a dynamic's text, with its link appended when there is one, to whatever app the user picks
 * from the system chooser, and then records the share on the server. The four public share methods
 * differ only in the chooser title they pass to share. The count goes out as a POST on the
 * application's Volley queue right after the chooser starts. Its response decides the rest: a code
 * of 1 sends HAS_SHARE_ITEM to the handler, any other code shows the server's message as a toast,
 * and a network error is only logged.
 */
package com.garrovia.love.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.Constants;
import com.garrovia.love.MyApplication;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.BaseData;

/**
 * Shares a dynamic's text through the platform's share sheet (ACTION_SEND), counts the share on
 * the server and then tells the handler (message 3, the detail screens' HAS_SHARE_ITEM).
 */
public class UMShareUtil {
    /**
     * The handler given to the constructor must switch on this same value; it is sent only after
     * the server accepts the count.
     */
    private static final int HAS_SHARE_ITEM = 3;

    private Activity activity;
    private String dynamicId;
    private Handler handler;

    public UMShareUtil(Context context, Activity activity, String dynamicId, Handler handler) {
        this.activity = activity;
        this.dynamicId = dynamicId;
        this.handler = handler;
    }

    /** 微信好友 */
    public void wxShare(String content, String url) {
        share("分享到微信", content, url);
    }

    /** 微信朋友圈 */
    public void wxCircleShare(String content, String url) {
        share("分享到朋友圈", content, url);
    }

    public void qqShare(String content, String url) {
        share("分享到QQ", content, url);
    }

    public void qZoneShare(String content, String url) {
        share("分享到QQ空间", content, url);
    }

    private void share(String title, String content, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The link is joined after one space, and a null or empty url leaves the content as it is:
        // content "hi" with url "" gives "hi", and with url "u" gives "hi u".
        intent.putExtra(Intent.EXTRA_TEXT, url == null || url.length() == 0 ? content : content + " " + url);
        activity.startActivity(Intent.createChooser(intent, title));
        // Runs as soon as the chooser is started, whichever target the user then picks.
        countShare();
    }

    private void countShare() {
        // Element 0 is formatted into the URL after the dynamic id; element 1 is handed to
        // GsonRequest as its own argument.
        String[] signAuth = MyApplication.getSignAuth();
        GsonRequest<BaseData> request = new GsonRequest<BaseData>(Request.Method.POST,
                String.format(Constants.DYNAMICSHARE, dynamicId, signAuth[0]), BaseData.class, signAuth[1],
                new Response.Listener<BaseData>() {
                    @Override
                    public void onResponse(BaseData response) {
                        // Only code 1 notifies the handler, so the screen's share state changes
                        // only when the server has counted the share.
                        if (response.getCode() == 1) {
                            handler.sendEmptyMessage(HAS_SHARE_ITEM);
                        } else {
                            MyApplication.getInstance().showToast(response.getMsg());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Failure is only logged: the handler gets no message and no toast is
                        // shown.
                        Log.e("UMShareUtil", "share not counted: " + volleyError.getMessage());
                    }
                });
        MyApplication.getInstance().getRequestQueue().add(request);
    }
}
