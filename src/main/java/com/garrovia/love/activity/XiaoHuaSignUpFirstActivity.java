/*
 * First step of signing up for the contest, open only to a logged-in user; otherwise it hands off
 * to the app's auth handler and closes. A form takes a name, a phone number and a game that is
 * pre-filled from the gameData extra, and the next button is enabled only while the rules checkbox
 * is ticked. nextStep checks the box and the fields, then signUp POSTs the form. On success it
 * opens the second step with the returned id and closes itself. getGameData can instead fill
 * gameData with the first game the server lists, and it disables the button on failure.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.GameData;
import com.garrovia.love.model.GsonBaseData;
import com.garrovia.love.model.GsonGameList;
import com.garrovia.love.widget.MyTitleView;

import java.util.HashMap;
import java.util.Map;

public class XiaoHuaSignUpFirstActivity extends BaseActivity {
    private MyTitleView myTitleView;
    private EditText nickNameEdit, phonEdit, gameEdit;
    private TextView tv_rule;
    private Button nextStep;
    private CheckBox checkBox;
    private GameData gameData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiao_hua_signup_first);
        // userData is checked first because signUp's getParams reads the account and schoolId from
        // it.
        if (MyApplication.userData != null) {
            // gameData is null when the extra is absent; the game field then stays empty and
            // checkInput stops submission.
            gameData = (GameData) getIntent().getSerializableExtra("gameData");
            initView();
        } else {
            // Sends message 0 to the application's auth handler and finishes before any view is
            // set up.
            MyApplication.getInstance().authHandler.sendEmptyMessage(0);
            XiaoHuaSignUpFirstActivity.this.finish();
        }
    }

    private void initView() {
        myTitleView = (MyTitleView) findViewById(R.id.titleview);
        myTitleView.setTitle("报名信息");
        myTitleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XiaoHuaSignUpFirstActivity.this.finish();
            }
        });

        nickNameEdit = (EditText) findViewById(R.id.name_eidt);
        phonEdit = (EditText) findViewById(R.id.phone_edit);
        gameEdit = (EditText) findViewById(R.id.game_id_edit);
        if (gameData != null) {
            // The field shows only the name; the id that is sent is read from gameData when the
            // request is built.
            gameEdit.setText(gameData.getName());
        }

        nextStep = (Button) findViewById(R.id.next_setp);
        tv_rule = (TextView) findViewById(R.id.tv_rule);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        // Keeps the next button's enabled state matching the checkbox from the first toggle on.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                nextStep.setEnabled(isChecked);
            }
        });
        tv_rule = (TextView) findViewById(R.id.tv_rule);
        tv_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(XiaoHuaSignUpFirstActivity.this, AdActivity.class);
                // Opens AdActivity with type "rule" to show the rules text.
                intent.putExtra("type", "rule");
                startActivity(intent);
            }
        });
    }

    /**
     * Public with one View parameter, the form Android needs for an XML onClick attribute; nothing
     * in this class registers it in code.
     */
    public void nextStep(View view) {
        // The checkbox is checked here too, whatever the button's state.
        if (!checkBox.isChecked()) {
            MyApplication.getInstance().showToast("请先同意规则");
            checkBox.requestFocus();
            return;
        }
        if (checkInput()) {
            signUp();
        }
    }

    private boolean checkInput() {
        // Fields are checked in order, stopping at the first empty one, which gets the error and
        // the focus; true is returned only when all three are non-empty. The phone is checked for
        // presence, not format.
        boolean valid = false;
        if (TextUtils.isEmpty(nickNameEdit.getText())) {
            nickNameEdit.setError("请输入昵称");
            nickNameEdit.requestFocus();
        } else if (TextUtils.isEmpty(phonEdit.getText())) {
            phonEdit.setError("请输入手机号");
            phonEdit.requestFocus();
        } else if (TextUtils.isEmpty(gameEdit.getText())) {
            gameEdit.setError("请选择比赛");
            gameEdit.requestFocus();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * POSTs the form, with signAuth[0] as the sin query value and signAuth[1] passed to the
     * request. getParams reads gameData.getId(), so gameData must be set by then.
     */
    private void signUp() {
        showProgressDialog();
        String[] signAuth = MyApplication.getInstance().getSignAuth();
        GsonRequest<GsonBaseData> gsonRequest = new GsonRequest<GsonBaseData>(Request.Method.POST,
                String.format(Constants.BEAUTYSIGNUP, signAuth[0]), GsonBaseData.class, signAuth[1],
                new Response.Listener<GsonBaseData>() {
                    @Override
                    public void onResponse(GsonBaseData baseData) {
                        // The dialog is dismissed before either outcome is handled.
                        dismissProgressDialog();
                        if (baseData.getCode() == 1) {
                            Intent intent = new Intent(XiaoHuaSignUpFirstActivity.this, XiaoHuaSignUpSecondActivity.class);
                            intent.putExtra("isEdit", false);
                            // The response's content becomes beautyId for the second step, and
                            // isEdit false marks a new sign-up.
                            intent.putExtra("beautyId", baseData.getContent());
                            startActivity(intent);
                            // Finishing means that going back from the second step does not return
                            // to this form.
                            XiaoHuaSignUpFirstActivity.this.finish();
                        } else {
                            MyApplication.getInstance().showToast(baseData.getMsg());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();
                XiaoHuaSignUpFirstActivity.this.showVolleyError(volleyError.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // Volley calls getParams while building the body, after signUp has returned, so
                // the field texts are read at that moment.
                map.put("account", MyApplication.userData.getAccount());
                map.put("realName", nickNameEdit.getText().toString());
                map.put("phone", phonEdit.getText().toString());
                map.put("schoolId", "" + MyApplication.userData.getSchoolId());
                map.put("gameId", gameData.getId());
                map.put("sex", "1");
                return map;
            }
        };
        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

    private void getGameData() {
        showProgressDialog("正在获取比赛信息");
        String[] signAuth = MyApplication.getInstance().getSignAuth();
        GsonRequest<GsonGameList> gsonRequest = new GsonRequest<GsonGameList>(Request.Method.GET,
                String.format(Constants.BEAUTYGAMEENABLED, signAuth[0]), GsonGameList.class, signAuth[1],
                new Response.Listener<GsonGameList>() {
                    @Override
                    public void onResponse(GsonGameList baseData) {
                        dismissProgressDialog();
                        if (baseData.getCode() == 1) {
                            if (baseData.getContent().size() > 0) {
                                // Only the first game in the list is used.
                                gameData = baseData.getContent().get(0);
                                gameEdit.setText(gameData.getName());
                            } else {
                                MyApplication.getInstance().showToast("获取比赛信息失败");
                                // The next button is disabled here, after an error code, or on a
                                // network error, when no game could be set.
                                nextStep.setEnabled(false);
                            }
                        } else {
                            MyApplication.getInstance().showToast(baseData.getMsg());
                            nextStep.setEnabled(false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();
                XiaoHuaSignUpFirstActivity.this.showVolleyError(volleyError.getMessage());
                nextStep.setEnabled(false);
            }
        });
        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard as the screen is destroyed.
        hideSoftKeyboard();
    }
}
