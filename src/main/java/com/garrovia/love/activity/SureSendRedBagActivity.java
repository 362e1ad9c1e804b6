/*
 * Confirms and sends a red packet of the amount in the "money" extra to the account in "to", with
 * a "flag" and a "remark". next posts the payment. When it succeeds and flag is "1", addFriend
 * follows with a friend request. Every outcome (failure, network error, or the end of the chain)
 * finishes both this screen and the SendRedBagActivity instance held in its static field, so the
 * user returns past the whole send flow.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.BaseData;
import com.garrovia.love.model.UserData;
import com.garrovia.love.widget.MyTitleView;

import java.util.HashMap;
import java.util.Map;

public class SureSendRedBagActivity extends BaseActivity{
    
    private TextView sureMoney;
    private MyTitleView myTitleView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sure_red_bag);
        
        //titleView
        myTitleView = (MyTitleView) findViewById(R.id.register_title);
        myTitleView.setTitle("确认支付");
        myTitleView.setLeftImageRes(R.drawable.icon_back);
        myTitleView.setOnLeftClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                SureSendRedBagActivity.this.finish();
            }
        });
        myTitleView.setRightVisibility(View.GONE);
        
        sureMoney = (TextView) findViewById(R.id.sure_money);
        // Fills the money_type format string with the amount extra as received, without parsing
        // it.
        sureMoney.setText(String.format(getResourcesString(R.string.money_type), getIntent().getStringExtra("money")));
    }
    

    
    /**
     * Button handler that sends the payment. The first element of MyApplication.getSignAuth() is
     * put into the SENDREDBAG URL and the second is passed to GsonRequest with the request.
     */
    public void next(View view){
        showProgressDialog();
        String[] signAuth = MyApplication.getSignAuth();
        GsonRequest<BaseData> gsonRequest = new GsonRequest<BaseData>(Request.Method.POST, String.format(Constants.SENDREDBAG, signAuth[0]), BaseData.class, 
                signAuth[1], new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData baseData) {
                dismissProgressDialog();//获取数据后关闭等待对话框
                if (baseData.getCode() == 1) {
                    MyApplication.getInstance().showToast("红包发送成功");
                    // Flag "1" means a friend request should follow the payment. addFriend then
                    // takes over closing both screens, so this branch does not call finish. The
                    // caller must supply the flag extra, because equals is called on it directly.
                    if (getIntent().getStringExtra("flag").equals("1")){
                        addFriend();
                    }else {
                        // The static reference may be null when SendRedBagActivity is not alive,
                        // so it is checked on every close path.
                        if (SendRedBagActivity.sendRedBagIntance != null){
                            SendRedBagActivity.sendRedBagIntance.finish();
                        }
                        finish();
                    }
                    
                } else{
                    MyApplication.getInstance().showToast("" + baseData.getMsg());
                    if (SendRedBagActivity.sendRedBagIntance != null){
                        SendRedBagActivity.sendRedBagIntance.finish();
                    }
                    finish();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();//获取数据后关闭等待对话框
                showVolleyError(volleyError.getMessage());
                if (SendRedBagActivity.sendRedBagIntance != null){
                    SendRedBagActivity.sendRedBagIntance.finish();
                }
                finish();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // Requires MyApplication.userData to be set, because the sender account is read
                // from it when the form is built.
                map.put("from", MyApplication.userData.getAccount());
                map.put("to", getIntent().getStringExtra("to"));
                map.put("amount", getIntent().getStringExtra("money"));
                map.put("flag", getIntent().getStringExtra("flag"));
                map.put("msg", getIntent().getStringExtra("remark"));
                return map;
            }
        };
        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }
    
    /**
     * 充值
     * 
     * @param view
     */
    public void recharge(View view) {
        Intent intent = new Intent(this, SelectChargeTypeActivity.class);
        startActivity(intent);
    }

    /**
     * Sends a friend request to the "to" account after a successful payment. The request URL uses
     * the account stored in the user-info preferences and the same getSignAuth pair, while the
     * greeting text uses the nickname from MyApplication.userData. Whatever the outcome, it closes
     * SendRedBagActivity and this screen.
     */
    private void addFriend() {
        String[] signAuth = MyApplication.getSignAuth();
        UserData userData = MyApplication.getInstance().getUserInfoPreference();
        StringBuffer sb = new StringBuffer(String.format(Constants.ADDFRIENDREQUEST, userData.getAccount(), signAuth[0]));
        showProgressDialog("正在发送好友申请");
        GsonRequest<BaseData> request = new GsonRequest<BaseData>(Request.Method.POST, sb.toString(), BaseData.class, signAuth[1], new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData baseData) {
                dismissProgressDialog();
                if (baseData.getCode() == 1) {
                    MyApplication.getInstance().showToast("好友申请发送成功");
                } else {
                    MyApplication.getInstance().showToast(baseData.getMsg());
                }
                if (SendRedBagActivity.sendRedBagIntance != null){
                    SendRedBagActivity.sendRedBagIntance.finish();
                }
                SureSendRedBagActivity.this.finish();
            }
        }, new Response.ErrorListener() {
        
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            dismissProgressDialog();
            showVolleyError(volleyError.getMessage());
            if (SendRedBagActivity.sendRedBagIntance != null){
                SendRedBagActivity.sendRedBagIntance.finish();
            }
            SureSendRedBagActivity.this.finish();
        }
    }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("toUserAccount", getIntent().getStringExtra("to"));
                hashMap.put("remark", "你好，我是" + MyApplication.userData.getNickName());
                return hashMap;
            }
        };

        MyApplication.getInstance().getRequestQueue().add(request);
    }

}
