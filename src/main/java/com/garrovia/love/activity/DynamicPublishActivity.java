/*
 * Screen for composing and publishing a post made of text, emoji and up to nine images. Picked
 * images are uploaded one by one through uploadImagesHandler. Their URLs build up in urlLoaclList,
 * which is copied into imageUrlList once the last upload arrives. imageUrlList feeds both the grid
 * and the comma-joined "images" form field. Publishing first passes verify(), then POSTs the form;
 * on success, and also on the back key, the screen returns result code IS_PUBLISH and finishes.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.adapter.DynamicImageAdaper;
import com.garrovia.love.adapter.ExpressionAdapter;
import com.garrovia.love.adapter.ExpressionPagerAdapter;
import com.garrovia.love.http.CommonHttp;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.BaseData;
import com.garrovia.love.model.GalleryData;
import com.garrovia.love.tools.DensityUtil;
import com.garrovia.love.utils.SmileUtils;
import com.garrovia.love.widget.ExpandGridView;
import com.garrovia.love.widget.GridViewInScrollView;
import com.garrovia.love.widget.MyTitleView;
import com.garrovia.love.widget.PasteEditText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动态模块  生成动态
 */
public class DynamicPublishActivity extends BaseActivity {
    private MyTitleView titleView;

    /**
     * 动态内容
     */
    private PasteEditText mEditTextContent;
    /**
     * 表情图标
     */
    private ImageView iv_emoticons_normal;
    /**
     * 表情布局
     */
    private LinearLayout emojiIconContainer;
    /**
     * 表情东布局
     */
    private ViewPager expressionViewpager;
    /**
     * 动态条目父布局
     */
    private LinearLayout dynamicContainer;

    /**
     * 输入法管理对象
     */
    private InputMethodManager manager;

    /**
     * 动态图片容器
     */
    private GridViewInScrollView dynamicImgGridView;

    /**
     * Grid adapter; cell width is computed once in initView from the screen width.
     */
    private DynamicImageAdaper userDynamicAdaper;

    /**
     * Rebuilt from scratch on every getParams call, so values from an earlier request never carry
     * over.
     */
    private String mImages;
    /**
     * 图片地址集合
     */
    private List<GalleryData> imageUrlList = new ArrayList<>();
    /**
     * 上传图片地址集合
     */
    private List<GalleryData> urlLoaclList = new ArrayList<>();
    /**
     * Master list of uploaded image URLs; imageUrlList is always rebuilt as a copy of it after an
     * upload batch or a deletion.
     */
    public static final int TO_SELECT_PHOTO = 1024;
    /**
     * Request code for SelectPhotoActivity, matched in onActivityResult.
     */
    public static final int REQUEST_IMAGE = 0x6e;

    /**
     * Emoji names "ee_1" to "ee_35", split across the two pager pages.
     */
    private List<String> reslist;
    /**
     * True while the emoji panel is shown; changeEmojiMode picks the icon from it, so the two must
     * be updated together.
     */
    private boolean isEmoji;
    /**
     * Result code sent to the caller by backControl, whether or not a post was actually published.
     */
    public static final int IS_PUBLISH = 3;
    /**
     * Null if the launching intent has no "categoryId" extra; it is sent as is in the form.
     */
    private String categoryId;

    /**
     * 图片上传的总数和当前上传所在的下标
     */
    private int uploadCount = 0;
    /**
     * Number of images in the current batch; the handler refreshes the gallery when uploadCount
     * reaches uploadTotal - 1.
     */
    private int uploadTotal = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_publish);
        categoryId = getIntent().getStringExtra("categoryId");
        initView();
    }


    private void initView() {
        dynamicContainer = (LinearLayout) findViewById(R.id.dynamic_layout);

        titleView = (MyTitleView) findViewById(R.id.titleview);
        titleView.setLeftVisibility(View.VISIBLE);
        titleView.setLeftImageRes(R.drawable.icon_back);
        titleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setTitle("动态");
        //发布
        titleView.setRightTextVisibility(View.VISIBLE);
        titleView.setRightTitle("发布");
        titleView.setRightTitleColor(getResourcesColor(R.color.customer_pink));
        titleView.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verify()) {
                    submitDynamic();
                }
            }
        });

        emojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
        expressionViewpager = (ViewPager) findViewById(R.id.vPager);
        iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
        mEditTextContent = (PasteEditText) findViewById(R.id.dynamic_content);

        emojiIconContainer.setVisibility(View.GONE);
        iv_emoticons_normal.setVisibility(View.VISIBLE);

        // Touching the text field closes the emoji panel. Returning false lets the field still
        // handle the touch normally (focus, cursor, keyboard).
        mEditTextContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emojiIconContainer.setVisibility(View.GONE);
                isEmoji = false;
                changeEmojiMode();
                return false;
            }
        });
        // Toggles the panel; the keyboard is hidden only when opening it, so the two don't
        // overlap.
        iv_emoticons_normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEmoji) {
                    emojiIconContainer.setVisibility(View.GONE);
                    isEmoji = false;

                } else {
                    emojiIconContainer.setVisibility(View.VISIBLE);
                    hideSoftKeyboard();
                    isEmoji = true;
                }
                changeEmojiMode();
            }
        });
        dynamicImgGridView = (GridViewInScrollView) findViewById(R.id.dynamic_gallary);


        // Each grid cell is a third of the screen width less dip2px(10); on a 1080 px wide screen
        // that is 360 minus the converted margin.
        int windowWidth = DensityUtil.decodeDisplayMetrics(this)[0];

        userDynamicAdaper = new DynamicImageAdaper(this, windowWidth / 3 - DensityUtil.dip2px(10),true);
        dynamicImgGridView.setAdapter(userDynamicAdaper);
        // urlLoaclList is still empty here, so the grid starts with no images.
        imageUrlList.clear();
        imageUrlList.addAll(urlLoaclList);
        showPicGalarry(imageUrlList);
        // Tapping any grid cell removes that image at once, with no confirmation.
        dynamicImgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                delGallery(imageUrlList.get(position));
            }
        });
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // 35 names give page one ee_1–ee_20 and page two ee_21–ee_35; each page also gets a delete
        // key.
        reslist = getExpressionRes(35);

        List<View> views = new ArrayList<View>();
        View gv1 = getGridChildView(1);
        View gv2 = getGridChildView(2);
        views.add(gv1);
        views.add(gv2);
        expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
    }

    private void changeEmojiMode() {
        if (isEmoji) {
            iv_emoticons_normal.setImageResource(R.drawable.icon_face_2);
        } else {
            iv_emoticons_normal.setImageResource(R.drawable.icon_face_1);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideSoftKeyboard();
    }

    /**
     * 发布动态接口
     */
    private void submitDynamic() {
        showProgressDialog();
        String[] auth = MyApplication.getSignAuth();
        // The URL is filled with the account and auth[0], and auth[1] is passed to GsonRequest. A
        // response code of 1 counts as success; any other code shows the server message.
        final GsonRequest<BaseData> request = new GsonRequest<BaseData>(Request.Method.POST, String.format(Constants.DYNAMICADD, MyApplication.userData.getAccount(), auth[0]), BaseData.class, auth[1], new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData response) {
                dismissProgressDialog();
                if (response.getCode() == 1) {
                    MyApplication.getInstance().showToast("发布成功");
                    backControl();
                } else {
                    MyApplication.getInstance().showToast(response.getMsg() + "");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                showVolleyError(error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("categoryId", categoryId);
                params.put("content", mEditTextContent.getText().toString());

                // Joins URLs with commas and skips "add" entries. [a, add, b] gives "a,b", because
                // the comma is added only when more entries follow. [a, add] first gives "a,", and
                // the trailing comma is trimmed below to leave "a".
                mImages = "";
                for (int i = 0; i < imageUrlList.size(); i++) {
                    String img = imageUrlList.get(i).getUrl();
                    if (img.equals("add")) continue;
                    mImages = mImages + img;
                    if (i < imageUrlList.size() - 1)
                        mImages = mImages + ",";
                }
                if (mImages.lastIndexOf(",") != -1 && mImages.lastIndexOf(",") == mImages.length() - 1) {
                    mImages = mImages.substring(0, mImages.length() - 1);
                }
                params.put("images", mImages);

                // Each post gets a background value from randromColor, chosen again on every
                // request.
                params.put("background", MyApplication.getInstance().randromColor());

                return params;
            }
        };
        MyApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * 校验数据
     *
     * @return
     */
    private boolean verify() {
        String dynamicContentStr = mEditTextContent.getText().toString();
        // Both checks are the same test. Validation fails only when there are no images and the
        // text is blank or whitespace.
        if (imageUrlList.isEmpty() || imageUrlList.size() == 0) {
            if (dynamicContentStr == null || dynamicContentStr.trim().equals("")) {
                MyApplication.getInstance().showToast("图片不能为空");
                return false;
            }
        }

        return true;
    }


    /**
     * Opens the multi-select picker with a limit of 9 and passes the current count, so the picker
     * can work out how many more are allowed.
     */
    private void showDialog() {
        Intent intent = new Intent(this, SelectPhotoActivity.class);
        intent.putExtra("isHeadImg", false);
        intent.putExtra("isNight", true);
        intent.putExtra("isMulitSeleted", true);
        intent.putExtra("maxSize", 9);
        int nowSize = imageUrlList.size();
        intent.putExtra("nowSize", nowSize);
        startActivityForResult(intent, REQUEST_IMAGE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than cancel is treated as a selection. A null intent or a missing
        // "data" list throws inside the try and is caught, and then no upload starts.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case REQUEST_IMAGE:

                    try {
                        final ArrayList<String> imgs = data.getStringArrayListExtra("data");
                        // Resets the counters so the handler can tell when this batch is done. New
                        // URLs are appended to the earlier ones in urlLoaclList.
                        uploadCount = 0;
                        uploadTotal = imgs.size();
                        showProgressDialog();
                        CommonHttp.uploadImages(imgs, 2, uploadImagesHandler);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError error) {
                        System.gc();
                        MyApplication.getInstance().showToast("上传图片太大了");
                    }
                    break;
            }

        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Treats each message's obj as one uploaded URL. With uploadTotal 3, messages arrive while
     * uploadCount is 0, 1 and 2; only the third refreshes the grid and dismisses the progress
     * dialog. With zero selected images the dialog is never dismissed here.
     */
    Handler uploadImagesHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String imageUrl = (String) msg.obj;
            GalleryData item = new GalleryData();
            item.setUrl(imageUrl);
            urlLoaclList.add(item);
            if (uploadCount == (uploadTotal - 1)) {
                dismissProgressDialog();
                imageUrlList.clear();
                imageUrlList.addAll(urlLoaclList);
                showPicGalarry(imageUrlList);
            }
            uploadCount++;
        }
    };


    /**
     * Replaces the adapter's whole data set with the given list.
     */
    private void showPicGalarry(List<GalleryData> imgList) {
        userDynamicAdaper.getData().clear();
        userDynamicAdaper.addAll(imgList);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Back always goes through backControl, so the caller receives IS_PUBLISH even when
        // nothing was published.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backControl();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Returns the launching intent unchanged as the result data.
     */
    private void backControl() {
        Intent intent = getIntent();
        setResult(IS_PUBLISH, intent);
        finish();
    }

    public void onPhotoClick(View view) {
        showDialog();
    }

    /**
     * Removes by object from the master list, then rebuilds the shown list from it, so both lists
     * stay in step.
     */
    private void delGallery(GalleryData url) {
        urlLoaclList.remove(url);
        imageUrlList.clear();
        imageUrlList.addAll(urlLoaclList);
        showPicGalarry(imageUrlList);

    }


    /**
     * 初始化Gridview
     *
     * @return
     */
    private View getGridChildView(int i) {
        // Page 1 takes reslist indexes 0–19 and page 2 takes 20 to the end. reslist must hold at
        // least 20 names, or subList throws.
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        if (i == 1) {
            List<String> list1 = reslist.subList(0, 20);
            list.addAll(list1);
        } else if (i == 2) {
            list.addAll(reslist.subList(20, reslist.size()));
        }
        // A delete entry is appended as the last cell of every page.
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = expressionAdapter.getItem(position);
                try {
                    // 文字输入
                    if (filename != "delete_expression") {


                        // Looks up a public static field on SmileUtils named after the emoji, such
                        // as "ee_1", and appends its value converted by getSmiledText. A missing
                        // field throws and is caught below, so nothing is inserted.
                        Class<?> clz = Class.forName("com.garrovia.love.utils.SmileUtils");
                        Field field = clz.getField(filename);
                        mEditTextContent.append(SmileUtils.getSmiledText(DynamicPublishActivity.this, (String) field.get(null)));
                    } else { // 删除文字或者表情
                        if (!TextUtils.isEmpty(mEditTextContent.getText())) {

                            // Deletes backward from the cursor and does nothing at position 0.
                            int selectionStart = mEditTextContent.getSelectionStart();// 获取光标的位置
                            if (selectionStart > 0) {
                                String body = mEditTextContent.getText().toString();
                                String tempStr = body.substring(0, selectionStart);
                                // If the text before the cursor has a "[", the span from it to the
                                // cursor is checked as an emoji key. A known key is deleted whole;
                                // otherwise only one character goes. For "ab[xy" with the cursor
                                // at 5, "[xy" is checked, and if it is not a key only "y" is
                                // removed.
                                int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
                                if (i != -1) {
                                    CharSequence cs = tempStr.substring(i, selectionStart);
                                    if (SmileUtils.containsKey(cs.toString()))
                                        mEditTextContent.getEditableText().delete(i, selectionStart);
                                    else
                                        mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
                                } else {
                                    mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    /**
     * 获取表情的总数
     *
     * @param getSum
     * @return
     */
    public List<String> getExpressionRes(int getSum) {
        // Builds names "ee_1" to "ee_" + getSum in order; a getSum of 0 or less returns an empty
        // list.
        int x = 1;
        List<String> reslist = new ArrayList<String>();
        for (; x <= getSum; x++) {
            String filename = "ee_" + x;
            reslist.add(filename);
        }
        return reslist;

    }
}
