/*
 * Runs the top-up screen: it reads an amount, creates an order on the server, then pays it through
 * either Alipay or WeChat Pay. The amount field is cleaned as the user types, and verify() checks
 * it before getOrderId() posts it. The returned order id is kept in order_id, which aliPay() or
 * tenPay() then put into their request URLs. On the Alipay path, the SDK result comes back through
 * mHandler on the UI thread. A successful result calls getBalance(), which refreshes the shared
 * user balance and closes the screen.
 */
package com.garrovia.love.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.Constants;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.GsonBaseData;
import com.garrovia.love.model.GsonTenPayData;
import com.garrovia.love.model.PayResult;
import com.garrovia.love.model.TenPayEntity;
import com.garrovia.love.widget.MyTitleView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity state is shared between the UI callbacks, the Volley listeners and the Alipay worker
 * thread. The worker thread hands its result back only through mHandler.
 */
public class SelectChargeTypeActivity extends BaseActivity {
    private MyTitleView myTitleView;
    private EditText moneyEdit;
    private RadioGroup typeGroup;
    private RadioButton wxRadio;
    private RadioButton zfbRadio;
    private RadioButton zxRadio;

    /**
     * Values of pay_type, set from the radio group. getOrderId() checks only for WX_PAY, so every
     * other value takes the aliPay path.
     */
    private static final int WX_PAY = 0;
    private static final int ZFB_PAY = 1;
    private static final int ZX_PAY = 2;
    /**
     * Set to ZFB_PAY at the end of onCreate. It keeps that value until the user changes the radio
     * selection.
     */
    private int pay_type;

    /**
     * Message codes read by mHandler; the Alipay thread posts SDK_PAY_FLAG.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Created when the activity object is constructed. genPayReq() registers the app id on it just
     * before each send.
     */
    private IWXAPI msgApi = WXAPIFactory.createWXAPI(this,null);
    private PayReq req;
    /**
     * Holds the server's order id from getOrderId(). It must be set before aliPay() or tenPay()
     * format their URLs.
     */
    private String order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_type);

        myTitleView = (MyTitleView) findViewById(R.id.register_title);
        myTitleView.setTitle("支付方式");
        myTitleView.setLeftImageRes(R.drawable.icon_back);
        myTitleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        myTitleView.setRightVisibility(View.GONE);

        moneyEdit = (EditText) findViewById(R.id.money);
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @SuppressLint("StringFormatMatches")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rules run in sequence on each edit and rewrite the field through setText, which
                // fires this watcher again on the new text.
                moneyEdit.setTextColor(getResourcesColor(R.color.black));
                moneyEdit.setGravity(Gravity.LEFT | Gravity.CENTER);
                // Limits input to two decimals. For "12.345", indexOf(".") is 2 and 6 - 1 - 2 = 3
                // > 2, so the text is cut to subSequence(0, 5) = "12.34" and the cursor goes to
                // the end.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        moneyEdit.setText(s);
                        moneyEdit.setSelection(s.length());
                    }
                }
                // Matches only when the whole trimmed text is a lone dot. "." becomes "0.", with
                // the cursor placed after the dot at index 2.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    moneyEdit.setText(s);
                    moneyEdit.setSelection(2);
                }

                // Blocks leading zeros that are not followed by a dot. "05" is reset to "0" with
                // the cursor at 1, while "0.5" passes.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        moneyEdit.setText(s.subSequence(0, 1));
                        moneyEdit.setSelection(1);
                        return;
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        typeGroup = (RadioGroup) findViewById(R.id.type_radio);
        wxRadio = (RadioButton) findViewById(R.id.btn_wx);
        zfbRadio = (RadioButton) findViewById(R.id.btn_zfb);
        zxRadio = (RadioButton) findViewById(R.id.btn_zx);

        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the two named buttons maps to ZX_PAY.
                if (checkedId == R.id.btn_wx) {
                    pay_type = WX_PAY;
                } else if (checkedId == R.id.btn_zfb) {
                    pay_type = ZFB_PAY;
                } else {
                    pay_type = ZX_PAY;
                }
            }
        });

        pay_type = ZFB_PAY;
    }


    /**
     * 支付
     */
    public void pay(View view) {
        //验证数据
        if (verify()) {
            // The order is requested only after verify() passes, so the amount sent is non-empty
            // and not zero.
            getOrderId();
        }
    }

    /**
     * Returns false and shows a toast for an empty amount, or for one that parses to zero. For
     * example, "0." parses to 0.0 and is rejected.
     */
    private boolean verify() {
        if (TextUtils.isEmpty(moneyEdit.getText().toString().trim())) {
            MyApplication.getInstance().showToast("请输金额");
            return false;
        }
        else {
            String moneyStr = moneyEdit.getText().toString().trim();
            if((double)Double.parseDouble(moneyStr) == 0) {
                MyApplication.getInstance().showToast("金额不能为0");
                return false;
            }
        }
        return true;
    }

    /**
     * 获取订单id
     */
    private void getOrderId() {
        // The dialog is dismissed in both listeners below. The payment requests that follow
        // dismiss it again when they finish.
        showProgressDialog();
        // signAuth[0] is formatted into the URL and signAuth[1] is given to GsonRequest. The same
        // pair is passed on to the payment request.
        String [] signAuth = MyApplication.getSignAuth();
        String url = String.format(Constants.GETORDERID,
                signAuth[0]);
        GsonRequest<GsonBaseData> orderRequest = new GsonRequest<GsonBaseData>(
                Request.Method.POST, url, GsonBaseData.class, signAuth[1],
                new Response.Listener<GsonBaseData>() {
                    @Override
                    public void onResponse(GsonBaseData baseData) {
                        dismissProgressDialog();
                        // Only code 1 is success. In that case getContent() holds the new order
                        // id; any other code shows the server message and stops the flow.
                        if (baseData.getCode() == 1) {
                            MyApplication.getInstance().showToast("订单生成成功");
                            order_id = baseData.getContent();
                            Log.e("PAY", baseData.getContent());
                            if (pay_type == WX_PAY) {
                                tenPay(signAuth);
                            } else {
                                aliPay(signAuth);
                            }
                        } else {
                            MyApplication.getInstance().showToast(
                                    "" + baseData.getMsg());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();
                showVolleyError(volleyError.getMessage());
            }
        }) {

            // Volley calls this when building the POST body. It reads the amount from the field at
            // send time, not the value checked in verify().
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("account", MyApplication.userData.getAccount());
                map.put("amount", moneyEdit.getText().toString().trim());
                return map;
            }
        };
        MyApplication.getInstance().getRequestQueue().add(orderRequest);

    }

    /**
     * 支付宝支付
     */
    private void aliPay(String [] signAuth) {
        // Asks the server for the Alipay order string for order_id. A code 1 response carries it
        // in getContent().
        StringBuffer sb = new StringBuffer(String.format(
                Constants.ZFBPAY, order_id, signAuth[0]));

        //支付宝支付
        GsonRequest<GsonBaseData> aliPayRequest = new GsonRequest<GsonBaseData>(
                Request.Method.GET,
                sb.toString(),
                GsonBaseData.class,
                signAuth[1],
                new Response.Listener<GsonBaseData>() {
                    @Override
                    public void onResponse(GsonBaseData response) {
                        dismissProgressDialog();
                        if (response.getCode() == 1) {
                            final String pay_info = response.getContent();
                            // PayTask.pay blocks until the Alipay flow ends, so it runs on a new
                            // thread. The result string is handed to mHandler instead of touching
                            // views from that thread.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // 构造PayTask 对象
                                    PayTask alipay = new PayTask(SelectChargeTypeActivity.this);
                                    // 调用支付接口，获取支付结果
                                    String result = alipay.pay(pay_info);
                                    // msg.obj carries the raw result string, which mHandler parses
                                    // with PayResult.
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            MyApplication.getInstance().showToast(
                                    response.getMsg());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        showVolleyError(volleyError.getMessage());
                        dismissProgressDialog();
                    }
                });
        MyApplication.getInstance().getRequestQueue().add(aliPayRequest);
    }

    /**
     * 财付通支付
     */
    private void tenPay(String [] signAuth) {

        // Converts the amount to a whole number in hundredths and appends it as the amount query
        // parameter. Any fraction left after multiplying is truncated, not rounded.
        String moneyStr = moneyEdit.getText().toString().trim();
        // String concatenation of a double always yields a decimal point. For example, "12.5"
        // becomes 1250.0 and then "1250.0".
        String money = "" + (double)(Double.parseDouble(moneyStr) * 100);
        // Removes everything from the dot onward, so "1250.0" becomes "1250" and Integer.parseInt
        // can read it.
        if(money.indexOf(".") != -1) {
            money = money.replace(money.substring(money.indexOf("."), money.length()), "");
        }
        StringBuffer sb = new StringBuffer(String.format(
                Constants.WXPAY, order_id, signAuth[0]));
        sb.append("&amount=").append("" + Integer.parseInt(money));
        GsonRequest<GsonTenPayData> tenPayRequest = new GsonRequest<GsonTenPayData>(
                Request.Method.GET,
                sb.toString(),
                GsonTenPayData.class,
                signAuth[1],
                new Response.Listener<GsonTenPayData>() {
                    @Override
                    public void onResponse(GsonTenPayData response) {
                        dismissProgressDialog();
                        if (response.getCode() == 1) {
                            TenPayEntity pay_info = response.getContent();
                            // On code 1, the response content holds the prepared WeChat order
                            // fields used to build the payment request.
                            genPayReq(pay_info);
                        } else {
                            MyApplication.getInstance().showToast(
                                    response.getMsg());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        showVolleyError(volleyError.getMessage());
                        dismissProgressDialog();
                    }
                });
        MyApplication.getInstance().getRequestQueue().add(tenPayRequest);
    }

    /**
     *请求微信支付
     */
    private void genPayReq(TenPayEntity pay_info) {
        // Copies the server-signed order fields into a PayReq, then sends it through msgApi. The
        // payment result is not handled in this class.
        req = new PayReq();
        // Writes the app id into the static Constants.APP_ID, so any code reading that field
        // afterwards sees this order's app id.
        Constants.APP_ID = pay_info.getAppId();
        req.appId = pay_info.getAppId();
        req.partnerId = pay_info.getPartnerid();
        req.prepayId = pay_info.getPrepayid();
        req.packageValue = pay_info.getPackageValue();
        req.nonceStr = pay_info.getNoncestr();
        req.timeStamp = pay_info.getTimestamp();
        req.sign = pay_info.getSign();
        // The app id is registered on msgApi before sendReq, using the value from the same order.
        msgApi.registerApp(pay_info.getAppId());
        msgApi.sendReq(req);
    }

    /**
     * 获取余额
     */
    private void getBalance() {
        // Reached only from mHandler after an Alipay result of "9000". It reloads the account
        // balance from the server.
        String[] signAuth = MyApplication.getSignAuth();
        StringBuffer sb = new StringBuffer(String.format(
                Constants.GETBALANCE,
                MyApplication.userData.getAccount(), signAuth[0]));

        GsonRequest<GsonBaseData> balanceRequest = new GsonRequest<GsonBaseData>(
                Request.Method.GET,
                sb.toString(),
                GsonBaseData.class,
                signAuth[1],
                new Response.Listener<GsonBaseData>() {
                    @Override
                    public void onResponse(GsonBaseData response) {
                        if (response.getCode() == 1) {
                            // Stores the returned balance on the shared MyApplication.userData,
                            // which other screens can read.
                            MyApplication.userData.setBalance(response.getContent());
                        } else {
                            MyApplication.getInstance().showToast(
                                    response.getMsg());
                        }
                        dismissProgressDialog();
                        // The screen closes after any server reply, whether or not the code is 1.
                        // A network error leaves it open.
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The network error toast is shown only when the Volley error has a
                        // message; otherwise the failure is silent.
                        if (volleyError.getMessage() != null) {
                            MyApplication.getInstance().showToast(
                                    R.string.network_error);
                        }
                        dismissProgressDialog();
                    }
                });
        MyApplication.getInstance().getRequestQueue().add(balanceRequest);
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs on the UI
     * thread even though messages come from payThread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw string from PayTask.pay, and only its result status
                    // is used here.
                    PayResult payResult = new PayResult((String) msg.obj);

                    payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        getBalance();
                    } else {
                        // "8000" shows a toast that the result is still being confirmed. Every
                        // other status shows a failure toast, and neither case refreshes the
                        // balance.
                        if(TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(SelectChargeTypeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SelectChargeTypeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;
                }
                // Shows msg.obj as text inside the check result toast.
                case SDK_CHECK_FLAG: {
                    Toast.makeText(SelectChargeTypeActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the soft keyboard that may still be open from the amount field when the activity
        // is destroyed.
        hideSoftKeyboard();
    }
}
