/*
 * Static helpers that each build one Volley request and add it to the application's shared request
 * queue; none returns a result. Outcomes surface as toasts, log lines, an UpdateActivity launch,
 * or Messages sent to a caller's Handler. Authenticated calls take a pair from
 * MyApplication.getSignAuth(): element 0 is formatted into the URL and element 1 is passed to the
 * request constructor. A successful image upload chains into resize, so each upload leads to a
 * second request on the same queue. The POST helpers that carry data override getParams, which
 * Volley calls when the request is sent rather than when it is built.
 */
package com.garrovia.love.http;

import com.garrovia.love.Constants;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.activity.UpdateActivity;
import com.garrovia.love.model.BaseData;
import com.garrovia.love.model.GsonConfigContent;
import com.garrovia.love.model.GsonImageContent;
import com.garrovia.love.model.GsonListUserData;
import com.garrovia.love.model.GsonVersionData;
import com.garrovia.love.model.UserData;
import com.garrovia.love.model.VersionData;
import com.garrovia.love.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonHttp {

    /**
     * Used both as the multipart file name and as the separate "name" field on every upload.
     */
    public static final String IMAGE_FILE_NAME = "love_temp.png";

    public static void getConfig() {
        StringBuffer sb = new StringBuffer();
        sb.append(Constants.GETCONFIG);
        // Asks for two config keys in one call as a comma-separated list.
        sb.append("key=" + "imageUrl" + "," + "imageUpload");
        GsonRequest<GsonConfigContent> gsonRequest = new GsonRequest<GsonConfigContent>(
                Request.Method.GET, sb.toString(), GsonConfigContent.class,
                null, new Response.Listener<GsonConfigContent>() {
            @Override
            public void onResponse(GsonConfigContent gsonConfigData) {
                if (gsonConfigData.getCode() == 1) {
                    gsonConfigData.getContent();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("aa", "volleyError" + volleyError.toString());

            }
        });
        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

    /**
     * isBackGroud separates an automatic check from one the user started. Background checks stay
     * silent about errors and about being current, and show the update screen only when the
     * server's version code differs from the int stored under "version". User checks always report
     * the result.
     */
    public static void getLastVersion(final boolean isBackGroud) {
        GsonRequest<GsonVersionData> gsonRequest = new GsonRequest<GsonVersionData>(
                Request.Method.GET, Constants.GETLASTVERSION,
                GsonVersionData.class, null,
                new Response.Listener<GsonVersionData>() {
                    @Override
                    public void onResponse(GsonVersionData gsonVersionData) {
                        if (gsonVersionData.getCode() == 1) {

                            VersionData data = gsonVersionData.getContent();
                            SharedPreferences sp = MyApplication.getInstance()
                                    .getSharedPreferences("sharedpreferences_other",
                                            Context.MODE_PRIVATE);
                            // The stored value defaults to 0 when nothing was saved, so a
                            // background check then treats any newer server version as not yet
                            // offered.
                            int code = sp
                                    .getInt("version",
                                            0);
                            // For example, with installed 5, server 7 and stored 7, a background
                            // check does nothing while a user check opens UpdateActivity. With
                            // stored 0, both open it.
                            if (data != null
                                    && (data.getVersionCode() > MyApplication
                                    .getInstance().getVersionCode())) {
                                if (isBackGroud && code != data.getVersionCode()) {
                                    MyApplication.getInstance().showToast(
                                            data.getVersion());
                                    Intent intent = new Intent(MyApplication
                                            .getInstance(), UpdateActivity.class);
                                    // The activity is started from the Application context, not an
                                    // Activity, and Android requires FLAG_ACTIVITY_NEW_TASK in
                                    // that case.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("versionName",
                                            data.getVersion());
                                    intent.putExtra("updateInfo", data.getDesc());
                                    intent.putExtra("url", data.getUrl());
                                    // The server's version code is handed to UpdateActivity along
                                    // with the name, description and download URL.
                                    intent.putExtra("code", data.getVersionCode());
                                    MyApplication.getInstance().startActivity(intent);
                                } else if (!isBackGroud) {
                                    MyApplication.getInstance().showToast(
                                            data.getVersion());
                                    Intent intent = new Intent(MyApplication
                                            .getInstance(), UpdateActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("versionName",
                                            data.getVersion());
                                    intent.putExtra("updateInfo", data.getDesc());
                                    intent.putExtra("url", data.getUrl());
                                    intent.putExtra("code", data.getVersionCode());
                                    MyApplication.getInstance().startActivity(intent);
                                }
                            } else if (!isBackGroud) {
                                MyApplication.getInstance().showToast("已是最新版本");
                            }

                        } else {
                            //如果在后台开启，服务器返回的错误信息不需要提示
                            if (!isBackGroud) {
                                MyApplication.getInstance().showToast(
                                        gsonVersionData.getMsg());
                            }

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (!isBackGroud) {
                    MyApplication.getInstance().showToast(
                            "获取最新版本失败");
                }

            }
        });
        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

    /**
     * Does nothing when no user is logged in. Otherwise it posts the account and sign to the ALIVE
     * endpoint and only logs the outcome, so callers get no feedback.
     */
    public static void keepAlive() {
        if (MyApplication.userData != null) {
            Log.d("alive", "start");
            String[] signAndAuth = MyApplication.getSignAuth();
            GsonRequest<BaseData> gsonRequest = new GsonRequest<BaseData>(
                    Request.Method.
                            POST, String.format(
                    Constants.ALIVE,
                    MyApplication.userData.getAccount(), signAndAuth[0]),
                    BaseData.class, signAndAuth[1],new Response.Listener<BaseData>() {
                        @Override
                        public void onResponse(BaseData baseData) {
                            if (baseData.getCode() == 1) {
                                Log.d("alive", "success");
                            } else {
                                Log.d("alive", "fail : "+baseData.getMsg());
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Log.d("alive", "response error : "+volleyError.getMessage());
                        }
                    });
            MyApplication.getInstance().getRequestQueue().add(gsonRequest);
        }
    }

    /**
     * Asks the server to make one resized copy of an already uploaded image. The upload helpers
     * call it with the URL returned by a successful upload.
     */
    public static void resize(final String url, final int width,final int height)
    {
        if (MyApplication.userData != null) {
            String[] signAndAuth = MyApplication.getSignAuth();

            GsonRequest<BaseData> gsonRequest = new GsonRequest<BaseData>(
                    Request.Method.
                            POST, String.format(
                    Constants.IMAGERESIZE,
                    signAndAuth[0]),BaseData.class, signAndAuth[1],new Response.Listener<BaseData>() {
                @Override
                public void onResponse(BaseData baseData) {
                    Log.d(CommonHttp.class.getName(), "resize success");

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.d(CommonHttp.class.getName(), "resize error");
                }
            }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    try {
                        // url is put before the JSON is built, so if building the JSON throws, the
                        // caught exception still leaves url in the body.
                        params.put("url", url);
                        JSONArray arr=new JSONArray();
                        JSONObject o=new JSONObject();
                        o.put("w", width);
                        o.put("h", height);
                        arr.put(o);
                        // The size field is a JSON array with one object; for 300×300 it is
                        // [{"w":300,"h":300}].
                        params.put("size", arr.toString());
                    } catch (Exception e) {

                    }
                    return params;
                }
            };
            MyApplication.getInstance().getRequestQueue().add(gsonRequest);
        }
    }


    /**
     * Posts an image URL together with the current account. Both callbacks leave the caller no
     * result.
     */
    public static void saveImage(final String url)
    {
        if (MyApplication.userData != null) {
            String[] signAndAuth = MyApplication.getSignAuth();
            GsonRequest<BaseData> gsonRequest = new GsonRequest<BaseData>(
                    Request.Method.
                            POST, String.format(
                    Constants.SAVEIMAGE,
                    signAndAuth[0]),BaseData.class, signAndAuth[1],new Response.Listener<BaseData>() {
                @Override
                public void onResponse(BaseData baseData) {
                    Log.d(CommonHttp.class.getName(), "resize success");

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    try {
                        params.put("url", url);
                        // getParams runs when the queue sends the request, so userData is read
                        // again at that point. If it has become null, the exception is caught and
                        // only url is sent.
                        params.put("account", MyApplication.userData.getAccount());
                    } catch (Exception e) {

                    }
                    return params;
                }
            };
            MyApplication.getInstance().getRequestQueue().add(gsonRequest);
        }
    }

    /**
     * The account comes from getUserInfoPreference rather than MyApplication.userData, so this
     * works from stored preferences alone. On success the handler receives one Message whose obj
     * is the friend list content, with what left at 0.
     */
    public static void getFriendsFromNet(final Handler mHandler) {
        final MyApplication myApplication = MyApplication.getInstance();
        String[] signAndAuth = myApplication.getSignAuth();
        UserData selfUserData = myApplication.getUserInfoPreference();
        GsonRequest<GsonListUserData> gsonRequest = new GsonRequest<GsonListUserData>(
                Request.Method.GET, String.format(
                Constants.GETFRIENDSLIST,
                selfUserData.getAccount(),
                signAndAuth[0]), GsonListUserData.class,signAndAuth[1],
                new Response.Listener<GsonListUserData>() {
                    @Override
                    public void onResponse(
                            GsonListUserData gsonFriendListData) {
                        if (gsonFriendListData.getCode() == 1) {
                            Message mMessage = new Message();
                            mMessage.obj = gsonFriendListData.getContent();
                            mHandler.sendMessage(mMessage);
                        } else {
                            MyApplication.getInstance().showToast(gsonFriendListData.getMsg());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(
                            VolleyError volleyError) {
                        // Both branches show the same network-error toast; only the branch with a
                        // message also prints the cause's stack trace.
                        if (volleyError.getMessage() != null) {
                            if (volleyError.getCause() != null) {
                                volleyError.getCause().printStackTrace();
                            }
                            MyApplication
                                    .getInstance()
                                    .showToast(R.string.network_error);
                        } else {
                            MyApplication
                                    .getInstance()
                                    .showToast(R.string.network_error);
                        }
                    }
                });
        myApplication.getRequestQueue().add(gsonRequest);
    }

    /**
     * Queues one multipart request per path, all at once. The handler therefore gets messages in
     * completion order, not path order.
     */
    public static void uploadImages(final ArrayList<String> paths, final int derectory, final Handler handler) {
        MyApplication myApplication = MyApplication.getInstance();
        String[] signAuth = myApplication.getSignAuth();
        for (int i = 0; i < paths.size(); i++) {
            try {
                JSONArray arr = new JSONArray();
                JSONObject o = new JSONObject();
                // Each requested size is fixed at 300×300 in this overload.
                o.put("width", "300");
                o.put("height", "300");
                arr.put(o);
                JSONObject os = new JSONObject();
                os.put("size", arr);

                MultipartRequestParams params = new MultipartRequestParams();
                // Each request carries the file itself, the fixed file name and the directory
                // number as a string.
                params.put("image", new File(paths.get(i)));
                params.put("name", IMAGE_FILE_NAME);
                params.put("derectory", derectory + "");
                System.out.println("------ uploadImage" + params.toString());
                MultipartRequest<GsonImageContent> request = new MultipartRequest<GsonImageContent>(Request.Method.
                        POST, params, String.format(
                        Constants.UPLOADIMAGENEW,
                        signAuth[0]), GsonImageContent.class, signAuth[1], new Response.Listener<GsonImageContent>() {
                    @Override
                    public void onResponse(GsonImageContent gsonBaseData) {
                        // On success the returned content goes to resize at 300×300 and to the
                        // handler. A non-1 code sends no message, so the handler can receive fewer
                        // messages than there are paths.
                        if (gsonBaseData.getCode() == 1) {
                            CommonHttp.resize(gsonBaseData.getContent(), 300, 300);
                            Message message = new Message();
                            message.obj = gsonBaseData.getContent();
                            handler.sendMessage(message);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On failure the handler still gets a message, with obj null, so it can
                        // tell a failed upload from a successful one.
                        MyApplication.getInstance().showToast(volleyError.getMessage());
                        Message message = new Message();
                        message.obj = null; // 上传失败：没有图片地址
                        handler.sendMessage(message);
                    }
                });
                myApplication.getRequestQueue().add(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like the overload above, except that width and height are captured by the callback and
     * used for the follow-up resize instead of 300×300.
     */
    public static void uploadImages(final ArrayList<String> paths,final int width,final int height, final int derectory, final Handler handler) {
        MyApplication myApplication = MyApplication.getInstance();
        String[] signAuth = myApplication.getSignAuth();
        for (int i = 0; i < paths.size(); i++) {
            try {
                JSONArray arr = new JSONArray();
                JSONObject o = new JSONObject();
                o.put("width", width +"");
                o.put("height", height+"");
                arr.put(o);
                JSONObject os = new JSONObject();
                os.put("size", arr);

                MultipartRequestParams params = new MultipartRequestParams();
                params.put("image", new File(paths.get(i)));
                params.put("name", IMAGE_FILE_NAME);
                params.put("derectory", derectory + "");
                System.out.println("------ uploadImage" + params.toString());
                MultipartRequest<GsonImageContent> request = new MultipartRequest<GsonImageContent>(Request.Method.
                        POST, params, String.format(
                        Constants.UPLOADIMAGENEW,
                        signAuth[0]), GsonImageContent.class, signAuth[1], new Response.Listener<GsonImageContent>() {
                    @Override
                    public void onResponse(GsonImageContent gsonBaseData) {
                        if (gsonBaseData.getCode() == 1) {
                            // The same width and height are used for each path's resize request.
                            CommonHttp.resize(gsonBaseData.getContent(), width, height);
                            Message message = new Message();
                            message.obj = gsonBaseData.getContent();
                            handler.sendMessage(message);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        MyApplication.getInstance().showToast(volleyError.getMessage());
                        Message message = new Message();
                        message.obj = null; // 上传失败：没有图片地址
                        handler.sendMessage(message);
                    }
                });
                myApplication.getRequestQueue().add(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Uploads a single in-memory bitmap, converted to a stream by ImageUtils and sent under
     * IMAGE_FILE_NAME. The handler receives exactly one message on success or on network error; a
     * non-1 code sends none, and then a resize request at 300×300 is not sent either.
     */
    public static void uploadImages(final Bitmap data, final int derectory, final Handler handler) {
        MyApplication myApplication = MyApplication.getInstance();
        String[] signAuth = myApplication.getSignAuth();
        try {
            JSONArray arr = new JSONArray();
            JSONObject o = new JSONObject();
            o.put("width", "300");
            o.put("height", "300");
            arr.put(o);
            JSONObject os = new JSONObject();
            os.put("size", arr);

            MultipartRequestParams params = new MultipartRequestParams();
            params.put("image", ImageUtils.Bitmap2InputStream(data), IMAGE_FILE_NAME);
            params.put("name", IMAGE_FILE_NAME);
            params.put("derectory", derectory + "");
            System.out.println("------ uploadImage" + params.toString());
            MultipartRequest<GsonImageContent> request = new MultipartRequest<GsonImageContent>(Request.Method.
                    POST, params, String.format(Constants.UPLOADIMAGENEW, signAuth[0]), GsonImageContent.class, signAuth[1], new Response.Listener<GsonImageContent>() {
                @Override
                public void onResponse(GsonImageContent gsonBaseData) {
                    if (gsonBaseData.getCode() == 1) {
                        CommonHttp.resize(gsonBaseData.getContent(), 300, 300);
                        Message message = new Message();
                        message.obj = gsonBaseData.getContent();
                        handler.sendMessage(message);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    MyApplication.getInstance().showToast(volleyError.getMessage());
                    Message message = new Message();
                    message.obj = null; // 上传失败：没有图片地址
                    handler.sendMessage(message);
                }
            });
            myApplication.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MyApplication.userData is read without a null check, so a user must be logged in before this
     * is called. The group id, account and sign go into the URL, and only failures are reported to
     * the user.
     */
    public static void joinGroupServer(String groupId) {
        MyApplication myApplication = MyApplication.getInstance();
        String[] signAndAuth = myApplication.getSignAuth();
        final StringBuffer sb = new StringBuffer();
        sb.append(String.format(
                Constants.JOINGROUP, groupId,
                MyApplication.userData.getAccount(), signAndAuth[0]));
        GsonRequest<BaseData> gsonRequest = new GsonRequest<BaseData>(
                Request.Method.POST,
                sb.toString(), BaseData.class,signAndAuth[1],
                new Response.Listener<BaseData>() {
                    @Override
                    public void onResponse(BaseData gosnBaseData) {
                        // A successful join is silent; any other code shows the server's message.
                        if (gosnBaseData.getCode() != 1) {
                            MyApplication.getInstance().showToast(
                                    gosnBaseData.getMsg());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The network toast appears only when the error carries a message, so errors
                // without one are dropped silently.
                if (volleyError.getMessage() != null) {
                    MyApplication.getInstance().showToast(
                            R.string.network_error);
                }

            }
        });
        myApplication.getRequestQueue().add(gsonRequest);
    }

    /**
     * Uses the same URL shape and user-facing reporting as joinGroupServer but with the DELETE
     * method against LEAVEGROUP, and it has the same logged-in precondition.
     */
    public static void leaveGroupServer(String groupId) {
        MyApplication myApplication = MyApplication.getInstance();
        String[] signAuth = myApplication.getSignAuth();
        final StringBuffer sb = new StringBuffer();
        sb.append(String.format(
                Constants.LEAVEGROUP, groupId,
                MyApplication.userData.getAccount(), signAuth[0]));
        GsonRequest<BaseData> gsonRequest = new GsonRequest<BaseData>(
                Request.Method.DELETE,
                sb.toString(), BaseData.class,signAuth[1],
                new Response.Listener<BaseData>() {
                    @Override
                    public void onResponse(BaseData gosnBaseData) {
                        if (gosnBaseData.getCode() != 1) {
                            MyApplication.getInstance().showToast(
                                    gosnBaseData.getMsg());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError.getMessage() != null) {
                    MyApplication.getInstance().showToast(
                            R.string.network_error);
                }
            }
        });
        myApplication.getRequestQueue().add(gsonRequest);
    }

    /**
     * Unlike leave and join, the CLOSEGROUP URL carries only the group id and sign, with no
     * account, so it does not read userData.
     */
    public static void delGroupServer(String groupId) {
        MyApplication myApplication = MyApplication.getInstance();
        String[] signAuth = myApplication.getSignAuth();
        final StringBuffer sb = new StringBuffer();
        sb.append(String.format(
                Constants.CLOSEGROUP, groupId,signAuth[0]));
        GsonRequest<BaseData> gsonRequest = new GsonRequest<BaseData>(
                Request.Method.DELETE,
                sb.toString(), BaseData.class,signAuth[1],
                new Response.Listener<BaseData>() {
                    @Override
                    public void onResponse(BaseData gosnBaseData) {
                        if (gosnBaseData.getCode() != 1) {
                            MyApplication.getInstance().showToast(
                                    gosnBaseData.getMsg());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError.getMessage() != null) {
                    MyApplication.getInstance().showToast(
                            R.string.network_error);
                }
            }
        });
        myApplication.getRequestQueue().add(gsonRequest);
    }
}
