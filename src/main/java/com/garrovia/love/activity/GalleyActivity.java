/*
 * Displays a user's gallery images in a two-column staggered grid and can delete selected ones.
 * The user arrives as a serialized UserData under the extra user. onCreate strips the substring
 * 300_300 from every image URL before initView hands the galleries to GalleyAdapter. When the edit
 * extra is true, the right title toggles the adapter's edit mode, and each checkbox click shows or
 * hides the delete bar depending on whether anything is checked. Tapping the bar sends one DELETE
 * request with the checked image ids; on success those images are removed from both the adapter
 * data and the UserData galleries.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.adapter.GalleyAdapter;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.GalleryData;
import com.garrovia.love.model.GsonBaseData;
import com.garrovia.love.model.UserData;
import com.garrovia.love.widget.MyTitleView;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;

public class GalleyActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;

    private GalleyAdapter adapter;

    private MyTitleView titleView;

    private LinearLayout deleteLayout;

    private UserData mUserInfo;

    /**
     * Read from the edit extra before initView runs, and initView only wires the manage toggle
     * when it is true; it defaults to false.
     */
    private boolean editFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galley);
        // The user extra is required: mUserInfo is dereferenced on the next line, and initView and
        // delGallery rely on it too.
        mUserInfo = (UserData) getIntent().getSerializableExtra("user");
        // 去除图片标识
        if (mUserInfo.getGalleries() != null) {
            for (int i = 0; i < mUserInfo.getGalleries().size(); i++) {
                GalleryData galleryData = mUserInfo.getGalleries().get(i);
                // Each GalleryData is rewritten in place. A URL containing 300_300 loses just that
                // substring, and URLs without it are unchanged.
                galleryData.setUrl(galleryData.getUrl().replace("300_300", ""));
            }
        }
        editFlag = getIntent().getBooleanExtra("edit", false);
        initView();
    }

    private void initView() {
        titleView = (MyTitleView) findViewById(R.id.titleview);
        titleView.setTitle(getString(R.string.galley_title));
        titleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deleteLayout = (LinearLayout) findViewById(R.id.delete);
        // The activity's own onClick serves only this delete bar, so any click that reaches it
        // starts delGallery.
        deleteLayout.setOnClickListener(this);
        if (editFlag) {
            titleView.setRightTextVisibility(View.VISIBLE);
            titleView.setRightTitleColor(getResourcesColor(R.color.black));
            titleView.setRightTitle("管理");
            titleView.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter != null) {
                        // Flips the adapter's edit mode and sets the right title to match the new
                        // state. The null check covers the adapter, which is assigned further down
                        // in initView.
                        adapter.setEdit(!adapter.isEdit());
                        if (adapter.isEdit()) {
                            titleView.setRightTitle("取消");
                        } else {
                            titleView.setRightTitle("管理");
                        }
                    }
                }
            });
        }
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new GalleyAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnCheckClickListener(onCheckBoxListener);
        // The adapter is filled from the same galleries list whose URLs were rewritten in
        // onCreate.
        adapter.addAll(mUserInfo.getGalleries());
    }

    private GalleyAdapter.OnCheckBoxClickListener onCheckBoxListener = new GalleyAdapter.OnCheckBoxClickListener() {
        @Override
        public void onClick() {
            // The delete bar is visible exactly while at least one image is checked; a null
            // checked list counts as none.
            if(adapter.getCheckedList() != null && adapter.getCheckedList().size() > 0){
                deleteLayout.setVisibility(View.VISIBLE);
            }else{
                deleteLayout.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        delGallery();
    }

    private void delGallery() {
        // The callback captures this same list, so on success it removes exactly the images whose
        // ids were sent.
        final List<GalleryData> checkedList = adapter.getCheckedList();
        // With nothing checked, no request is sent and a toast is shown instead.
        if (checkedList != null && checkedList.size() != 0) {
            showProgressDialog();
            // The checked ids are collected into a JSON array, for example ids 4 and 9 give [4,9].
            // The array is then URL-encoded and appended as the imgs parameter.
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < checkedList.size(); i++) {
                jsonArray.put(checkedList.get(i).getId());
            }

            String[] signAuth = MyApplication.getSignAuth();
            StringBuffer stringBuffer = new StringBuffer(String.format(Constants.GALLERYDELALL, mUserInfo.getAccount(), signAuth[0]));
            stringBuffer.append("&imgs=").append(URLEncoder.encode(jsonArray.toString()));
            GsonRequest<GsonBaseData> gsonRequest = new GsonRequest<>(Request.Method.DELETE, stringBuffer.toString(), GsonBaseData.class, signAuth[1],
                    new Response.Listener<GsonBaseData>() {
                        @Override
                        public void onResponse(GsonBaseData gsonBaseData) {
                            dismissProgressDialog();
                            if (gsonBaseData.getCode() == 1) {
                                // Deleted items are removed from the adapter's data and from
                                // mUserInfo's galleries so the two stay in step; checkedList is
                                // then emptied and the grid redrawn.
                                adapter.getData().removeAll(checkedList);
                                mUserInfo.getGalleries().removeAll(checkedList);
                                checkedList.clear();
                                adapter.notifyDataSetChanged();
                            } else {
                                MyApplication.getInstance().showToast(gsonBaseData.getMsg());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    dismissProgressDialog();
                    showVolleyError(volleyError.getMessage());
                    // On error nothing is removed and the grid is only redrawn; the delete bar's
                    // visibility is not recalculated here.
                    adapter.notifyDataSetChanged();
                }
            });
            MyApplication.getInstance().getRequestQueue().add(gsonRequest);
        } else {
            MyApplication.getInstance().showToast("请选择删除图片");
        }
    }
}
