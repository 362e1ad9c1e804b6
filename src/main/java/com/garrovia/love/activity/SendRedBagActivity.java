/*
 * Shows the screen where the user enters a red-packet amount and a remark, then hands both to
 * SureSendRedBagActivity. A text watcher cleans up the amount as it is typed and mirrors it into
 * the confirmation label. onCreate reads the "flag" extra to pick the title and show the
 * add-friend tip, then asks the server for the current balance. next() runs verify() and passes
 * money, remark, "to" and "flag" on to the confirm screen. The static instance field is set in
 * onCreate and cleared in onDestroy, so other code can reach this screen while it is open.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.GsonBaseData;
import com.garrovia.love.widget.MyTitleView;

public class SendRedBagActivity extends BaseActivity {

    private MyTitleView myTitleView;
    private EditText moneyEdit;
    private EditText remarkEdit;
    private TextView sureMoney;
    private TextView tv_addfriend_tip;
    /**
     * Holds the most recently created instance and is set to null when any instance is destroyed.
     */
    public static SendRedBagActivity sendRedBagIntance;
    private TextView tv_banlance;
    /**
     * Balance parsed from the last successful getBalance response; stays 0 until one arrives or if
     * the content is empty.
     */
    private double mBanlance = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_bag);
        sendRedBagIntance = this;
        myTitleView = (MyTitleView) findViewById(R.id.register_title);
        myTitleView.setLeftImageRes(R.drawable.icon_back);
        myTitleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        myTitleView.setRightVisibility(View.GONE);
        moneyEdit = (EditText) findViewById(R.id.input_money);
        moneyEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Colour and left alignment are reset on every edit, before the input is checked.
                moneyEdit.setTextColor(getResourcesColor(R.color.black));
                moneyEdit.setGravity(Gravity.CENTER_VERTICAL
                        | Gravity.LEFT);
                // 删除“.”后面超过2位后的数据
                if (s.toString().contains(".")) {
                    // Counts the digits after the dot. For "12.345" that is 6 - 1 - 2 = 3, which
                    // is more than 2, so the text is cut at indexOf + 3 = 5, giving "12.34", and
                    // the cursor moves to the end. setText fires this watcher again with the
                    // shorter text.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        moneyEdit.setText(s);
                        moneyEdit.setSelection(s.length());
                    }
                }
                // 如果"."在起始位置,则起始位置自动补0
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    moneyEdit.setText(s);
                    moneyEdit.setSelection(2);
                }

                // 如果起始位置为0,且第二位跟的不是".",则无法后续输入
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    // A leading zero followed by anything but a dot, such as "05", is cut back to
                    // "0". The early return skips the label update here, but setText fires the
                    // watcher again with "0", and that pass updates the label.
                    if (!s.toString().substring(1, 2).equals(".")) {
                        moneyEdit.setText(s.subSequence(0, 1));
                        moneyEdit.setSelection(1);
                        return;
                    }
                }
                // Reads the EditText rather than s, so the label shows the text as it stands after
                // any trimming above; an empty field shows 0.00.
                if (moneyEdit.getText().toString().trim().equals("")) {
                    sureMoney.setText(String.format(
                            getResourcesString(R.string.money_type), "0.00"));
                } else {
                    sureMoney.setText(String.format(
                            getResourcesString(R.string.money_type), moneyEdit
                                    .getText().toString().trim()));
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
        remarkEdit = (EditText) findViewById(R.id.remark);
        sureMoney = (TextView) findViewById(R.id.sure_money);
        tv_addfriend_tip = (TextView) findViewById(R.id.tv_addfriend_tip);
        // A "flag" of "1" means the add-friend flow: both right-hand title items are hidden and
        // the tip is shown. Any other value gets the plain title and no tip.
        if (getIntent().getStringExtra("flag").equals("1")) {
            myTitleView.setTitle("加好友-发红包");
            myTitleView.setRightTextVisibility(View.GONE);
            myTitleView.setRightVisibility(View.GONE);
            tv_addfriend_tip.setVisibility(View.VISIBLE);
        } else {
            myTitleView.setTitle("发红包");
            tv_addfriend_tip.setVisibility(View.GONE);
        }
        tv_banlance = (TextView) findViewById(R.id.tv_banlance);
        // Called after tv_banlance is bound, because the response writes into it.
        getBalance();
    }

    /**
     * Does nothing beyond the toasts from verify() when the amount is rejected. The amount is sent
     * as the trimmed text, not as a parsed number.
     */
    public void next(View view) {
        if (verify()) {
            Intent intent = new Intent(this, SureSendRedBagActivity.class);
            intent.putExtra("money", moneyEdit.getText().toString().trim());
            String remark = remarkEdit.getText().toString().trim();
            // trim() never returns null, so in practice this tests for a blank remark and replaces
            // it with a default greeting.
            if (remark == null || remark.equals("")) {
                remark = "你好，交个朋友吧";
            }
            intent.putExtra("remark", remark);
            intent.putExtra("to", getIntent().getStringExtra("to"));
            intent.putExtra("flag", getIntent().getStringExtra("flag"));
            startActivity(intent);
        }
    }

    /**
     * Checks run in order: empty text, zero, then less than 1. "0." and "0.00" both parse to 0 and
     * get the zero message, "0.50" gets the minimum message, and "1" returns true.
     */
    private boolean verify() {
        if (TextUtils.isEmpty(moneyEdit.getText().toString().trim())) {
            MyApplication.getInstance().showToast("请输金额");
        } else {
            String moneyStr = moneyEdit.getText().toString().trim();
            if (Double.parseDouble(moneyStr) == 0) {
                MyApplication.getInstance().showToast("金额不能为0");
            } else if (Double.parseDouble(moneyStr) < 1) {
                MyApplication.getInstance().showToast("红包金额不能小于1元");
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared here so the static reference does not outlive the screen.
        sendRedBagIntance = null;
        hideSoftKeyboard();
    }

    /**
     * signAuth[0] goes into the URL with the account, and signAuth[1] goes to GsonRequest. A code
     * of 1 with non-empty content updates the shared userData balance, the label and mBanlance.
     * Any other code shows the server message.
     */
    private void getBalance() {
        String[] signAuth = MyApplication.getInstance().getSignAuth();
        StringBuffer sb = new StringBuffer(String.format(
                Constants.GETBALANCE,
                MyApplication.userData.getAccount(), signAuth[0]));
        GsonRequest<GsonBaseData> gosnUserDataListGsonRequest = new GsonRequest<GsonBaseData>(
                Request.Method.GET, sb.toString(),
                GsonBaseData.class, signAuth[1],
                new Response.Listener<GsonBaseData>() {
                    @Override
                    public void onResponse(GsonBaseData gosnUserDataList) {
                        if (gosnUserDataList.getCode() == 1) {
                            // Empty content leaves the label and mBanlance as they were.
                            if (!gosnUserDataList.getContent().equals("")) {
                                MyApplication.userData.setBalance(gosnUserDataList.getContent());
                                tv_banlance.setText("您当前余额为"
                                        + MyApplication.userData.getBalance());
                                mBanlance = Double.parseDouble(MyApplication.userData.getBalance());
                            }
                        } else {
                            MyApplication.getInstance().showToast(
                                    gosnUserDataList.getMsg());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors with no message show no toast.
                if (volleyError.getMessage() != null) {
                    MyApplication.getInstance().showToast(
                            R.string.network_error);

                }
            }
        });
        // The request runs asynchronously, and Volley delivers both callbacks on the main thread,
        // so they can touch views directly.
        MyApplication.getInstance().getRequestQueue().add(
                gosnUserDataListGsonRequest);
    }
}
