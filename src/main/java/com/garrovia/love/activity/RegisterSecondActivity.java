/*
 * Second registration step: it takes the phone and code passed as extras by the first step, asks
 * for a password, registers the account and then logs straight in. next runs verify and then
 * register, which POSTs the phone, the MD5 of the trimmed password and the code. Reply code 1
 * leads to login, which POSTs the phone as identifier with the same hash. A successful login
 * stores the user data in MyApplication, saves it to preferences and calls loginHuanXin with
 * loginHandler. loginHandler's message opens UserInfoEditActivity and closes this screen.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.GsonBaseData;
import com.garrovia.love.model.GsonUserData;
import com.garrovia.love.utils.MD5Util;
import com.garrovia.love.widget.MyTitleView;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册界面第二步
 */
public class RegisterSecondActivity extends BaseActivity {
    private MyTitleView myTitleView;
    private EditText passwordEditText;
    private ImageView icon_see;

    /**
     * 0,不可见；1，可见
     */
    private int passwordDisplayMethod=0;
    /**
     * Read once in onCreate; register sends both unchanged, and login sends the phone again as its
     * identifier.
     */
    private  String mPhone;
    private String mCode;
    /**
     * Any message opens UserInfoEditActivity and finishes this screen; in this code the handler is
     * only passed to loginHuanXin.
     */
    public Handler loginHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent(RegisterSecondActivity.this, UserInfoEditActivity.class);
            startActivity(intent);
            finish();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_scond);
        mPhone = getIntent().getStringExtra("phone");
        mCode = getIntent().getStringExtra("verificationCode");
        myTitleView= (MyTitleView) findViewById(R.id.register_title);
        myTitleView.setTitle("注册(2/2)");
        myTitleView.setLeftImageRes(R.drawable.icon_back);
        myTitleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        myTitleView.setRightVisibility(View.GONE);

        icon_see= (ImageView) findViewById(R.id.icon_see);
        passwordEditText= (EditText) findViewById(R.id.remark);
        icon_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 switches to visible-password input and mode 1 switches back to text
                // password, with the icon swapped to match the new mode.
                if (passwordDisplayMethod==0){
                    passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    icon_see.setImageResource(R.drawable.icon_see);
                    passwordDisplayMethod=1;
                }else {
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    icon_see.setImageResource(R.drawable.icon_nosee);
                    passwordDisplayMethod=0;
                }
                // Puts the cursor at the end of the trimmed text after the input type changes; for
                // "abc  " it goes to position 3.
                passwordEditText.setSelection(passwordEditText.getText().toString().trim().length());
            }
        });
    }

    /**
     * register runs verify again itself, so it sends nothing for a short password however it is
     * reached.
     */
    public void next(View view) {
        if (verify()){
            register();
        }
    }

    private void register(){
        if (verify()){
            showProgressDialog();
            try {
                // On code 1 the progress dialog stays open and login takes over; every other
                // outcome dismisses it here.
                GsonRequest<GsonBaseData> request=new GsonRequest<GsonBaseData>(Request.Method.POST, Constants.REGIST, GsonBaseData.class, null, new Response.Listener<GsonBaseData>() {
                    @Override
                    public void onResponse(GsonBaseData response) {
                        if (response.getCode() == 1) {
                            login();
                        } else {
                            dismissProgressDialog();
                            MyApplication.getInstance().showToast("" + response.getMsg());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();
                        // Transport failures show a fixed short message, while login's error path
                        // shows the error's own text.
                        MyApplication.getInstance().showToast("fail");
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String,String> map=new HashMap<String, String>();
                        map.put("phone",mPhone);
                        // Only the MD5 of the trimmed password is sent; login hashes the same way,
                        // so both requests carry the same value.
                        map.put("password", MD5Util.md5(passwordEditText.getText().toString().trim()));
                        map.put("verificationCode",mCode);
                        return map;
                    }
                };
                MyApplication.getInstance().getRequestQueue().add(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 验证输入
     */
    private boolean verify(){
        if (TextUtils.isEmpty(passwordEditText.getText().toString().trim())){
            MyApplication.getInstance().showToast("请输入密码");
            return  false;
        }
        // Rejects trimmed passwords under six characters; "abc12" has 5 and stops here, while
        // "abc123" passes.
        if (passwordEditText.getText().toString().trim().length()<6){
            MyApplication.getInstance().showToast("密码为6-20位");
            return  false;
        }
        return true;
    }
    @Override
    public void back(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideSoftKeyboard();
    }

    /**
     * 登录接口
     */
    public void login(){
        // Shown again because register left the dialog open on success; both callbacks dismiss it
        // first.
        showProgressDialog();
        GsonRequest<GsonUserData> gsonRequest=new GsonRequest<GsonUserData>(Request.Method.POST, Constants.LOGIN, GsonUserData.class, null, new Response.Listener<GsonUserData>() {

            @Override
            public void onResponse(GsonUserData gosnUserData) {
                dismissProgressDialog();
                if (gosnUserData.getCode() == 1) {
                    // The content is stored globally before the null check, so a reply with null
                    // content also leaves MyApplication.userData null.
                    MyApplication.userData = gosnUserData.getContent();
                    if (MyApplication.userData != null) {
                        MyApplication.getInstance().showToast("登录成功");
                        MyApplication.getInstance().saveUserInfoPreference(MyApplication.userData);
                        // The chat login uses the account from the reply with the fixed
                        // Constants.HUANXINPWD; loginHandler is what moves on to
                        // UserInfoEditActivity.
                        loginHuanXin(MyApplication.userData.getAccount(), Constants.HUANXINPWD, loginHandler);
                    } else {
                        MyApplication.getInstance().showToast("登录失败");
                    }
                } else {
                    MyApplication.getInstance().showToast(gosnUserData.getMsg());
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                showVolleyError(error.getMessage());
            }

        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String,String>map=new HashMap<String, String>();
                // The phone from step one is the identifier, paired with the hash of the password
                // just typed, the same pair that register used.
                map.put("identifier", mPhone);
                map.put("password", MD5Util.md5(passwordEditText.getText().toString().trim()));
                return map;
            }
        };
        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }
}
