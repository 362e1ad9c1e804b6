/*
 * Settings screen that wires its about, version-check, image-cache and support rows to one shared
 * onClick, and shows the app version name. logout() ends the session. It clears the stored user
 * info and the static userData, calls finishActivity, signs out of chat, stops push and ends the
 * analytics profile, then opens the login screen.
 */
package com.garrovia.love.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChatManager;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.http.CommonHttp;
import com.garrovia.love.widget.MyTitleView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 顶部标题栏
     */
    private MyTitleView titleView;


    /**
     * 当前版本号
     */
    private TextView versionText;


    /**
     * 关于我们
     */
    private View aboutLayout;


    /**
     * 版本升级
     */
    private View updateLayout;


    private View clearimage_layout;


    /**
     * Shared ImageLoader instance whose caches the clear-cache row empties.
     */
    private ImageLoader loader;
    /**
     * 客服功能
     */
    private View kefu_layout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        loader = ImageLoader.getInstance();
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        titleView = (MyTitleView) findViewById(R.id.titleview);
        titleView.setTitle("设置");
        titleView.setLeftImageRes(R.drawable.icon_back);

        titleView.setOnLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        aboutLayout = findViewById(R.id.about_nuanliao_layout);
        aboutLayout.setOnClickListener(this);


        updateLayout = findViewById(R.id.update_layout);
        updateLayout.setOnClickListener(this);
        versionText = (TextView) findViewById(R.id.version);
        // Shows the version name that MyApplication reports.
        versionText.setText(MyApplication.getInstance().getVersionName());

        clearimage_layout = findViewById(R.id.clearimage_layout);
        clearimage_layout.setOnClickListener(this);

        kefu_layout = findViewById(R.id.kefu_layout);
        kefu_layout.setOnClickListener(this);
    }

    /**
     * 退出登录。
     */
    public void logout(View view) {
        // Local user data is cleared before the chat, push and analytics sign-outs, and the login
        // screen is started last.
        MyApplication.getInstance().clearUserInfo();
        MyApplication.userData = null;
        MyApplication.getInstance().finishActivity();
        Intent intent = new Intent(this, LoginActivity.class);
        EMChatManager.getInstance().logout();
        JPushInterface.stopPush(this);
        MobclickAgent.onProfileSignOff();
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kefu_layout:
                //客服功能
                MyApplication.getInstance().showToast("我的客服");
                break;
            case R.id.about_nuanliao_layout:
                Intent mIntent = new Intent(this, AboutUsActivity.class);
                startActivity(mIntent);
                break;
            case R.id.clearimage_layout:
                // Both the disk and memory caches are cleared, so images shown later are fetched
                // again.
                loader.clearDiskCache();
                loader.clearMemoryCache();
                MyApplication.getInstance().showToast("已清除图片缓存");
                break;
            case R.id.update_layout:
                // Starts a version check through CommonHttp; the result is handled there, not in
                // this screen.
                CommonHttp.getLastVersion(false);
                break;
        }
    }
}
