/*
 * Hosts the five bottom tabs, creating each tab's fragment on its first visit and afterwards
 * hiding and showing it, so its state survives switching. Tabs 3 and 4 need a signed-in user;
 * otherwise a login dialog leads to LoginActivity. Unread badges combine counters restored from
 * the "sharedpreferences_other" preferences into MyApplication with the chat SDK's unread count.
 * They are refreshed on resume and on each new-message broadcast. Creation also starts keep-alive
 * for a signed-in user and checks for the latest version.
 */
package com.garrovia.love.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.fragment.BaseFragment;
import com.garrovia.love.fragment.ContactFragment;
import com.garrovia.love.fragment.DynicFragment;
import com.garrovia.love.fragment.MineFragment;
import com.garrovia.love.fragment.NewDynicFragment;
import com.garrovia.love.fragment.QiuJiaoWangFragment;
import com.garrovia.love.http.CommonHttp;

/**
 * 主界面：首页、发现、求交往、联系人、我的
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The live main screen; onDestroy clears it only if it still points at that instance.
     */
    public static MainActivity mainIntence;

    /**
     * The index order here matches createFragment and the fragments array.
     */
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_discover, R.id.tab_qiujiaowang, R.id.tab_contact, R.id.tab_mine};
    private BaseFragment[] fragments = new BaseFragment[TAB_IDS.length];
    /**
     * -1 means no tab is shown yet, so the first showTab hides nothing.
     */
    private int currentTab = -1;
    private TextView unreadContact, unreadMine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainIntence = this;
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        unreadContact = (TextView) findViewById(R.id.unread_contact_number);
        unreadMine = (TextView) findViewById(R.id.unread_mine_number);

        SharedPreferences preferencesOther = getSharedPreferences("sharedpreferences_other", Context.MODE_PRIVATE);
        // The stored counts are copied into MyApplication's static fields, which updateUnreadLabel
        // sums.
        MyApplication.newfriend_unread = preferencesOther.getInt("newFriendRequest", 0);
        MyApplication.aboutme_unread = preferencesOther.getInt("newAboutMe", 0);
        MyApplication.newred_unread = preferencesOther.getInt("newRedBag", 0);

        showTab(0);
        registerReceiver(newMessageReceiver, new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()));
        if (MyApplication.userData != null) {
            CommonHttp.keepAlive();
        }
        CommonHttp.getLastVersion(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUnreadLabel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(newMessageReceiver);
        // A newer MainActivity may already have replaced the reference, so only this instance's
        // own reference is cleared.
        if (mainIntence == this) {
            mainIntence = null;
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                // 联系人和我的需要登录
                if (i >= 3 && MyApplication.userData == null) {
                    MyApplication.getInstance().showLoginDialog(this, getResourcesString(R.string.app_name),
                            getResourcesString(R.string.login_first), loginDialogHandler);
                } else {
                    showTab(i);
                }
            }
        }
    }

    // 收到聊天消息时刷新未读数
    private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUnreadLabel();
        }
    };

    private Handler loginDialogHandler = new Handler() {
        public void handleMessage(Message msg) {
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
        }
    };

    private void showTab(int index) {
        if (index == currentTab) {
            // Tapping the visible tab again refreshes its fragment instead of switching.
            if (fragments[index] != null) {
                fragments[index].refresh();
            }
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            // Hidden, not removed, so the fragment keeps its views and state.
            ft.hide(fragments[currentTab]);
        }
        if (fragments[index] == null) {
            fragments[index] = createFragment(index);
            ft.add(R.id.main_container, fragments[index]);
        } else {
            ft.show(fragments[index]);
        }
        // commitAllowingStateLoss avoids the exception a plain commit throws once the activity's
        // state has been saved.
        ft.commitAllowingStateLoss();
        // Every tab id must be a TextView for this cast; the selected tab is tinted pink and the
        // rest gray.
        for (int i = 0; i < TAB_IDS.length; i++) {
            ((TextView) findViewById(TAB_IDS[i])).setTextColor(getResourcesColor(i == index ? R.color.customer_pink : R.color.item_gray));
        }
        currentTab = index;
    }

    private BaseFragment createFragment(int index) {
        switch (index) {
            case 0:
                return new NewDynicFragment();
            case 1:
                return new DynicFragment();
            case 2:
                return new QiuJiaoWangFragment();
            case 3:
                return new ContactFragment();
            default:
                // Any index above 3 falls through to MineFragment.
                return new MineFragment();
        }
    }

    /** 刷新未读数（可在后台线程调用） **/
    public void updateUnreadLabel() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Example: 2 friend requests and 3 unread chat messages show 5 on contacts; with 1
                // about-me item and 0 red bags, mine shows 3.
                setUnread(unreadContact, MyApplication.newfriend_unread + EMChatManager.getInstance().getUnreadMsgsCount());
                setUnread(unreadMine, MyApplication.newfriend_unread + MyApplication.aboutme_unread + MyApplication.newred_unread);
            }
        });
    }

    private void setUnread(TextView view, int count) {
        // A count of zero or less hides the badge; the text is updated either way.
        view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        view.setText(String.valueOf(count));
    }
}
