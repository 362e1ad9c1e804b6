/*
 * Shows only the photo part of the info-selection layout and hands the picking to
 * MediaChoseActivity in mode 1. Cancel, or any touch that no child view takes, closes the screen
 * without setting a result, which leaves the default canceled result.
 */
package com.garrovia.love.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.garrovia.love.R;
import com.wq.photo.MediaChoseActivity;

import java.util.ArrayList;

/**
 * 选择照片（多选，所有调用方都传 isMulitSeleted=true、isHeadImg=false），最多 maxSize - nowSize 张。
 * 选中的路径以 "data" 放回调用方原来的 intent 返回，调用方自己的参数（如 "type"）随之带回。
 */
public class SelectPhotoActivity extends BaseActivity implements View.OnClickListener {
    public static final int REQUEST_IMAGE = 110;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_info);
        findViewById(R.id.sex_layout).setVisibility(View.GONE);
        findViewById(R.id.job_layout).setVisibility(View.GONE);
        findViewById(R.id.photo_layout).setVisibility(View.VISIBLE);
        //多选时不提供拍照
        findViewById(R.id.btn_take_photo).setVisibility(View.GONE);
        findViewById(R.id.btn_pick_photo).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_pick_photo) {
            Intent intent = new Intent(this, MediaChoseActivity.class);
            intent.putExtra("chose_mode", 1);
            // Example: maxSize 9 and nowSize 3 allow 6 more; missing extras count as 0, so a call
            // without maxSize gives a limit of 0 or less.
            intent.putExtra("max_chose_count", getIntent().getIntExtra("maxSize", 0) - getIntent().getIntExtra("nowSize", 0));
            startActivityForResult(intent, REQUEST_IMAGE);
        } else {
            finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onTouchEvent only receives touches that no view consumed, such as taps outside the
        // buttons, and each one finishes the screen.
        finish();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null) {
            ArrayList<String> imgs = data.getStringArrayListExtra("data");
            // An empty or missing list keeps this screen open instead of returning.
            if (imgs != null && !imgs.isEmpty()) {
                getIntent().putStringArrayListExtra("data", imgs);
                setResult(RESULT_OK, getIntent());
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
