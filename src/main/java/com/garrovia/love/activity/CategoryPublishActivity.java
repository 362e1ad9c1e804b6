/*
 * Lets the user write a category post with a title, body text, emoji and pictures, then sends it
 * to the server. Pictures chosen in SelectPhotoActivity are uploaded through CommonHttp, and each
 * uploaded URL arrives on uploadImagesHandler, which adds it to urlLoaclList. imageUrlList is then
 * rebuilt from that list and pushed to the grid adapter, and the same rebuild runs after a
 * deletion. The emoji panel, its toggle icon and the isEmoji flag are kept in step by the touch
 * and click listeners together with changeEmojiMode. Publishing runs verify and then
 * submitDynamic; success and the back key both end in backControl, which returns IS_PUBLISH to the
 * caller.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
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
import android.widget.EditText;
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

public class CategoryPublishActivity extends BaseActivity {

    private LinearLayout dynamicContainer;
    private MyTitleView titleView;
    private EditText category_name;
    private PasteEditText mEditTextContent;
    private InputMethodManager manager;
    private List<String> reslist;
    private LinearLayout emojiIconContainer;
    private ImageView iv_emoticons_normal;
    //图片list
    private List<GalleryData> imageUrlList = new ArrayList<>();
    /**
     * Master list of uploaded pictures. imageUrlList is a copy rebuilt from it after every change,
     * and it is what the grid shows and what submission reads, so add or remove entries here and
     * then rebuild the copy.
     */
    private List<GalleryData> urlLoaclList = new ArrayList<>();
    private GridViewInScrollView dynamicImgGridView;
    private DynamicImageAdaper userDynamicAdaper;
    private ViewPager expressionViewpager;
    /**
     * True while the emoji panel is visible. changeEmojiMode reads it to pick the toggle icon, so
     * every place that changes this flag calls changeEmojiMode afterwards.
     */
    private boolean isEmoji;

    /**
     * Request code that onActivityResult matches to handle pictures returned from
     * SelectPhotoActivity.
     */
    public static final int REQUEST_IMAGE = 110;
    /**
     * Rebuilt from scratch on every getParams call, so it never carries images over from an
     * earlier attempt.
     */
    private String mImages;
    /**
     * Result code sent back by backControl, both after a successful post and when the user leaves
     * with the back key.
     */
    public static final int IS_PUBLISH = 3;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_publish);
        initView();
    }

    private void initView(){
        //绑定整个个人主页布局
        dynamicContainer = (LinearLayout) findViewById(R.id.dynamic_layout);
        //绑定自定义TitleView
        titleView = (MyTitleView) findViewById(R.id.titleview);
        //绑定title左边图标icon
        titleView.setLeftVisibility(View.VISIBLE);
        titleView.setLeftImageRes(R.drawable.icon_back);
        //设置监听事件
        titleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //设置title中间文字
        titleView.setTitle("个人主页");
        //绑定title右边发布按钮
        titleView.setRightTextVisibility(View.VISIBLE);
        //设置title右边发布按钮颜色
        titleView.setRightTitle("发布");
        titleView.setRightTitleColor(getResourcesColor(R.color.customer_pink));
        //设置发布监听事件
        titleView.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(verify()){
                    submitDynamic();
                }
            }
        });

        //扎堆题目
        category_name = (EditText) findViewById(R.id.category_name);
        //表情布局
        emojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
        expressionViewpager = (ViewPager) findViewById(R.id.vPager);
        //发布表情按钮
        iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
        //扎堆正文
        mEditTextContent = (PasteEditText) findViewById(R.id.dynamic_content);


        // The panel starts hidden, which matches the initial false value of isEmoji, so the panel
        // and the icon agree from the start.
        emojiIconContainer.setVisibility(View.GONE);
        // Touching either text field closes the emoji panel and resets the icon. Returning false
        // lets the field still handle the touch, so it takes focus as usual.
        category_name.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emojiIconContainer.setVisibility(View.GONE);
                isEmoji = false;
                changeEmojiMode();
                return false;
            }
        });

        mEditTextContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emojiIconContainer.setVisibility(View.GONE);
                isEmoji = false;
                changeEmojiMode();
                return false;
            }
        });

        //表情按钮点击事件
        iv_emoticons_normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the panel also hides the soft keyboard so the two do not cover the
                // screen at the same time.
                if(isEmoji){
                    emojiIconContainer.setVisibility(View.GONE);
                    isEmoji = false;
                }else{
                    emojiIconContainer.setVisibility(View.VISIBLE);
                    hideSoftKeyboard();
                    isEmoji = true;
                }
                changeEmojiMode();
            }
        });

        dynamicImgGridView = (GridViewInScrollView) findViewById(
                R.id.dynamic_gallary);
        // Each picture cell is one third of the screen width minus the pixel size of 10dp. For
        // example, a 1080 px wide screen gives 360 px minus that margin.
        int[] widthAndHeight = DensityUtil.decodeDisplayMetrics(this);
        int windowWidth = widthAndHeight[0];
        userDynamicAdaper = new DynamicImageAdaper(this,
                windowWidth / 3 - DensityUtil.dip2px(10), true);
        dynamicImgGridView.setAdapter(userDynamicAdaper);

        // urlLoaclList is still empty here, so this shows an empty grid through the same path that
        // is later used after uploads.
        imageUrlList.clear();
        imageUrlList.addAll(urlLoaclList);
        showPicGalarry(imageUrlList);


        // Tapping any picture removes it at once, with no confirmation. The position indexes
        // imageUrlList, which matches the adapter because both are filled from the same list.
        dynamicImgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //删除
                delGallery(imageUrlList.get(position));
            }
        });



        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        //获取表情资源
        reslist = getExpressionRes(35);
        //初始化表情
        List<View> views = new ArrayList<View>();
        // reslist holds ee_1 to ee_35. Page 1 takes the first 20 names and page 2 the remaining
        // 15, and each page ends with a delete key.
        View gv1 = getGridChildView(1);
        View gv2 = getGridChildView(2);
        views.add(gv1);
        views.add(gv2);
        expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
    }

    /**
     * 切换表情按钮图标
     *
     */
    private void changeEmojiMode()
    {
        // Icon 2 marks the panel as open and icon 1 marks it as closed.
        if(isEmoji)
        {
            iv_emoticons_normal.setImageResource(R.drawable.icon_face_2);
        }
        else
        {
            iv_emoticons_normal.setImageResource(R.drawable.icon_face_1);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the keyboard when the screen closes so it does not stay on screen over the
        // previous activity.
        hideSoftKeyboard();
    }

    private void submitDynamic(){
        // The progress dialog is dismissed in both the success and the error listener.
        showProgressDialog();
        // Both halves come from the same call. Element 0 goes into the URL with the account, and
        // element 1 is passed to GsonRequest.
        String[] signAuth = MyApplication.getSignAuth();
        GsonRequest<BaseData> gsonRequest = new GsonRequest<BaseData>(
                Request.Method.POST, String.format(Constants.DYNAMICADD, MyApplication.userData.getAccount(), signAuth[0]), BaseData.class, signAuth[1], new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData baseData) {
                   dismissProgressDialog();
                // Code 1 means success. Any other code shows the server message, and the
                // empty-string concatenation turns a null message into the text "null" instead of
                // throwing.
                if(baseData.getCode() == 1){
                    MyApplication.getInstance().showToast("发布成功");
                    backControl();
                }else {
                    MyApplication.getInstance().showToast(""+baseData.getMsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();
                showVolleyError(volleyError.getMessage());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the request body, so the title, content and
                // image list are read at send time, not when the request is created.
                Map<String,String> params = new HashMap<String, String>();
                params.put("categoryName",category_name.getText().toString());//扎堆名字
                params.put("content",mEditTextContent.getText().toString());//扎堆内容
                mImages = "";
                // Joins the picture URLs with commas and skips "add" placeholder entries. For
                // example, [a, add] gives "a," after the loop, because the comma is added before
                // the skipped entry is known, and the trim below turns it into "a". [a, b] gives
                // "a,b".
                for (int i = 0; i <imageUrlList.size() ; i++) {
                    String img = imageUrlList.get(i).getUrl();
                    if(!img.equals("add")){
                        mImages +=img;
                        if(i<imageUrlList.size()-1){
                            mImages +=",";
                        }
                    }
                }
                // Removes a trailing comma that is left when the last entry was a skipped
                // placeholder.
                if(mImages.lastIndexOf(",")!=-1&&mImages.lastIndexOf(",")==mImages.length()-1){
                    mImages = mImages.substring(0, mImages.length()-1);
                }
                params.put("images",mImages);
                // A random background colour is sent with every post.
                params.put("background",MyApplication.getInstance().randromColor());
                return params;
            }
        };

        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

    /**
     * @return返回参数是否合法flase为不予提交
     */
    private boolean verify(){ //控制发布按键
        // A title is always required. With no pictures, the body must contain more than
        // whitespace. With pictures, the body may be empty. Every false result shows a toast.
        String dynamicContentStr = mEditTextContent.getText().toString();
        String categoryName = category_name.getText().toString();
        boolean isSubmit = false;
        if(TextUtils.isEmpty(categoryName)){
            MyApplication.getInstance().showToast("请输入扎堆题目");
        }else if (imageUrlList.isEmpty() || imageUrlList.size() == 0) {
            //内容和图片其中一个不能为空
            if ((dynamicContentStr != null) && (!dynamicContentStr.trim().equals(""))) {
                isSubmit = true;
            } else {
                isSubmit = false;
                MyApplication.getInstance().showToast("请添加图片或文字");
            }
        } else {
            isSubmit = true;
        }
        return isSubmit;
    }

    /**
     * Opens the picker in multi-select mode with a limit of 9, and passes the number of pictures
     * already attached as nowSize.
     */
    private void showDialog(){
        Intent intent = new Intent(this, SelectPhotoActivity.class);
        intent.putExtra("isHeadImg",false);
        intent.putExtra("isNight",true);
        intent.putExtra("isMulitSeleted", true);
        intent.putExtra("maxSize", 9);
        int size = imageUrlList.size();
        intent.putExtra("nowSize", size);

        startActivityForResult(intent, REQUEST_IMAGE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_IMAGE:
                // A cancelled pick does nothing. Any other failure while reading the list, such as
                // missing data, is caught and only printed.
                if(resultCode==RESULT_CANCELED){
                    break;
                }
                try {
                    ArrayList<String> imgs=data.getStringArrayListExtra("data");
                    // The counters are reset before each batch. uploadTotal is the number of
                    // pictures picked, and it is compared with uploadCount in the handler.
                    uploadCount=0;
                    uploadTotal=imgs.size();

                    showProgressDialog();
                    CommonHttp.uploadImages(imgs,2,uploadImagesHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e){
                    System.gc();
                    MyApplication.getInstance().showToast("上传图片太大了");
                }
                break;
        }
        // super is called for every request code, including REQUEST_IMAGE.
        super.onActivityResult(requestCode, resultCode, data);
    }



    private int uploadCount=0;
    private int uploadTotal=0;
    /**
     * Each message carries one uploaded URL, which is always added to urlLoaclList. The grid
     * refreshes and the dialog closes only when uploadCount equals uploadTotal minus 1. For
     * example, with 3 pictures the counts are 0, 1 and 2, and the third message fires the refresh.
     */
    Handler uploadImagesHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String imageUrl= (String) msg.obj;
            GalleryData galleryData= new GalleryData();
            galleryData.setUrl(imageUrl);
            urlLoaclList.add(galleryData);
            if(uploadCount==uploadTotal-1) {
                dismissProgressDialog();
                imageUrlList.clear();
                imageUrlList.addAll(urlLoaclList);
                showPicGalarry(imageUrlList);
            }
            uploadCount++;
        }
    };

    private void showPicGalarry(List<GalleryData> list){
        // Replaces the adapter's whole content with the given list instead of adding to it.
        userDynamicAdaper.getData().clear();
        userDynamicAdaper.addAll(list);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through backControl so the caller always gets IS_PUBLISH.
        // Returning true consumes the key so the default finish does not also run.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            backControl();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backControl(){
        // The launching intent is returned unchanged as the result data.
        Intent i = getIntent();
        setResult(IS_PUBLISH, i);
        finish();
    }

    /**
     * Takes a View so it can serve as a click handler, and only opens the picture picker.
     */
    public void onPhotoClick(View v){
        showDialog();
    }

    private void delGallery(GalleryData url){
        // Removes the entry from the master list, then rebuilds the shown list and the grid in the
        // same way the upload handler does.
        urlLoaclList.remove(url);
        imageUrlList.clear();
        imageUrlList.addAll(urlLoaclList);
        showPicGalarry(imageUrlList);
    }


    /**
     * 表情页的gridview
     *
     * @param i
     * @return
     */
    private View getGridChildView(int i)
    {
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        // Any page number other than 1 or 2 gives a page that holds only the delete key.
        if (i == 1)
        {
            List<String> list1 = reslist.subList(0, 20);
            list.addAll(list1);
        }
        else if (i == 2)
        {
            list.addAll(reslist.subList(20, reslist.size()));
        }
        // The delete key is always the last cell of each page, and the click handler below tells
        // it apart from emoji names.
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                String filename = expressionAdapter.getItem(position);
                try
                {
                    // For an emoji cell, the static field of SmileUtils named after the cell is
                    // read through reflection, and its converted text is appended to the end of
                    // the body, not at the cursor.
                    if (filename != "delete_expression")
                    { // 不是删除键，显示表情
                        // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                        Class clz = Class.forName("com.garrovia.love.utils.SmileUtils");
                        Field field = clz.getField(filename);
                        mEditTextContent.append(SmileUtils.getSmiledText(CategoryPublishActivity.this,
                                (String) field.get(null)));
                    }
                    else
                    { // 删除文字或者表情
                        if (!TextUtils.isEmpty(mEditTextContent.getText()))
                        {

                            // Deletion works backwards from the cursor. If the text from the last
                            // "[" before the cursor up to the cursor is a SmileUtils key, the
                            // whole token is removed. For example, in "ab[x]" with the cursor at 5
                            // and "[x]" a key, the range 2 to 5 is deleted. Otherwise only one
                            // character is removed.
                            int selectionStart = mEditTextContent.getSelectionStart();// 获取光标的位置
                            if (selectionStart > 0)
                            {
                                String body = mEditTextContent.getText().toString();
                                String tempStr = body.substring(0, selectionStart);
                                int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
                                if (i != -1)
                                {
                                    CharSequence cs = tempStr.substring(i, selectionStart);
                                    if (SmileUtils.containsKey(cs.toString()))
                                        mEditTextContent.getEditableText().delete(i, selectionStart);
                                    else
                                        mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
                                }
                                else
                                {
                                    mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });
        return view;
    }

    /**
     * Builds the names ee_1 to ee_getSum in order. A count of zero or less returns an empty list.
     */
    public List<String> getExpressionRes(int getSum)
    {
        List<String> reslist = new ArrayList<String>();
        for (int x = 1; x <= getSum; x++)
        {
            String filename = "ee_" + x;

            reslist.add(filename);

        }
        return reslist;

    }

}
