/*
 * Dialog-style screen where the user types a reason for reporting something. The reported account,
 * entity type and entity id come from intent extras read in onCreate. The confirm button checks
 * that the reason is not empty, then POSTs all four values as form fields. Success shows a toast
 * and closes the dialog. A failure code or a network error keeps it open so the user can try
 * again.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.BaseData;

import java.util.HashMap;
import java.util.Map;

/**
 * 填写举报理由
 */
public class SendReportRequestDialogAcitivity extends BaseActivity {

    private EditText friend_remark;
    private Button cancle_request_send, ok_request_send;
    private String reportAccount;
    private String entity, entity_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_report_request_dialog);
        // The window's decor background is made transparent, so only the layout's own views are
        // drawn over the previous screen.
        getWindow().getDecorView().setBackgroundResource(
                R.color.transparent);
        // The extras are read once here and sent later from getParams.
        reportAccount = getIntent().getStringExtra("reportAccount");
        entity = getIntent().getStringExtra("entity");
        entity_id = getIntent().getStringExtra("entity_id");
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        friend_remark = (EditText) findViewById(R.id.friend_remark);
        cancle_request_send = (Button) findViewById(R.id.cancle_request_send);
        cancle_request_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ok_request_send = (Button) findViewById(R.id.ok_request_send);
        ok_request_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitReport();
            }
        });
    }

    /*
  提交举报
   */
    private void submitReport() {
        if (verify()) {
            sendReport();
        } else {
            MyApplication.getInstance().showToast("举报原因不能为空");
        }
    }

    /**
     * Only an empty string is rejected. The text is not trimmed, so a reason of only spaces
     * passes.
     */
    private boolean verify() {
        boolean valid = false;
        if (friend_remark.getText() != null
                && !friend_remark.getText().toString().equals("")) {
            valid = true;
        }
        return valid;
    }


    private void sendReport() {
        // signAuth[0] goes into the URL with the reporter's account, and signAuth[1] goes to the
        // request.
        String[] signAuth = MyApplication.getSignAuth();
        GsonRequest<BaseData> gsonRequest = new GsonRequest<BaseData>(Request.Method.POST,
                String.format(
                        Constants.SENDREPORT,
                        MyApplication.userData.getAccount(), signAuth[0]),
                BaseData.class, signAuth[1],

                new Response.Listener<BaseData>() {
                    @Override
                    public void onResponse(BaseData baseData) {
                        // A code of 1 closes the dialog. Other codes show the server message and
                        // leave it open. Concatenating with "" turns a null message into the text
                        // "null".
                        if (baseData.getCode() == 1) {
                            MyApplication.getInstance().showToast(
                                    "举报成功");
                            finish();
                        } else {
                            MyApplication.getInstance().showToast(
                                    ""
                                            + baseData.getMsg());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Errors go to the BaseActivity helper, and the dialog stays open.
                        showVolleyError(volleyError.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                // The reason is read from the field when this map is built, not when the button
                // was pressed.
                Map<String, String> map = new HashMap<String, String>();
                map.put("reportAccount", reportAccount);
                map.put("entity", entity);
                map.put("entityId", entity_id);
                map.put("reason", friend_remark.getText().toString());
                return map;
            }
        };
        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard when the screen is destroyed.
        hideSoftKeyboard();
    }
}
