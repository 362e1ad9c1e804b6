/*
 * Robolectric tests that drive the app's real account screens against a local BackendServer. The
 * server is started once for the class, and its State is read and changed through
 * BackendServer.withState. Activities the app starts are only recorded, so the helpers find the
 * next started intent and build that activity themselves. Buttons are found and clicked by their
 * visible text, and anything asynchronous is waited for with TestSupport.waitUntil. Server state
 * and MyApplication's static user persist across tests, so each test uses its own phone number.
 */
package com.garrovia.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import backend.State;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.garrovia.love.activity.AboutUsActivity;
import com.garrovia.love.activity.AdActivity;
import com.garrovia.love.activity.FindBackPasswordFirstActivity;
import com.garrovia.love.activity.FindBackPasswordSecondActivity;
import com.garrovia.love.activity.LoginActivity;
import com.garrovia.love.activity.MainActivity;
import com.garrovia.love.activity.RegisterActivity;
import com.garrovia.love.activity.RegisterSecondActivity;
import com.garrovia.love.activity.SelectInfoActivity;
import com.garrovia.love.activity.SettingActivity;
import com.garrovia.love.activity.UpdateActivity;
import com.garrovia.love.activity.UserInfoEditActivity;
import com.garrovia.love.model.CompleteInfoData;
import com.garrovia.love.utils.MD5Util;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The account jobs (issue 5), each from where a user starts it, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs once before all tests, so every test shares one server and its accumulated users.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    // ---- jobs ---------------------------------------------------------------------------------

    @Test
    public void logInWithPhoneAndPasswordAndStayLoggedInAfterRestart() throws Exception {
        String account = TestSupport.newUser("13805000001");
        // A balance set on the server only, so finding it on the 我的 tab later shows that data was
        // loaded with the restored login.
        BackendServer.withState(s -> s.user(account).balance = State.money("12.50"));
        Activity login = loginFromMine();
        // On this screen the phone number goes into input_money and the password into remark.
        type(login, R.id.input_money, "13805000001");
        type(login, R.id.remark, "123456");
        click(login, "登录");
        awaitNext(MainActivity.class);
        // The login screen closes itself once the main screen starts.
        assertTrue(login.isFinishing());
        assertEquals(account, MyApplication.userData.getAccount());
        assertEquals(account, EMChatManager.getInstance().getCurrentUser());
        // The saved user preferences must not hold the password.
        assertNull(login.getSharedPreferences("sharedpreferences_myuserdata", 0).getString("password", null));

        // the app is started again: MyApplication reads the saved user back, and signed calls pass
        MyApplication.userData = null;
        // Both static fields are cleared so onCreate has to restore the user and token from
        // storage, as on a real cold start.
        MyApplication.token = null;
        MyApplication.getInstance().onCreate();
        assertEquals(account, MyApplication.userData.getAccount());
        TestSupport.fail("/friend", new VolleyError("服务器错误")); // the friend list it asks for fails with a message and no cause
        // The app shows its own network message rather than the error's text.
        assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        // the login screen, opened while logged in, goes on to the main screen and closes
        assertTrue(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());
        // A fresh main screen stands for the relaunched app; the balance appearing proves its
        // signed requests succeed.
        Activity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        restarted.findViewById(R.id.tab_mine).performClick();
        TestSupport.waitUntil(() -> TestSupport.visibleTexts(restarted.getWindow().getDecorView()).contains("12.50"));
    }

    @Test
    public void registerWithSmsCodeThenCompleteTheProfile() throws Exception {
        String phone = "13805000002";
        // Nothing is created on the server until 完成注册 succeeds.
        Activity register = registerFromLogin();
        typePhoneAndSmsCode(register, phone);
        // The agreement link opens AdActivity, which loads the text from the server; it is closed
        // so the register screen is again the one being driven.
        click(register, "《用户协议》");
        Activity agreement = awaitNext(AdActivity.class);
        TestSupport.waitUntil(() -> ((TextView) agreement.findViewById(R.id.tv_rule)).getText().toString().contains("欢迎使用校园社交"));
        agreement.finish();
        click(register, "下一步");
        Activity second = awaitNext(RegisterSecondActivity.class);
        // The server must store the MD5 of this password, which is checked below.
        type(second, R.id.remark, "abc123");
        click(second, "完成注册");
        Activity edit = awaitNext(UserInfoEditActivity.class);
        // Registration logs the new user straight in and opens the profile editor.
        awaitToast("登录成功");
        String account = BackendServer.withState(s -> s.userByPhone(phone).account);
        assertEquals(MD5Util.md5("abc123"), BackendServer.withState(s -> s.userByPhone(phone).password));
        assertEquals(account, MyApplication.userData.getAccount());
        assertEquals(account, EMChatManager.getInstance().getCurrentUser());
        // The editor shows the phone it was registered with.
        assertEquals(phone, ((TextView) edit.findViewById(R.id.phone)).getText().toString());

        // the profile: photo (picked, cropped, uploaded), name, signature, dates, city, school, major, job, role
        edit.findViewById(R.id.img_head).performClick();
        Intent picked = new Intent().putStringArrayListExtra("data", new ArrayList<>(Arrays.asList("/sdcard/DCIM/me.png")));
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, picked);
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        Dialog uploading = ShadowDialog.getLatestDialog();
        assertTrue(uploading.isShowing());
        TestSupport.waitUntil(() -> !uploading.isShowing());
        type(edit, R.id.nickname, "小明");
        type(edit, R.id.signature, "你好");
        type(edit, R.id.major, "数学");
        // Months count from 0, so 4 is May and the server stores 2000-05-20; 8 likewise gives
        // 2018-09-01.
        chooseDate(edit, R.id.age, 2000, 4, 20);
        chooseDate(edit, R.id.entranceTime, 2018, 8, 1);
        // Province and city are chosen in one picker activity, and the city is the value saved.
        pick(edit, R.id.city, a -> {
            chooseItem(a, R.id.list, "广东");
            chooseItem(a, R.id.list, "深圳");
        });
        pick(edit, R.id.school, a -> chooseItem(a, R.id.list, "复旦大学"));
        pick(edit, R.id.job, a -> chooseItem(a, R.id.job_listview, "教育"));
        pick(edit, R.id.role, a -> {
            // The roles come from the server, so the list is waited for before choosing.
            TestSupport.waitUntil(() -> TestSupport.visibleTexts(a.getWindow().getDecorView()).contains("吃货"));
            click(a, "吃货");
            a.findViewById(R.id.ok_request_send).performClick();
        });
        click(edit, "提交");
        // The editor closes once the server accepts the submission, so the server state can be
        // read right after.
        TestSupport.waitUntil(edit::isFinishing);
        State.User u = BackendServer.withState(s -> s.userByPhone(phone));
        assertEquals("小明", u.nickName);
        // The stored photo is passed as the assertion message, so a failure shows what was saved.
        assertTrue(u.photo, u.photo.contains("/files/"));
        assertEquals(2, u.sex);
        assertEquals("2000-05-20", u.birthday);
        assertEquals("深圳", u.orignalCity);
        assertEquals("复旦大学", u.school);
        assertEquals("教育", u.job);
        assertEquals("2018-09-01", u.entranceTime);
        assertEquals(Arrays.asList("5"), u.roleIds);
    }

    @Test
    public void findBackPasswordThenOnlyTheNewOneLogsIn() throws Exception {
        String phone = "13805000003";
        TestSupport.newUser(phone);
        Activity login = loginFromMine();
        click(login, "忘记密码？");
        Activity find = awaitNext(FindBackPasswordFirstActivity.class);
        typePhoneAndSmsCode(find, phone);
        type(find, R.id.pwd, "654321");
        // Recording starts here, so only requests caused by the 确定 click are captured.
        List<String> urls = queuedUrls();
        click(find, "确定");
        TestSupport.waitUntil(find::isFinishing);
        assertEquals(MD5Util.md5("654321"), BackendServer.withState(s -> s.userByPhone(phone).password));
        // The constant is used as the URL as it is, so it must appear in the list unchanged.
        assertTrue(urls.toString(), urls.contains(Constants.RESETPASSWORD));

        type(login, R.id.input_money, phone);
        type(login, R.id.remark, "123456");
        click(login, "登录");
        // The old password is refused and nothing is logged in, so the next attempt starts clean.
        awaitToast("用户名或密码错误");
        assertNull(MyApplication.userData);
        type(login, R.id.remark, "654321");
        click(login, "登录");
        awaitNext(MainActivity.class);
        assertEquals(phone, MyApplication.userData.getPhone());
    }

    @Test
    public void findBackPasswordSecondStepNeedsThePasswordTwice() throws Exception {
        String phone = "13805000009";
        TestSupport.newUser(phone);
        // Seeds the code the second step sends, under the key the server checks for password
        // recovery.
        BackendServer.withState(s -> s.codes.put("forgot:" + phone, "246810"));
        // Starts the second step directly, with the phone and code extras the first step would
        // pass.
        Activity second = Robolectric.buildActivity(FindBackPasswordSecondActivity.class,
                new Intent().putExtra("phone", phone).putExtra("verificationCode", "246810")).setup().get();
        List<String> urls = queuedUrls();
        // With both password fields empty the click only shows a toast and queues no request.
        second.findViewById(R.id.second_step_ok).performClick();
        assertEquals("密码输入有误！", ShadowToast.getTextOfLatestToast());
        type(second, R.id.remark, "654321");
        type(second, R.id.re_password, "654321");
        second.findViewById(R.id.second_step_ok).performClick();
        // After the reset the app goes back to login with the phone number passed along.
        assertEquals(phone, awaitNext(LoginActivity.class).getIntent().getStringExtra("phone"));
        assertEquals(MD5Util.md5("654321"), BackendServer.withState(s -> s.userByPhone(phone).password));
        // Exactly one request was queued, so the rejected empty attempt sent nothing.
        assertEquals(Arrays.asList(Constants.RESETPASSWORD), urls);
    }

    @Test
    public void logOutFromSettingsBackToLogin() throws Exception {
        TestSupport.signIn("13805000004");
        // Push is running before logout, so the stopped state at the end is caused by the logout.
        JPushInterface.resumePush(RuntimeEnvironment.getApplication());
        Activity settings = settingsFromMine();
        click(settings, "退出登录");
        Activity login = awaitNext(LoginActivity.class);
        assertNotNull(login.findViewById(R.id.input_money));
        // Logout clears the static user, the saved preferences, the chat login and push, and
        // closes the settings screen.
        assertTrue(settings.isFinishing());
        assertNull(MyApplication.userData);
        assertNull(MyApplication.getInstance().getUserInfoPreference());
        assertNull(EMChatManager.getInstance().getCurrentUser());
        assertTrue(JPushInterface.isPushStopped(login));
    }

    @Test
    public void settingsCheckVersionClearImageCacheAndAboutUs() throws Exception {
        TestSupport.signIn("13805000005");
        Activity settings = settingsFromMine();
        click(settings, "检查更新");
        // The server's version is not newer, so no update screen opens.
        awaitToast("已是最新版本");
        JsonObject android = BackendServer.withState(s -> s.version.getAsJsonObject("android"));
        // The server state holds this JSON object itself, so a deep copy is kept to put back
        // afterwards.
        JsonObject before = android.deepCopy();
        try {
            // withState returns what the block returns, so blocks used only for their side effect
            // return null.
            BackendServer.withState(s -> {
                android.addProperty("versionCode", 9);
                android.addProperty("version", "2.3.0");
                android.addProperty("desc", "修复了已知问题");
                return null;
            });
            click(settings, "检查更新");
            Activity update = awaitNext(UpdateActivity.class);
            List<String> texts = TestSupport.visibleTexts(update.getWindow().getDecorView());
            assertTrue(texts.toString(), texts.contains("2.3.0") && texts.contains("修复了已知问题"));
        } finally {
            // Restoring in finally keeps later tests that check for updates seeing no newer
            // version, even when an assertion above fails.
            BackendServer.withState(s -> {
                s.version.add("android", before);
                return null;
            });
        }

        // A file placed in the image loader's disk cache directory, which 清除缓存 must delete.
        File cached = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "cached");
        assertTrue(cached.createNewFile());
        clickShows(settings, "清除缓存", "已清除图片缓存");
        assertFalse(cached.exists());

        click(settings, "关于暖聊");
        Activity about = awaitNext(AboutUsActivity.class);
        // The about screen loads its text from the server, so it is waited for.
        TestSupport.waitUntil(() -> TestSupport.visibleTexts(about.getWindow().getDecorView())
                .containsAll(Arrays.asList("校园社交", "北京市海淀区中关村大街1号", "contact@example.com")));
    }

    @Test
    public void expiredTokenClearsTheUserAndReturnsToMain() throws Exception {
        String phone = "13805000006";
        // Signing in sets the push alias to the account, which the expiry must clear again.
        assertEquals(TestSupport.signIn(phone).getAccount(), JPushInterface.currentAlias());
        // Changing the token on the server makes the app's stored token stale, as if the user had
        // signed in elsewhere.
        BackendServer.withState(s -> s.userByPhone(phone).token = "SIGNED-IN-ELSEWHERE");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen's first signed request is refused, and the app reports the expiry,
        // clears the login and starts a new main screen.
        awaitToast("帐号登录过期,请重新登录");
        awaitNext(MainActivity.class);
        assertTrue(main.isFinishing());
        assertNull(MyApplication.userData);
        assertNull(MyApplication.getInstance().getUserInfoPreference());
        assertNull(EMChatManager.getInstance().getCurrentUser());
        assertNull(JPushInterface.currentAlias());
        assertNull(JPushInterface.currentTags());
    }

    @Test
    public void photoTakenWithTheCameraComesBackAfterTheScreenIsRecreated() throws Exception {
        // External storage is reported as mounted before the picker screen is created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<SelectInfoActivity> picker = Robolectric.buildActivity(SelectInfoActivity.class,
                new Intent().putExtra("type", 1)).setup();
        picker.get().findViewById(R.id.btn_take_photo).performClick();
        Intent camera = shadowOf(picker.get()).getNextStartedActivity();
        // The file the camera is told to write to; the result must still point to it after
        // recreation.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picker.recreate(); // Android recreates the screen while the camera app is in front
        // The camera returns an empty intent, so the path can only come from state the picker kept
        // across recreation.
        shadowOf(picker.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        assertEquals(path(photo), shadowOf(picker.get()).getResultIntent().getStringExtra(SelectInfoActivity.KEY_PHOTO_PATH));
    }

    // ---- checks -------------------------------------------------------------------------------

    @Test
    public void loginChecksNetworkPhoneAndPassword() throws Exception {
        // Each check here shows its toast during the click, so clickShows can read it at once.
        Activity login = loginFromMine();
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // With no active network the login is refused before any field check matters.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(login, R.id.input_money, "13805000007");
        type(login, R.id.remark, "123456");
        clickShows(login, "登录", "当前网络不可用，请检查网络设置");
        // The saved network info is put back so the remaining steps and later tests have a
        // connection again.
        shadowOf(cm).setActiveNetworkInfo(connected);

        type(login, R.id.input_money, "");
        clickShows(login, "登录", "用户名不能为空");
        type(login, R.id.input_money, "13805000007");
        clickShows(login, "登录", "密码不能为空");
    }

    @Test
    public void registerChecksPhoneSmsCodeAndPassword() throws Exception {
        String phone = "13805000008";
        Activity register = registerFromLogin();
        clickShows(register, "下一步", "请输入手机号");
        // Ten digits, one short, are rejected when asking for a code.
        type(register, R.id.input_money, "1380500000");
        clickShows(register, "获取验证码", "手机号输入有误！");
        type(register, R.id.input_money, phone);
        clickShows(register, "下一步", "请输入验证码");
        typePhoneAndSmsCode(register, phone);
        String code = BackendServer.lastSmsCode(phone);
        // Any code other than the one sent is typed; if the real code is 123456 the test uses
        // 654321.
        type(register, R.id.code, code.equals("123456") ? "654321" : "123456");
        click(register, "下一步");
        awaitToast("验证码错误");

        type(register, R.id.code, code);
        // One click unchecks the agreement box, so 下一步 is refused; a second click checks it again.
        register.findViewById(R.id.checkbox).performClick();
        clickShows(register, "下一步", "请先阅读并同意《用户协议》");
        register.findViewById(R.id.checkbox).performClick();
        click(register, "下一步");
        Activity second = awaitNext(RegisterSecondActivity.class);
        clickShows(second, "完成注册", "请输入密码");
        // Five characters, below the six-to-twenty range.
        type(second, R.id.remark, "abc12");
        clickShows(second, "完成注册", "密码为6-20位");
        // None of the refused steps created a user on the server.
        assertNull(BackendServer.withState(s -> s.userByPhone(phone)));
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** MainActivity as launched, 我的 as a guest, 登录 in the dialog: the LoginActivity that opens. */
    private static Activity loginFromMine() throws Exception {
        // Without a signed-in user, tapping 我的 shows a dialog; its positive button opens the login
        // screen.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return awaitNext(LoginActivity.class);
    }

    /** 注册新用户 on the LoginActivity reached from 我的: the RegisterActivity that opens. */
    private static Activity registerFromLogin() throws Exception {
        click(loginFromMine(), "注册新用户");
        return awaitNext(RegisterActivity.class);
    }

    /** Signed in, MainActivity as launched, 我的, 设置: the SettingActivity that opens. */
    private static Activity settingsFromMine() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        // Lets the mine page finish loading its server data before settings is tapped.
        TestSupport.waitForAnswers();
        main.findViewById(R.id.settings_layout).performClick();
        return awaitNext(SettingActivity.class);
    }

    /** Records the URL of every request the app queues from now on. */
    private static List<String> queuedUrls() {
        List<String> urls = new ArrayList<String>();
        // Listens on the app's own Volley queue, so every request queued from this point is
        // recorded; the listener is not removed here.
        MyApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                urls.add(request.getUrl());
            }
        });
        return urls;
    }

    /** The file path the media store keeps for that image. */
    private static String path(Uri image) {
        // The cursor is closed by try-with-resources even when the assertion fails.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(image, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    /** Waits for the app to start an activity of that class and starts it as Android would. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T awaitNext(Class<T> type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] found = new Intent[1];
        TestSupport.waitUntil(() -> {
            Intent i;
            // Drains every started intent and keeps the last one of the wanted class; any other
            // intents are dropped from the queue.
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        // Robolectric only records the start, so the activity is built and set up with that
        // intent, which runs it through resume.
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    interface Step {
        void on(Activity screen) throws Exception;
    }

    /** Clicks the view that starts a picker, runs the picker with step, and hands its result back. */
    private static void pick(Activity parent, int id, Step step) throws Exception {
        parent.findViewById(id).performClick();
        // The picker's start intent is kept, so the result is later delivered as the answer to
        // that exact request.
        Intent request = shadowOf(parent).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(
                Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class), request).setup().get();
        step.on(picker);
        // A picker that did not finish has no result to hand back, so the test stops here.
        assertTrue(picker.isFinishing());
        shadowOf(parent).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Waits for the list to hold the named entry and taps it. */
    private static void chooseItem(Activity a, int listId, String name) throws Exception {
        ListView list = (ListView) a.findViewById(listId);
        final int[] at = {-1};
        TestSupport.waitUntil(() -> {
            // The adapter may be null or still empty while data loads, so each check tolerates
            // that and is repeated until the name appears.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // Every item is taken to be a CompleteInfoData; the loop does not stop, so the
                // last item with that name is used.
                if (((CompleteInfoData) list.getAdapter().getItem(i)).getName().equals(name)) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        // Clicked by position with no item view and an id of 0.
        list.performItemClick(null, at[0], 0);
    }

    /** Taps the date field and sets the date in the picker dialog it shows (month from 0). */
    private static void chooseDate(Activity a, int id, int year, int month, int day) throws Exception {
        a.findViewById(id).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The date counts as chosen once the dialog has closed.
        TestSupport.waitUntil(() -> !dialog.isShowing());
    }

    /** Types the phone, asks for a code and types the one the server sent by SMS. */
    private static void typePhoneAndSmsCode(Activity a, String phone) throws Exception {
        type(a, R.id.input_money, phone);
        click(a, "获取验证码");
        // Waiting for this toast means the server has generated the code before it is read.
        awaitToast("验证码已发送");
        type(a, R.id.code, BackendServer.lastSmsCode(phone));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks the shown text, or the row holding it, that reacts to clicks. */
    private static void click(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull("no clickable " + text, v);
        v.performClick();
    }

    private static View find(View v, String text) {
        // Hidden views and everything below them are skipped, so only text the user could see can
        // match.
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            // Walks up from the matching text to the first view with a click listener; the loop
            // stops at the root, whose parent is not a View.
            for (View c = v; c instanceof View; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
                if (c.hasOnClickListeners()) {
                    return c;
                }
            }
        }
        // If the matching text has no clickable ancestor, the search goes on depth-first, and the
        // first match in child order wins.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Clicks and checks the toast the click shows at once. */
    private static void clickShows(Activity a, String text, String toast) {
        click(a, text);
        // Reads the latest toast right away, so this suits only checks that show their toast
        // during the click; awaitToast is for replies from the server.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void awaitToast(String text) throws Exception {
        // Compares with the most recent toast only, polling until it shows this text.
        TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
