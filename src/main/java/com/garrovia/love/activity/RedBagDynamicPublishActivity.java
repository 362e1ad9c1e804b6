/*
 * Screen for publishing a red-packet post to a channel: the user enters a total amount, a number
 * of shares, an optional remark, a target sex and an optional picture, and the form is posted to
 * the server. The wallet balance is fetched on every resume and kept in mBanlance, and the send
 * button compares it with the typed amount before anything is posted. The picture goes through
 * three steps in order: SelectPhotoActivity returns a path, the system crop screen writes a
 * 500x500 PNG to a fixed file, and that file is uploaded. The upload returns its result through
 * uploadImagesHandler into mImages, which the publish request then sends. A successful publish or
 * the back key ends the screen with result code IS_PUBLISH.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.http.CommonHttp;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.BaseData;
import com.garrovia.love.model.GsonBaseData;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.widget.MyTitleView;
import com.garrovia.love.widget.RoundCornerImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RedBagDynamicPublishActivity extends BaseActivity {

    public static final int RESULT_PHOTO_REQUEST_CODE = 2;
    private static final String TAG = "RedBagDynamic";
    public static final int IS_PUBLISH = 3;
    public static final int REQUEST_CODE_CHANGE_SEX = 3;
    public static final int REQUEST_IMAGE = 110;
    private MyTitleView titleView;
    private TextView tv_money;
    private EditText et_money;
    /**
     * Last balance reported by the server; it stays 0 until the first balance response, so before
     * then any amount fails the balance check in verify().
     */
    private double mBanlance = 0;
    /**
     * Total amount parsed from et_money by its text watcher and focus listener; the publish
     * request and both checks in verify() use this value rather than re-reading the field.
     */
    private double mRedBag;
    private EditText et_num;
    private EditText et_remark;
    private RelativeLayout ll_sex;
    private TextView tv_sex;
    /**
     * Defaults to the same "all" label that initView shows in tv_sex, so submitDynamic maps it to
     * sex "0" unless another choice comes back from SelectInfoActivity.
     */
    private String mSex = "全部";
    /**
     * Set by uploadImagesHandler to the upload result; while null the request sends an empty
     * "images" value.
     */
    private String mImages = null;
    private MyImageLoader myImageLoader;
    /**
     * Channel id from the launching intent, formatted into the publish URL.
     */
    private String channelId;
    private TextView tv_hint;
    private RelativeLayout ll_pic;
    private RoundCornerImageView rci_pic;
    private String categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redbag_publish);
        myImageLoader = new MyImageLoader(R.drawable.icon_add_photo_1);
        channelId = getIntent().getStringExtra("channelId");
        initView();
        tv_money.setText("0.00");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Balance is reloaded on every resume, not just in onCreate, so a top-up done in
        // SelectChargeTypeActivity shows up and passes verify() when the user comes back.
        initData();
    }

    private void initView() {
        titleView = (MyTitleView) findViewById(R.id.titleview);
        // 设置标题左边按钮可见，可设置背景，点击事件
        titleView.setLeftVisibility(View.VISIBLE);
        titleView.setLeftImageRes(R.drawable.icon_back);
        titleView.setRelativeLayoutBg(getResourcesColor(R.color.color_redbag));

        // Plain finish without setResult, unlike the back key, which goes through backControl.
        titleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                finish();
            }
        });

        // 设置标题右边按钮可见，设置标题，点击事件
        titleView.setTitle("发红包");
        titleView.setRightTextVisibility(View.VISIBLE);
        titleView.setRightTitle("发送");
        titleView.setRightTitleColor(getResourcesColor(R.color.white));

        titleView.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is posted unless every check in verify() passes.
                if (verify())
                    submitDynamic();
            }
        });

        tv_money = (TextView) findViewById(R.id.tv_money);
        et_money = (EditText) findViewById(R.id.et_money);
        et_money.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Limits the amount to two decimal places. Example: typing "12.345" gives
                // indexOf(".") = 2 and 6 - 1 - 2 = 3 > 2, so the text is cut to "12.34". Calling
                // setText here fires this watcher again for the shorter text.
                et_money.setTextColor(getResourcesColor(R.color.black));
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString()
                                .subSequence(
                                        0,
                                        s.toString().indexOf(".")
                                                + 3);
                        et_money.setText(s);
                        et_money.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    et_money.setText(s);
                    et_money.setSelection(2);
                }

                // Blocks leading zeros: "05" has a second char that is not ".", so the field is
                // reset to "0" and the method returns early, leaving tv_money and mRedBag
                // unchanged. "0.5" passes.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        et_money.setText(s.subSequence(0, 1));
                        et_money.setSelection(1);
                        return;
                    }
                }
               // Mirrors the cleaned text into the display and reparses mRedBag; an empty field
               // keeps the previous mRedBag.
               tv_money.setText(et_money.getText().toString().trim());
               if(!et_money.getText().toString().trim().equals("")){
                   mRedBag=Double.parseDouble(et_money.getText().toString().trim());
               }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Reparses the amount when the field loses focus, the same way the watcher does.
        et_money.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if(!et_money.getText().toString().trim().equals("")){
                        mRedBag=Double.parseDouble(et_money.getText().toString().trim());
                    }
                }
            }
        });
        et_num = (EditText) findViewById(R.id.et_num);
        et_remark = (EditText) findViewById(R.id.et_remark);
        ll_sex = (RelativeLayout) findViewById(R.id.ll_sex);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        ll_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RedBagDynamicPublishActivity.this,
                        SelectInfoActivity.class);
                // Asks the picker for the sex list with an "all" option; the choice comes back in
                // onActivityResult under REQUEST_CODE_CHANGE_SEX.
                intent.putExtra("type", 2);
                intent.putExtra("hasAllSex", true);
                startActivityForResult(intent, REQUEST_CODE_CHANGE_SEX);
            }
        });
        tv_hint= (TextView) findViewById(R.id.tv_hint);
        tv_sex.setText("全部");
        ll_pic = (RelativeLayout) findViewById(R.id.ll_pic);
        ll_pic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        rci_pic = (RoundCornerImageView) findViewById(R.id.rci_pic);

    }

    private void showDialog() {
        // Opens the photo picker for a single image (maxSize 1, nowSize 0); its result arrives
        // under REQUEST_IMAGE and starts the crop step.
        Intent intent = new Intent(this, SelectPhotoActivity.class);
        intent.putExtra("isHeadImg", false);
        intent.putExtra("isNight", true);
        intent.putExtra("isMulitSeleted", true);
        intent.putExtra("maxSize", 1);
        intent.putExtra("nowSize", 0);
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    private void initData() {
        getBalance();
    }

    private void submitDynamic() {
        showProgressDialog();
        String[] signAuth = MyApplication.getSignAuth();
        // Posts the form to the channel URL built from channelId and the first sign value; the
        // second sign value goes to the request constructor. Code 1 means success and closes the
        // screen through backControl; any other code shows the server message.
        GsonRequest<BaseData> gsonRequest = new GsonRequest<BaseData>(Request.Method.POST, String.format(Constants.SENDONECHANNEL, channelId, signAuth[0]), BaseData.class, signAuth[1], new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData baseData) {
                dismissProgressDialog();
                if (baseData.getCode() == 1) {
                    MyApplication.getInstance().showToast("发布成功");
                    backControl();
                } else {
                    MyApplication.getInstance().showToast(baseData.getMsg() + "");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();
                showVolleyError(volleyError.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("userAccount", MyApplication.userData.getAccount());
                map.put("images", mImages == null ? "" : mImages);
                // An empty remark is replaced by a fixed default text.
                map.put("content", et_remark.getText().toString().trim().equals("") ? "请叫我钻石隔壁王老五" : et_remark.getText().toString().trim());
                map.put("voice", "");
                map.put("voiceDuration", "0");
                map.put("msg", "请叫我钻石隔壁王老五");
                // Sends mRedBag as a double string, for example 5.0 for an input of "5".
                map.put("amount",mRedBag+"");
                map.put("part", et_num.getText().toString().trim());
                String sex;
                // Maps the label from SelectInfoActivity to the server code: "男" is 1, "女" is 2,
                // and anything else, including the default "all" label, is 0.
                if (mSex.equals("男")) {
                    sex = "1";
                } else if (mSex.equals("女")) {
                    sex = "2";
                } else {
                    sex = "0";
                }
                map.put("sex", sex);
                map.put("groupId", "0");
                return map;
            }
        };
        MyApplication.getInstance().getRequestQueue().add(gsonRequest);

    }

    /**
     * 获取余额
     */
    private void getBalance() {
        String[] signAuth = MyApplication.getSignAuth();
        StringBuffer sb = new StringBuffer(String.format(Constants.GETBALANCE, MyApplication.userData.getAccount(), signAuth[0]));
        GsonRequest<GsonBaseData> gosnUserDataListGsonRequest = new GsonRequest<GsonBaseData>(Request.Method.GET, sb.toString(), GsonBaseData.class, signAuth[1], new Response.Listener<GsonBaseData>() {
            @Override
            public void onResponse(GsonBaseData gosnUserDataList) {
                // On code 1 with non-empty content, the content string is stored as the app-wide
                // balance, shown in tv_hint and parsed into mBanlance; empty content leaves all
                // three unchanged.
                if (gosnUserDataList.getCode() == 1) {
                    if (!gosnUserDataList.getContent().equals("")) {
                        MyApplication.userData.setBalance(gosnUserDataList.getContent());
                        tv_hint.setText(gosnUserDataList.getContent());
                        mBanlance=Double.parseDouble(gosnUserDataList.getContent());
                    }
                } else {
                    MyApplication.getInstance().showToast(gosnUserDataList.getMsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The network-error toast appears only when the error has a message.
                if (volleyError.getMessage() != null) {
                    MyApplication.getInstance().showToast(R.string.network_error);
                }
            }
        });
        MyApplication.getInstance().getRequestQueue().add(gosnUserDataListGsonRequest);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: amount present, amount at least
     * 1, amount within balance, share count present, count at least 1, then at least one cent per
     * share. Because of this order judgeRedNum never sees a count below 1.
     */
    private boolean verify() {
        if (TextUtils.isEmpty(et_money.getText().toString().trim())) {
            MyApplication.getInstance().showToast("请输入金额");
            return false;
        }
        if (Double.parseDouble(et_money.getText().toString().trim()) < 1) {
            MyApplication.getInstance().showToast("红包金额最低为1元");
            return false;
        }
        // A balance shortfall opens a dialog instead of a toast; the dialog gets `handler`, which
        // opens the charge screen.
        if (mRedBag > mBanlance) {
            MyApplication.getInstance().showDialog(RedBagDynamicPublishActivity.this,
                    "提示", "您的余额不足，是否进行充值？", handler);
            return false;
        }
        if (TextUtils.isEmpty(et_num.getText().toString().trim())) {
            MyApplication.getInstance().showToast("请输入份数");
            return false;
        }
        if (Integer.parseInt(et_num.getText().toString().trim()) < 1) {
            MyApplication.getInstance().showToast("份数不能小于1");
            return false;
        }
        if (!judgeRedNum()) {
            MyApplication.getInstance().showToast("人均不能少于1分");
            return false;
        }
        return true;
    }

    /**
     * Converts the amount to cents and divides by the share count. Example: 1.00 over 200 shares
     * gives 100 / 200 = 0.5, below 1, so it fails; 1.00 over 100 shares gives exactly 1 and
     * passes.
     */
    private boolean judgeRedNum() {
        int num = Integer.parseInt(et_num.getText().toString().trim());
        if ((mRedBag * 100) / num < 1)
            return false;
        return true;
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent(RedBagDynamicPublishActivity.this,
                    SelectChargeTypeActivity.class);
            startActivity(intent);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Consumes the back key so the screen always closes through backControl with result
        // IS_PUBLISH.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backControl();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    private void backControl() {
        Intent intent = getIntent();
        // Returns the launching intent as the result data along with code IS_PUBLISH.
        setResult(IS_PUBLISH, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent intent) {
        // Cancelled results are skipped, but the super call below still runs for every result.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case RESULT_PHOTO_REQUEST_CODE:
                    // The crop result is read from the fixed output file, not from this intent;
                    // the intent only needs to be non-null.
                    if (intent != null)
                        getImageToView(intent);
                    break;
                case REQUEST_CODE_CHANGE_SEX:
                    // The sex choice is applied only when the picker returns result code
                    // REQUEST_CODE_CHANGE_SEX.
                    if (resultCode == REQUEST_CODE_CHANGE_SEX) {
                        mSex = intent.getStringExtra("sex");
                        tv_sex.setText(mSex);
                        tv_sex.setTextColor(getResourcesColor(R.color.black));
                        tv_sex.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    }
                    break;
                case REQUEST_IMAGE:
                    try {
                        ArrayList<String> imgs = intent
                                .getStringArrayListExtra("data");
                        // Only the first returned path is used; the picker was opened with maxSize
                        // 1.
                        File tempFile = new File(imgs.get(0));
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError oe) {
                        System.gc();
                        MyApplication.getInstance().showToast("上传图片太大了");
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    public void startPhotoZoom(Uri uri) {
        // Asks the system crop screen for a square 1:1 crop scaled to 500x500. It writes a PNG to
        // the fixed file that getImageToView reads, and return-data is false, so no bitmap comes
        // back in the intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 是否可裁剪
        intent.putExtra("crop", "true");
        // 裁剪宽高比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后的图片宽高大小
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("output",
                Uri.fromFile(new File("/mnt/sdcard/love_temp.png")));
        intent.putExtra("outputFormat", "PNG"); // 返回格式
        // 是否将数据保留在Bitmap中返回
        intent.putExtra("return-data", false);
        startActivityForResult(intent, RESULT_PHOTO_REQUEST_CODE);
    }

    Handler uploadImagesHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs when the upload finishes: it closes the progress dialog opened in
            // getImageToView, keeps the returned image string for the publish request and shows a
            // thumbnail.
            dismissProgressDialog();
            mImages = (String) msg.obj;
            myImageLoader.displayImageThump(mImages, rci_pic);
        }
    };

    /**
     * 上传裁剪后的图片
     */
    private void getImageToView(Intent data) {
        String url = "/mnt/sdcard/love_temp.png";
        // If the crop file cannot be decoded, nothing is uploaded and mImages keeps its previous
        // value.
        Bitmap photo = BitmapFactory.decodeFile(url);
        if (photo != null) {// 图片不为空
            showProgressDialog();
            // Uploads the decoded bitmap with type 3; the result is delivered to
            // uploadImagesHandler.
            CommonHttp.uploadImages(photo, 3, uploadImagesHandler);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideSoftKeyboard();
    }
}
