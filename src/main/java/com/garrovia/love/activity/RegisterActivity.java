/*
 * First registration screen: it collects a phone number and an SMS code, lets the user request a
 * code, and checks that code with the server before going on. Tapping the send link runs getSMS.
 * getSMS starts a one-second countdown on the handler and sends a GET asking for a code. A failed
 * send sets totalTime to -1 and posts message 0, which stops the countdown and restores the link.
 * The next button runs verify and then checkSMS, which POSTs the phone and code and, on reply code
 * 1, passes both as extras to RegisterSecondActivity. totalTime is the state shared by getSMS, its
 * callbacks and the handler.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.BaseData;
import com.garrovia.love.widget.MyTitleView;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册界面第一步
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{
    private MyTitleView myTitleView;
    private EditText userNameEditText;
    private ImageView icon_clear;
    private EditText smsEdit;
    private TextView getSms;

    /**
     * Ticked in onCreate, so verify only blocks the user after they clear it.
     */
    private CheckBox agreementChb;

    /**
     * Container behind the send link; the handler swaps its background between the countdown look
     * and the idle look.
     */
    private LinearLayout sendSmsBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        myTitleView= (MyTitleView) findViewById(R.id.register_title);
        myTitleView.setTitle("注册(1/2)");
        myTitleView.setLeftImageRes(R.drawable.icon_back);
        myTitleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        myTitleView.setRightVisibility(View.GONE);

        userNameEditText= (EditText) findViewById(R.id.input_money);
        icon_clear= (ImageView) findViewById(R.id.icon_clear);
        userNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the phone field has text; INVISIBLE rather than
                // GONE keeps its space in the layout.
                if (s.length() > 0) {
                    icon_clear.setVisibility(View.VISIBLE);
                } else {
                    icon_clear.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        icon_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty sequence, which hides this
                // icon again.
                userNameEditText.getText().clear();
            }
        });

        sendSmsBg= (LinearLayout) findViewById(R.id.linearLayout_get_sms);
        smsEdit= (EditText) findViewById(R.id.code);
        getSms= (TextView) findViewById(R.id.get_sms);
        // The activity handles this click in onClick, which checks the number's length before
        // calling getSMS.
        getSms.setOnClickListener(this);

        agreementChb= (CheckBox) findViewById(R.id.checkbox);
        agreementChb.setChecked(true);
    }

    /**
     * Called from the layout's next button; checkSMS runs only when every local check in verify
     * passes, so bad input sends no request.
     */
    public void next(View view) {
        if (verify()){
            checkSMS();
        }
    }

    /**
     * 验证输入
     */
    private boolean verify(){
        // Checks run in order and stop at the first failure, so only one toast shows; an empty
        // phone with an empty code reports only the phone.
        if (TextUtils.isEmpty(userNameEditText.getText().toString().trim())){
            MyApplication.getInstance().showToast("请输入手机号");
            return  false;
        }
        // The trimmed number must be exactly 11 characters long, so 10 or 12 characters stop here;
        // only the length is tested.
        if(userNameEditText.getEditableText().toString().trim().length() != 11)
        {
            MyApplication.getInstance().showToast("手机号输入有误");
            return false;
        }
        if (TextUtils.isEmpty(smsEdit.getText().toString().trim())){
            MyApplication.getInstance().showToast("请输入验证码");
            return  false;
        }
        if (!agreementChb.isChecked()){
            MyApplication.getInstance().showToast("请先阅读并同意《用户协议》");
            return  false;
        }
        return true;
    }

    /**
     * 验证验证码
     */
    private void checkSMS(){
        showProgressDialog();
        // Both callbacks dismiss the dialog shown above. Volley calls getParams when it builds the
        // body, so the fields are read at send time, not when this object is created.
        final GsonRequest<BaseData> request=new GsonRequest<BaseData>(Request.Method.POST, Constants.REGIST_VERIFICATIONCODE, BaseData.class, null, new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                dismissProgressDialog();
                // Only code 1 accepts the code; the raw field texts go to the second step, and
                // this screen stays underneath it.
                if (response.getCode()==1){
                    Intent intent = new Intent(RegisterActivity.this, RegisterSecondActivity.class);
                    intent.putExtra("phone", userNameEditText.getText().toString());
                    intent.putExtra("verificationCode",smsEdit.getText().toString());
                    startActivity(intent);
                }else {
                    // Prefixing an empty string turns a null message into the text null rather
                    // than passing null to showToast.
                    MyApplication.getInstance().showToast(""+response.getMsg());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                // On a transport failure the entered code stays in the field, so the user can tap
                // next again.
                MyApplication.getInstance().showToast(getString(R.string.network_error));
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String>map=new HashMap<String, String>();
                map.put("phone",userNameEditText.getText().toString());
                map.put("verificationCode",smsEdit.getText().toString());

                return map;
            }
        };
        MyApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Clears the code field, disables the send link and starts the countdown before the request
     * goes out, so the link cannot be tapped again while the request is in flight.
     */
    public void getSMS()
    {
        try {
            showProgressDialog();
            smsEdit.requestFocus();
            smsEdit.setText("");
            getSms.setEnabled(false);
            // Countdown start: the handler shows 60, 59 and so on down to 0, one value a second,
            // then posts message 0 one tick later, about 61 seconds in all.
            totalTime = 60;
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
            // The phone goes in the query string of a GET to the same endpoint that checkSMS POSTs
            // to.
            GsonRequest<BaseData>request=new GsonRequest<BaseData>(Request.Method.GET, Constants.REGIST_VERIFICATIONCODE+"?phone="+ userNameEditText.getText().toString(), BaseData.class, null, new Response.Listener<BaseData>() {
                @Override
                public void onResponse(BaseData response) {
                    dismissProgressDialog();
                    if (response.getCode()==1){
                        MyApplication.getInstance().showToast(getString(R.string.send_success));
                    }else {
                        // A rejected send sets totalTime to -1 and posts message 0 to restore the
                        // link at once; the tick already queued then finds totalTime below zero
                        // and only posts one more message 0 instead of counting on.
                        totalTime=-1;
                        Message message=new Message();
                        message.what=0;
                        handler.sendMessage(message);
                        MyApplication.getInstance().showToast(""+response.getMsg());
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgressDialog();
                    // Same reset as a rejected send, so a network failure also frees the link at
                    // once.
                    totalTime=-1;
                    Message message=new Message();
                    message.what=0;
                    handler.sendMessage(message);
                    MyApplication.getInstance().showToast(getString(R.string.network_error));
                }
            });
            MyApplication.getInstance().getRequestQueue().add(request);
        } catch (Exception e) {
            // An exception while building or queuing the request takes the same reset path, so the
            // link is enabled again.
            totalTime=-1;
            Message msg=new Message();
            msg.what=0;
            handler.sendMessage(msg);
            e.printStackTrace();
        }

    }

    /**
     * 计算获取验证码的时间
     */

    private int totalTime = 60;
    /**
     * Message 1 updates the label and reposts itself every second; any other value restores the
     * idle text, white colour and orange background.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    getSms.setEnabled(true);
                    getSms.setText(R.string.get_sms);
                    getSms.setTextColor(Color.WHITE);
                    sendSmsBg.setBackgroundResource(R.drawable.orange_corner_bg);
                    break;

                case 1:
                    Message nmessage = new Message();
                    // Each tick shows the current value and then decrements it; at 0 the label
                    // shows 0, totalTime becomes -1, and the next tick takes the else branch.
                    if (totalTime >= 0) {
                        getSms.setText(getResourcesString(R.string.reget_sms, totalTime));
                        totalTime--;
                        nmessage.what = 1;
                        getSms.setTextColor(getResourcesColor(R.color.white));
                        sendSmsBg.setBackgroundResource(R.drawable.c3_bg);
                    } else {
                        nmessage.what = 0;
                    }

                    // Both branches post their follow-up one second later, so the link turns idle
                    // one second after the label last shows 0.
                    handler.sendMessageDelayed(nmessage, 1000);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //验证
            case R.id.get_sms:
                String number = userNameEditText.getEditableText().toString().trim();
                if(number != null)
                {
                    // Same 11-character rule as verify, applied before a code is requested, so
                    // getSMS is only reached with a full-length number from this click.
                    if(number.length() == 11)
                    {
                        getSMS();
                    } else {
                        MyApplication.getInstance().showToast("手机号输入有误！");
                        return;
                    }
                } else {
                    MyApplication.getInstance().showToast("手机号输入有误！");
                    return;
                }

                break;
        }
    }
    @Override
    public void back(View view) {
        finish();
    }

    /**
     * Called from the layout; opens AdActivity with the extra type set to customer.
     */
    public void openAgreement(View view) {
        Intent intent=new Intent(this,AdActivity.class);
        intent.putExtra("type", "customer");
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideSoftKeyboard();
    }
}
