/*
 * Groups unrelated static helpers: a connectivity check, a thumbnail-to-original URL rewrite, and
 * a group greeting. The greeting is sent through the EaseMob chat SDK and carries the current
 * user's photo, nick name and account from MyApplication.userData.
 */
package com.garrovia.love.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.garrovia.love.MyApplication;

public class CommonUtils {

    public static boolean isNetWorkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network yields null, which is reported as not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The original picture of a thumbnail URL: the server names thumbnails by inserting their
     * size (50_50, 100_100, 150_150, 300_300) into the original's URL.
     */
    public static String getArtwork(String photoUrl) {
        if (photoUrl == null) {
            return null;
        }
        // Only the first size token is removed. For example, "x/p100_100.jpg" becomes "x/p.jpg",
        // and a URL with no token comes back unchanged.
        return photoUrl.replaceFirst("(50_50|100_100|150_150|300_300)", "");
    }

    /**
     * Greets a group just joined with a text message carrying my photo, nick name and account,
     * as every message the app sends does.
     */
    public static void sendGroupText(String groupId) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.addBody(new TextMessageBody("大家好，我来了"));
        // Reads the signed-in user's data, so MyApplication.userData must already be set when this
        // is called.
        message.setAttribute("photo", MyApplication.userData.getPhoto());
        message.setAttribute("nickName", MyApplication.userData.getNickName());
        message.setAttribute("account", MyApplication.userData.getAccount());
        // The receipt is the target conversation, here the group id.
        message.setReceipt(groupId);
        // Sending is asynchronous; this method returns at once, a failure is only logged with no
        // retry, and success is ignored.
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
                Log.e("CommonUtils", "group text not sent: " + error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }
}
