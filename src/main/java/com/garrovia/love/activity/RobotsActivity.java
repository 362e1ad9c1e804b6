/*
 * Shows only a titled screen with a back button in the title bar; no data is read or loaded.
 */
package com.garrovia.love.activity;

import android.os.Bundle;
import android.view.View;

import com.garrovia.love.R;
import com.garrovia.love.widget.MyTitleView;

/**
 * 机器人列表（通讯录 "item_robots" 行进入，无参数；没有机器人数据来源，列表为空）
 */
public class RobotsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robots);
        MyTitleView titleView = (MyTitleView) findViewById(R.id.titleview);
        // The title is fixed text, not a string resource.
        titleView.setTitle("机器人");
        titleView.setLeftImageRes(R.drawable.icon_back);
        titleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
