/*
 * Base screen for the app: each activity registers with MyApplication while alive, tracks whether
 * it is in the foreground, owns one reusable progress dialog, and offers helpers for the keyboard,
 * resources and errors. Chat login goes through loginHuanXin, which saves the credentials in
 * MyApplication on success and then messages a Handler. The default loginHandler reacts to any
 * message by opening MainActivity and closing this screen.
 */
package com.garrovia.love.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;

/**
 * 所有界面的基类
 */
public class BaseActivity extends FragmentActivity {

    /**
     * True between onResume and onPause.
     */
    public boolean isForGround = false;
    protected int windowWidth;
    private ProgressDialog progressDialog;

    /** 环信登录成功后进入主界面 **/
    protected Handler loginHandler = new Handler() {
        public void handleMessage(Message msg) {
            Intent intent = new Intent(BaseActivity.this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and drops the
            // screens above it, instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        // Screen width in pixels, read once each time the activity is created.
        windowWidth = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForGround = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForGround = false;
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity goes away, so the dialog is not left attached to a
        // destroyed window.
        dismissProgressDialog();
        MyApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public void back(View view) {
        finish();
    }

    public void showProgressDialog() {
        showProgressDialog(getString(R.string.loading));
    }

    public void showProgressDialog(String msg) {
        // One dialog per activity is created lazily and then reused, so later calls only swap its
        // message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(msg);
        // A finishing activity cannot show a window, and an already visible dialog just picks up
        // the new message.
        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void hideSoftKeyboard() {
        View focus = getCurrentFocus();
        // With no focused view there is no window token to close the keyboard with, so nothing
        // happens.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showVolleyError(String msg) {
        // The toast is always the fixed network-error string; msg does not appear in it.
        MyApplication.getInstance().showToast(R.string.network_error);
    }

    public int getResourcesColor(int id) {
        return getResources().getColor(id);
    }

    public String getResourcesString(int id) {
        return getResources().getString(id);
    }

    public String getResourcesString(int id, Object... formatArgs) {
        return getResources().getString(id, formatArgs);
    }

    public Drawable getResourcesDrawable(int id) {
        return getResources().getDrawable(id);
    }

    /** 登录环信，成功后通知handler **/
    public void loginHuanXin(final String account, final String pwd, final Handler handler) {
        EMChatManager.getInstance().login(account, pwd, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Credentials are stored before the handler is told, so they are in place when it
                // runs; handler must be non-null here.
                MyApplication.getInstance().setUserName(account);
                MyApplication.getInstance().setPassword(pwd);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onError(int code, final String message) {
                // runOnUiThread keeps the toast on the main thread, whichever thread the SDK
                // reports the error from.
                runOnUiThread(new Runnable() {
                    public void run() {
                        MyApplication.getInstance().showToast("登录失败:" + message);
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }
}
