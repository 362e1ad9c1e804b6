/*
 * Lets a signed-in user attach up to three photos to a record, either a new one named by a
 * "beautyId" extra or an existing BeautyData being edited. Tapping the add button opens a picker,
 * then the system crop screen writes a square PNG to a fixed temp file. That file is decoded and
 * uploaded, the returned URL is registered with the server, and only the returned id puts the
 * photo into urlList and the grid. Leaving by the back key or either title button sends the first
 * photo to the server and finishes once it reports success.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.adapter.PhotoImageAdaper;
import com.garrovia.love.http.CommonHttp;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.BaseData;
import com.garrovia.love.model.BeautyData;
import com.garrovia.love.model.GsonBaseData;
import com.garrovia.love.model.PhotoData;
import com.garrovia.love.tools.DensityUtil;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.widget.GridViewInScrollView;
import com.garrovia.love.widget.MyTitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also handles clicks on the add-image button; every other view gets its own anonymous listener.
 */
public class XiaoHuaSignUpSecondActivity extends BaseActivity implements View.OnClickListener{
    private MyTitleView myTitleView;
    private ImageView imgAdd;
    private GridViewInScrollView gvisv_photo;
    private TextView tv_signup;
    private PhotoImageAdaper photoImageAdaper;
    private MyImageLoader myImageLoader;
    /**
     * Set only in edit mode; it supplies the initial photos and the beautyId sent with each
     * request.
     */
    private BeautyData mBeautyData=null;
    private boolean isEdit;
    /**
     * Backs the grid: every change edits this list and then calls showPicGalarry, which copies it
     * into the adapter.
     */
    private List<PhotoData> urlList = new ArrayList<PhotoData>();

    /**
     * Set only when not editing; the requests send it as beautyId in place of mBeautyData's id.
     */
    private String mBeautyId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiao_hua_signup_second);
        // Without a logged-in user the activity asks the application to start authentication and
        // closes before any view is built.
        if(MyApplication.userData==null){
            MyApplication.getInstance().authHandler.sendEmptyMessage(0);
            finish();
        }else {
            isEdit=this.getIntent().getBooleanExtra("isEdit",false);
            if(isEdit){
                mBeautyData = (BeautyData) this.getIntent().getSerializableExtra("beautyData");
                // Edit mode needs the serialized record; without it there are no photos or id to
                // work with, so the screen closes.
                if(mBeautyData==null){
                    finish();
                    return;
                }
            }else
                mBeautyId=this.getIntent().getStringExtra("beautyId");
            myImageLoader = new MyImageLoader(R.drawable.pic_default);
            initView();
            if(isEdit){
                initData();
                // The button label shows whether the user is editing an existing entry or signing
                // up a new one.
                tv_signup.setText("修改");
            }else{
                tv_signup.setText("报名");
            }
        }
    }
    private void initView() {
        myTitleView = (MyTitleView) findViewById(R.id.titleview);
        myTitleView.setTitle("上传图片");
        myTitleView.setOnLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both title buttons run the same check, so the screen can't be left by them while
                // the list is empty.
                backControl();
            }
        });
        myTitleView.setRightVisibility(View.VISIBLE);
        myTitleView.setRightImageRes(R.drawable.dynamic_delete);
        myTitleView.setOnRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backControl();
            }
        });
        tv_signup=(TextView)findViewById(R.id.tv_signup);
        imgAdd = (ImageView) findViewById(R.id.img_add);

        imgAdd.setOnClickListener(this);

        gvisv_photo = (GridViewInScrollView) findViewById(R.id.gvisv_photo);
        int[] result = DensityUtil.decodeDisplayMetrics(this);
        // Three columns share the width, each losing 10 dp. If result[0] is 1080 and dip2px(10)
        // returns 30, every item is 1080/3 - 30 = 330 px wide.
        int itemWidth = (result[0]/3)-DensityUtil.dip2px(10);
        photoImageAdaper = new PhotoImageAdaper(this,itemWidth);
        gvisv_photo.setAdapter(photoImageAdaper);
        gvisv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A photo the server holds (it has an id) is deleted there too, in a new sign-up
                // as in edit mode.
                if (isEdit || urlList.get(position).getId() != null) {
                    // A photo with no id exists only on this device and is just dropped from the
                    // list.
                    if (urlList.get(position).getId() != null) {
                        delImage(urlList.get(position));
                    } else {
                        urlList.remove(position);
                        showPicGalarry(urlList);
                    }
                } else {
                    urlList.remove(position);
                    showPicGalarry(urlList);
                }
            }
        });
    }
    private void initData(){
        urlList.clear();
        // The record's photos become the starting list, so the grid opens showing what the server
        // already holds.
        urlList.addAll(mBeautyData.getPhotos());
        showPicGalarry(urlList);
    }
    private void showPicGalarry(List<PhotoData> photos){
        // The adapter keeps its own list; clearing it before copying keeps the grid from showing
        // each photo twice.
        photoImageAdaper.getData().clear();
        photoImageAdaper.addAll(photos);
    }
    @Override
    public void onClick(View v) {
        // At most three photos: with three in the list the tap does nothing. Each trip to the
        // picker asks for one image.
        if (this.urlList.size() < 3) {
            Intent intent = new Intent(this,
                    SelectPhotoActivity.class);
            intent.putExtra("isHeadImg", false);
            intent.putExtra("isNight", true);
            intent.putExtra("isMulitSeleted", true);
            intent.putExtra("maxSize", 1);
            intent.putExtra("nowSize", 0);
            startActivityForResult(intent, REQUEST_IMAGE);

        }
    }
    public static final int RESULT_PHOTO_REQUEST_CODE = 2;
    public static final int REQUEST_CODE_GET_PHOTO = 1;
    public static final int REQUEST_IMAGE = 110;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or crop does nothing; every other result is routed by request code.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case REQUEST_CODE_GET_PHOTO:
                    try {
                        // A null intent or missing path throws inside the try and is only logged;
                        // an out-of-memory error shows a toast instead.
                        String path = data.getStringExtra("photo_path");

                        File temp = new File(path);
                        Uri uri = Uri.fromFile(temp);
                        startPhotoZoom(uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        MyApplication.getInstance().showToast("上传图片太大了");
                    }
                    break;
                case RESULT_PHOTO_REQUEST_CODE:
                    // The crop screen's intent is only checked for null; the image itself is read
                    // from the temp file.
                    if (data != null)
                        getImageToView(data);
                    break;
                case REQUEST_IMAGE:
                    try {
                        //返回数据
                        ArrayList<String> array = data.getStringArrayListExtra("data");
                        // Only the first returned path is used, which matches the single image
                        // asked for in onClick.
                        File temp = new File(array.get(0));
                        Uri uri = Uri.fromFile(temp);
                        startPhotoZoom(uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        MyApplication.getInstance().showToast("上传图片太大了");
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    private void getImageToView(Intent data) {
            // This must be the same file startPhotoZoom hands to the crop screen as its output.
            String path = "/mnt/sdcard/love_temp.png";
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // If the file can't be decoded, no dialog opens and no upload starts.
            if (bitmap != null) {
                showProgressDialog();
                // The result arrives on uploadImageHandler; the 0 argument is passed through as
                // given.
                CommonHttp.uploadImages(bitmap, 0, uploadImageHandler);
            }
    }
    /**
     * Receives the upload result. It closes the dialog from getImageToView and takes msg.obj as
     * the new image URL.
     */
    Handler uploadImageHandler = new Handler() {
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            String url = (String) msg.obj;
            PhotoData photodata=new PhotoData();
            // The photo has only a URL here; addImg registers it with the server, which assigns
            // its id.
            photodata.setUrl(url);
            addImg(photodata);
        }
    };
    /**
     * Asks for a 500 x 500 PNG, written to the temp file rather than returned inside the intent.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("output", Uri.fromFile(new File("/mnt/sdcard/love_temp.png")));
        intent.putExtra("outputFormat", "PNG");
        intent.putExtra("return-data", false);
        // Its result comes back under RESULT_PHOTO_REQUEST_CODE, which leads to getImageToView.
        startActivityForResult(intent, RESULT_PHOTO_REQUEST_CODE);
    }
    private void addImg(final PhotoData photoData) {
        String[] auth = MyApplication.getSignAuth();
        final String url = String.format(
                Constants.BEAUTYADDIMG,
                auth[0]);
        GsonRequest<GsonBaseData> request = new GsonRequest<GsonBaseData>(
                Request.Method.POST,url, GsonBaseData.class,
                auth[1], new Response.Listener<GsonBaseData>() {
            @Override
            public void onResponse(GsonBaseData gsonBaseData) {
                dismissProgressDialog();
                // Code 1 means success, and the response content becomes the photo's id; a photo
                // reaches the list only after that, so later deletes and the final call can use
                // its id.
                if (gsonBaseData.getCode() ==  1) {
                    MyApplication.getInstance().showToast("图片上传成功");
                    photoData.setId(gsonBaseData.getContent());
                    urlList.add(photoData);
                    showPicGalarry(urlList);
                }else{
                    // On failure the server's message is shown and the photo never reaches the
                    // list.
                    MyApplication.getInstance().showToast(gsonBaseData.getMsg());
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
                Map<String, String> map = new HashMap<String, String>();
                if(isEdit)
                    map.put("beautyId",mBeautyData.getId());
                else
                    map.put("beautyId",mBeautyId);
                // The server is given the URL the upload returned, not the image data.
                map.put("url", photoData.getUrl());
                return map;
            }
        };
        MyApplication.getInstance().getRequestQueue().add(request);
    }
    private void delImage(final PhotoData photoData){
        showProgressDialog();
        String[] auth = MyApplication.getSignAuth();
        String url = String.format(
                Constants.DELBEAUTYIMG,
                auth[0]) + "&id=" + photoData.getId();
        GsonRequest<BaseData> request = new GsonRequest<BaseData>(
                Request.Method.DELETE,url, BaseData.class,
                auth[1], new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData defaultData) {
                dismissProgressDialog();
                if (defaultData.getCode() ==  1) {
                    // The same instance taken from urlList was passed in, so this removes the
                    // tapped entry.
                    urlList.remove(photoData);
                    showPicGalarry(urlList);
                }else{
                    MyApplication.getInstance().showToast(defaultData.getMsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed delete only closes the dialog; the photo stays in the grid with no
                // message.
                dismissProgressDialog();
            }
        });
        MyApplication.getInstance().getRequestQueue().add(request);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so leaving always goes through backControl and its server call.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            backControl();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    private void backControl(){
        // Leaving needs at least one photo; with an empty list only a toast is shown.
        if(urlList.size()<1){
            MyApplication.getInstance().showToast("请上传至少一张图片");
            return;
        }else
            setFirstBeauty(urlList.get(0));
    }
    private void setFirstBeauty(final PhotoData photoData){
        String[] auth = MyApplication.getSignAuth();
        String url = String.format(
                Constants.SETFIRSTBEAUTY,
                auth[0]);
        GsonRequest<BaseData> request = new GsonRequest<BaseData>(
                Request.Method.POST,url, BaseData.class,
                auth[1], new Response.Listener<BaseData>() {
            @Override
            public void onResponse(BaseData baseData) {
                // The screen closes only when the server returns code 1; otherwise it stays open
                // with the server's message.
                if (baseData.getCode() ==  1) {
                    MyApplication.getInstance().showToast("校花信息编辑完成");
                    finish();
                }else{
                    MyApplication.getInstance().showToast(""+baseData.getMsg());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // No progress dialog is opened for this request, so the error path only reports
                // the error.
                showVolleyError(volleyError.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                if(isEdit)
                    map.put("beautyId",mBeautyData.getId());
                else
                    map.put("beautyId",mBeautyId);

                // The chosen photo is named by its server id, so it must be one that addImg or the
                // edited record gave an id.
                map.put("id", photoData.getId());
                return map;
            }
        };
        MyApplication.getInstance().getRequestQueue().add(request);
    }
}
