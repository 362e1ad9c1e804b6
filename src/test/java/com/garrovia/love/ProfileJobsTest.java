/*
 * Drives the app's profile screens end to end under Robolectric against a test backend. Each test
 * seeds the server's State through BackendServer.withState, signs in, opens screens by clicking
 * the views a user would, and checks both what the screens show and what the server stored.
 * Screens are chained by taking the Intent a click started and building that activity with
 * Robolectric. Results go back by handing a finished child's result code and Intent to its parent.
 * A request listener installed before each test tracks queued but unfinished requests in a shared
 * set, so waitIdle can wait until every network exchange the app started has finished.
 */
package com.garrovia.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import backend.State;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.garrovia.love.activity.*;
import com.garrovia.love.model.UserData;
import com.wq.photo.MediaChoseActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/** Jobs B1-B8: my home page, profile details and editing, gallery, background, others' pages, reports. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * Requests queued on the app's Volley queue but not yet finished; the listener fills and
     * drains it and waitIdle polls it until empty. It is synchronized because the listener and the
     * polling test code both touch it.
     */
    private static final Set<Object> INFLIGHT = Collections.synchronizedSet(new HashSet<Object>());

    @BeforeClass
    public static void server() throws Exception {
        // The backend is started once for the whole class; every test after that seeds its own
        // accounts into the shared State.
        TestSupport.startServer();
    }

    @Before
    public void countRequests() {
        // The set is static, so it is cleared first; a request left over from an earlier test
        // would otherwise keep waitIdle from ever seeing it empty.
        INFLIGHT.clear();
        // Each queued request is added and removed again when the queue reports it finished, so an
        // empty set means nothing the app asked for is still outstanding.
        MyApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                INFLIGHT.add(request);
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                INFLIGHT.remove(request);
            }
        });
    }

    @Test
    public void myHomePageShowsHeaderPostsAndDynamics() throws Exception {
        final UserData me = TestSupport.signIn("13808000001");
        // Seeds, for the signed-in account, a voice post in channel "3", a photo post in channel
        // "1" and a 扎堆 with its first dynamic. It returns the voice URL so the media player can be
        // told that file's duration.
        final String voice = BackendServer.withState((State s) -> {
            State.Post v = post(s, me.getAccount(), "3", "来聊天");
            v.voice = s.base + "/files/seed/v1.mp3";
            v.voiceDuration = 5;
            post(s, me.getAccount(), "1", "操场的晚霞");
            category(s, me.getAccount(), "周末爬山", "一起去爬山");
            return v.voice;
        });
        MyInfoChannelActivity home = openMyHome();
        // Row 0 of the list is the header; in this test row 1 holds the photo post and row 2 the
        // voice post.
        waitShown(home, "操场的晚霞");
        shows(home, "我的主页", me.getNickName(), "0岁", home.getString(R.string.signature_default_self));
        // The header avatar opens the image viewer, while the avatar on one of my own posts starts
        // nothing.
        row(home, 0).findViewById(R.id.headUrl).performClick();
        started(home, DragImageActivity.class);
        row(home, 1).findViewById(R.id.headUrl).performClick();
        assertNull("my own avatar opens nothing", shadowOf(home).getNextStartedActivity());
        row(home, 1).performClick();
        // The detail screen gets the channel id the post was seeded in, "1".
        assertEquals("1", started(home, PhotoDynamicDetailActivity.class).getStringExtra("channelId"));

        // ShadowMediaPlayer can only prepare a data source it has media info for; 5000 ms matches
        // voiceDuration 5. Traced: the label starts at "5″", after one second of playing it reads
        // "4″", and a second click stops playback and restores "5″".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(5000, 0));
        assertTrue(TestSupport.visibleTexts(row(home, 2)).contains("来聊天"));
        TextView play = (TextView) row(home, 2).findViewById(R.id.tv_voicetime);
        assertEquals("5″", play.getText().toString());
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("4″", play.getText().toString());
        play.performClick();
        assertEquals("5″", play.getText().toString());

        // Switching to the 扎堆 tab replaces the list contents: the category's first dynamic shows
        // and the channel post is gone.
        row(home, 0).findViewById(R.id.tv_category).performClick();
        waitShown(home, "一起去爬山");
        assertFalse(texts(home).contains("操场的晚霞"));
        row(home, 1).performClick();
        // Clicking a 扎堆 row passes its name to the screen that lists all of its dynamics.
        assertEquals("周末爬山", started(home, DynamicAllListActivity.class).getStringExtra("categoryName"));
    }

    @Test
    public void myHomePagePagesTheShownTabAndAsksAgainAfterATimeout() throws Exception {
        final UserData me = TestSupport.signIn("13808000011");
        // seedPage gives 11 channel posts, so the first load shows 10 posts plus the header (11
        // rows) and the next page adds one (12).
        seedPage(me.getAccount());
        MyInfoChannelActivity home = openMyHome();
        TestSupport.waitUntil(() -> rows(home) == 11);
        // the channel tab's next page, not the 扎堆 list
        scrollToEnd(home);
        TestSupport.waitUntil(() -> rows(home) == 12);
        // The same account's 8 扎堆 are then used to check that a failed page load can be retried.
        categoriesAskAgainAfterATimeout(home);
    }

    @Test
    public void profileDetailsOwnWithEditAndAnothersWithReport() throws Exception {
        TestSupport.signIn("13808000002");
        UserInfoDetailActivity own = openOwnDetail();
        // My own detail shows the edit action and my full phone number; another user's detail
        // shows the report action and a masked number instead.
        shows(own, "个人信息", "修改", "13808000002", own.getString(R.string.signature_default_self));

        String other = friend("13808000020", "王五");
        UserInfoDetailActivity detail = open(openOthersPage("王五"), R.id.right_button, UserInfoDetailActivity.class);
        shows(detail, "举报", "王五", "***********", detail.getString(R.string.signature_default_ta));
        assertFalse(texts(detail).contains("13808000020"));
        // Leaving another's detail with the back key answers result code 7 and carries that user
        // back in the "user" extra.
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(7, shadowOf(detail).getResultCode());
        assertEquals(other, ((UserData) shadowOf(detail).getResultIntent().getSerializableExtra("user")).getAccount());
    }

    @Test
    public void ownProfileDetailsShowTheSavedProfileWhenTheRefetchFails() throws Exception {
        UserData me = TestSupport.signIn("13808000013");
        MyInfoChannelActivity home = openMyHome();
        home.findViewById(R.id.right_button).performClick();
        // The screen is built only up to resume, not made visible, so the refetch of the user's
        // record can be failed before the views are checked. The saved nickname and phone must
        // still be shown.
        ActivityController<UserInfoDetailActivity> own = Robolectric.buildActivity(UserInfoDetailActivity.class,
                started(home, UserInfoDetailActivity.class)).create().start().postCreate(null).resume();
        TestSupport.failWithoutMessage("/user/" + me.getAccount() + "?");
        shows(own.visible().get(), me.getNickName(), "13808000013");
    }

    @Test
    public void editProfileRunsEveryCheckInOrderAndTheServerKeepsIt() throws Exception {
        final UserData me = TestSupport.signIn("13808000003");
        UserInfoEditActivity edit = openEdit();
        // Each save attempt with something missing shows a toast for the first unmet check. The
        // test fills fields one by one, so the toasts trace the order: head photo, nickname in
        // Chinese characters, signature, birthday, city, school, major, job, role, entrance time.
        submit(edit, "请上传头像");
        edit.findViewById(R.id.img_head).performClick();
        pickPhotos(edit, 1);
        // Choosing a head photo hands the picked image to the system crop action.
        Intent crop = shadowOf(edit).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // the crop app writes its output where the screen reads it
        File cropped = new File("/mnt/sdcard/love_temp.png");
        // The crop output is written where the screen reads it. madeDir records whether the test
        // created the directory, so cleanup removes only what the test made.
        boolean madeDir = !cropped.getParentFile().exists();
        try {
            image(cropped);
        } catch (IOException e) {
            // not writable on this machine: Robolectric's decoder answers for a missing file too
        }
        // Feeding the crop result back makes the screen read the file and upload it; waitIdle then
        // waits for the upload to be answered.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitIdle();
        cropped.delete();
        if (madeDir) {
            cropped.getParentFile().delete();
        }
        ((EditText) edit.findViewById(R.id.nickname)).setText("Tom1");
        submit(edit, "名字必须是汉字");
        ((EditText) edit.findViewById(R.id.nickname)).setText("张三");
        submit(edit, "请输入个性签名");
        ((EditText) edit.findViewById(R.id.signature)).setText("热爱生活");
        SelectInfoActivity sex = open(edit, R.id.sex, SelectInfoActivity.class);
        sex.findViewById(R.id.btn_male).performClick();
        answer(edit, sex);
        submit(edit, "请选择生日");
        // DatePickerDialog months are zero-based, so month 4 becomes May and is stored as
        // "2000-05-20"; the entrance date's month 8 is stored as "2018-09-01".
        date(edit, R.id.age, 2000, 4, 20);
        submit(edit, "请选择城市");
        CompleteInfoActivity city = open(edit, R.id.city, CompleteInfoActivity.class);
        // The city screen takes two picks: the first click loads a second list, waitIdle lets it
        // arrive, and the second click picks from it and closes the screen.
        clickItem(list(city, R.id.list), 0);
        waitIdle();
        clickItem(list(city, R.id.list), 0);
        answer(edit, city);
        submit(edit, "请选择学校");
        CompleteInfoActivity school = open(edit, R.id.school, CompleteInfoActivity.class);
        clickItem(list(school, R.id.list), 0);
        answer(edit, school);
        submit(edit, "请选择专业");
        ((EditText) edit.findViewById(R.id.major)).setText("计算机");
        submit(edit, "请选择职位");
        SelectInfoActivity job = open(edit, R.id.job, SelectInfoActivity.class);
        clickItem(list(job, R.id.job_listview), "互联网");
        answer(edit, job);
        submit(edit, "请选择个性角色");
        pickRole(edit, "学霸");
        submit(edit, "请大学入学时间");
        date(edit, R.id.entranceTime, 2018, 8, 1);
        // With every check met, the save is sent; the screen finishes with HAS_CHANGE once the
        // server has answered.
        edit.findViewById(R.id.righttitle_textView).performClick();
        TestSupport.waitUntil(edit::isFinishing);
        assertEquals(UserInfoEditActivity.HAS_CHANGE, shadowOf(edit).getResultCode());

        State.User stored = BackendServer.withState((State s) -> s.user(me.getAccount()));
        assertTrue(stored.photo, stored.photo.contains("/files/"));
        // The stored values as strings: sex 1 from the male button, jobId 2 for the picked job,
        // and roleIds [1] for the picked role.
        assertEquals(Arrays.asList("张三", "1", "热爱生活", "2000-05-20", "计算机", "2", "互联网", "2018-09-01", "[1]"),
                Arrays.asList(stored.nickName, "" + stored.sex, stored.signature, stored.birthday, stored.major,
                        "" + stored.jobId, stored.job, stored.entranceTime, "" + stored.roleIds));
        assertFalse(stored.orignalCity.isEmpty() || stored.school.isEmpty());

        // after a restart the app reads the saved profile back
        MyApplication.userData = MyApplication.getInstance().getUserInfoPreference();
        assertEquals("2018-09-01", MyApplication.userData.getEntranceTime());
        UserInfoDetailActivity shown = openOwnDetail();
        waitShown(shown, "2018-09-01");
        shows(shown, "张三", "男", "2000-05-20", stored.orignalCity, stored.school,
                "计算机", "互联网", "热爱生活", "学霸", "13808000003");
    }

    @Test
    public void aHeadPhotoUploadThatFailsLeavesTheEditScreenUsable() throws Exception {
        TestSupport.signIn("13808000015");
        UserInfoEditActivity edit = openEdit();
        edit.findViewById(R.id.img_head).performClick();
        pickPhotos(edit, 1);
        Intent crop = shadowOf(edit).getNextStartedActivity();
        // Delivering the crop result and making the /image? upload fail with a connection error
        // happen inside one withState call.
        BackendServer.withState((State s) -> {
            shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
            TestSupport.fail("/image?", new NoConnectionError(new IOException("connection refused")));
            return null;
        });
        waitIdle();
        // After the failed upload there is still no head photo, and the save button still answers
        // with the same first check.
        submit(edit, "请上传头像");
    }

    @Test
    public void editProfileCancelsKeepValuesAndAChangedSexClearsTheRole() throws Exception {
        final String account = TestSupport.newUser("13808000010");
        // The user starts as male with job 学生 (id 1) and role "1"; the lambda returns add's
        // boolean only because withState needs a value.
        BackendServer.withState((State s) -> {
            State.User u = s.user(account);
            u.sex = 1;
            u.job = "学生";
            u.jobId = 1;
            return u.roleIds.add("1");
        });
        TestSupport.signIn("13808000010");
        UserInfoEditActivity edit = openEdit();
        shows(edit, "男", "学生", "学霸");
        SelectInfoActivity job = open(edit, R.id.job, SelectInfoActivity.class);
        // Cancelling the job list returns without replacing the current job.
        clickItem(list(job, R.id.job_listview), "取消");
        answer(edit, job);
        SelectInfoActivity sex = open(edit, R.id.sex, SelectInfoActivity.class);
        // Changing sex to female keeps the job but clears the role, since roles belong to one sex.
        sex.findViewById(R.id.btn_female).performClick();
        answer(edit, sex);
        List<String> shown = texts(edit);
        assertTrue(shown.containsAll(Arrays.asList("女", "学生")));
        assertFalse(shown.contains("学霸"));
        // the role list is the one for the new sex
        RoleListDialogAcitivity roles = open(edit, R.id.role, RoleListDialogAcitivity.class);
        // The role list is opened with the new sex, 2, and offers that sex's roles.
        assertEquals(2, roles.getIntent().getIntExtra("sex", 0));
        itemWithText(list(roles, R.id.lv_role_list), "女神");
    }

    @Test
    public void addPhotosToMyGallery() throws Exception {
        final UserData me = TestSupport.signIn("13808000004");
        MyInfoChannelActivity home = openMyHome();
        // A new account has neither channel posts nor 扎堆, so each tab shows its empty message; the
        // 扎堆 tab's add button leads to publishing one.
        waitShown(home, "您还没有发布过频道信息，马上发布吧!");
        home.findViewById(R.id.tv_category).performClick();
        waitShown(home, "您还没有发布过扎堆信息，马上发布吧!");
        home.findViewById(R.id.add_dynamic_info).performClick();
        started(home, CategoryPublishActivity.class);

        home.findViewById(R.id.add_img).performClick();
        Intent asked = pickPhotos(home, 2);
        // The picker is asked for up to 12 photos with 0 already in the gallery.
        assertEquals(Arrays.asList(12, 0), Arrays.asList(asked.getIntExtra("maxSize", 0), asked.getIntExtra("nowSize", -1)));
        waitIdle();
        List<State.Photo> stored = BackendServer.withState((State s) -> s.user(me.getAccount()).galleries);
        assertEquals(2, stored.size());
        assertTrue(stored.get(0).url.contains("/files/"));
        // With two photos stored, the header's second preview is shown and the third stays hidden.
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_2).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.img_3).getVisibility());
    }

    @Test
    public void deleteGalleryPhotos() throws Exception {
        final UserData me = TestSupport.signIn("13808000005");
        // Seeds two gallery photos and returns the id of the second, the one that should survive
        // deleting row 0.
        final String kept = BackendServer.withState((State s) -> {
            List<State.Photo> g = s.user(me.getAccount()).galleries;
            g.add(new State.Photo(s.nextId(), s.base + "/files/seed/a.png"));
            g.add(new State.Photo(s.nextId(), s.base + "/files/seed/b.png"));
            return g.get(1).id;
        });
        MyInfoChannelActivity home = openMyHome();
        TestSupport.waitUntil(() -> home.findViewById(R.id.img_2).getVisibility() == View.VISIBLE);
        GalleyActivity galley = open(home, R.id.img_1, GalleyActivity.class);
        TextView manage = (TextView) galley.findViewById(R.id.righttitle_textView);
        assertEquals("管理", manage.getText().toString());
        // The manage button toggles check mode, and its label flips to cancel.
        manage.performClick();
        assertEquals("取消", manage.getText().toString());
        row(galley, 0).findViewById(R.id.checkbox).performClick();
        View delete = galley.findViewById(R.id.delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        waitIdle();
        List<State.Photo> left = BackendServer.withState((State s) -> s.user(me.getAccount()).galleries);
        // The server keeps exactly one photo, the unchecked one, and the gallery list shrinks to
        // match.
        assertEquals(Arrays.asList(1, kept), Arrays.asList(left.size(), left.get(0).id));
        assertEquals(1, ((RecyclerView) galley.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());
        // A second delete with nothing checked is refused with a toast.
        delete.performClick();
        assertEquals("请选择删除图片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryChecksStayWithTheirPhotosWhileScrolling() throws Exception {
        final UserData me = TestSupport.signIn("13808000014");
        // Thirty photos make a list long enough that row views are recycled while scrolling; the
        // first photo's id is returned.
        final String first = BackendServer.withState((State s) -> {
            List<State.Photo> g = s.user(me.getAccount()).galleries;
            for (int i = 0; i < 30; i++) {
                g.add(new State.Photo(s.nextId(), s.base + "/files/seed/a.png"));
            }
            return g.get(0).id;
        });
        MyInfoChannelActivity home = openMyHome();
        TestSupport.waitUntil(() -> home.findViewById(R.id.img_3).getVisibility() == View.VISIBLE);
        GalleyActivity galley = open(home, R.id.img_1, GalleyActivity.class);
        galley.findViewById(R.id.righttitle_textView).performClick();
        row(galley, 0).findViewById(R.id.checkbox).performClick();
        RecyclerView list = (RecyclerView) galley.findViewById(R.id.my_recycler_view);
        // Twelve scrolls of 200 px, each followed by an idle main looper so layout runs, move row
        // 0's view out of the screen and into reuse.
        for (int i = 0; i < 12; i++) {
            list.scrollBy(0, 200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The returned view is not needed: the call scrolls row 0 back into view and binds it
        // again before deleting.
        row(galley, 0);
        galley.findViewById(R.id.delete).performClick();
        waitIdle();
        List<State.Photo> left = BackendServer.withState((State s) -> s.user(me.getAccount()).galleries);
        // Only the photo checked before scrolling is deleted, so the check belongs to the photo
        // and not to a recycled row view.
        assertEquals(29, left.size());
        assertFalse(left.stream().anyMatch(p -> p.id.equals(first)));
    }

    @Test
    public void setMyHomePageBackground() throws Exception {
        final UserData me = TestSupport.signIn("13808000006");
        MyInfoChannelActivity home = openMyHome();
        home.findViewById(R.id.ll_top).performClick();
        // Tapping the header background requests a picker of type "bg"; the upload ends up as the
        // account's background, and the home page stays open.
        assertEquals("bg", pickPhotos(home, 1).getStringExtra("type"));
        waitIdle();
        String bg = BackendServer.withState((State s) -> s.user(me.getAccount()).background);
        assertTrue(bg, bg.contains("/files/"));
        assertFalse(home.isFinishing());
    }

    @Test
    public void anotherUsersHomePageWithTabsAndActions() throws Exception {
        TestSupport.signIn("13808000007");
        final String other = friend("13808000070", "李四");
        BackendServer.withState((State s) -> {
            post(s, other, "1", "图书馆一角");
            // Seeds one channel post and one 扎堆 for the friend.
            return category(s, other, "读书会", "周末读书会");
        });
        UserInfoChannelActivity page = openOthersPage("李四");
        waitShown(page, "图书馆一角");
        shows(page, "个人主页", "李四", "删除好友", "发红包", "发消息");
        page.findViewById(R.id.tv_category).performClick();
        waitShown(page, "周末读书会");
        // sendMessage and sendRedBag are click handlers and are called directly with a null View;
        // each passes the friend's account to the screen it starts.
        page.sendMessage(null);
        assertEquals(other, started(page, ChatActivity.class).getStringExtra("userId"));
        page.sendRedBag(null);
        assertEquals(other, started(page, SendRedBagActivity.class).getStringExtra("to"));
    }

    @Test
    public void othersPageAsksForMoreAgainAfterATimeout() throws Exception {
        TestSupport.signIn("13808000012");
        String other = friend("13808000073", "周七");
        seedPage(other);
        // The page is opened for the account directly, without going through the contact list.
        UserInfoChannelActivity page = othersPage(other);
        TestSupport.waitUntil(() -> rows(page) == 11);
        scrollToEnd(page);
        // The first scroll asks for the next page, and that /channel/items? request fails; the
        // second scroll must ask again and bring the 12th row.
        TestSupport.failWithoutMessage("/channel/items?");
        scrollToEnd(page);
        TestSupport.waitUntil(() -> rows(page) == 12);
        categoriesAskAgainAfterATimeout(page);
    }

    @Test
    public void othersPageForAStrangerAGuestAndMyself() throws Exception {
        final String stranger = TestSupport.newUser("13808000071");
        // The stranger gets one gallery photo and one channel post; no one is signed in yet.
        BackendServer.withState((State s) -> {
            s.user(stranger).galleries.add(new State.Photo(s.nextId(), s.base + "/files/seed/c.png"));
            return post(s, stranger, "1", "陌生人的照片");
        });
        // a guest sees the header only and is asked to log in
        UserInfoChannelActivity guest = othersPage(stranger);
        // Without a signed-in user only the header loads; the add-friend action asks to log in
        // first.
        TestSupport.waitUntil(() -> texts(guest).contains("加为好友"));
        assertFalse(texts(guest).contains("陌生人的照片"));
        guest.addFriends(null);
        assertEquals("您还没有登录，是否登录？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        UserData me = TestSupport.signIn("13808000072");
        UserInfoChannelActivity page = othersPage(stranger);
        waitShown(page, "陌生人的照片");
        // A signed-in non-friend sees the posts and can add the stranger, but messaging is refused
        // until they are friends.
        assertTrue(texts(page).contains("加为好友"));
        page.sendMessage(null);
        assertEquals("请先添加好友", ShadowToast.getTextOfLatestToast());
        // another's gallery is view-only
        GalleyActivity galley = open(page, R.id.add_img, GalleyActivity.class);
        assertFalse(texts(galley).contains("管理"));
        row(galley, 0).findViewById(R.id.imageview).performClick();
        started(galley, DragImageActivity.class);

        // Opening this page for my own account shows the wording meant for others and hides the
        // bottom action bar.
        UserInfoChannelActivity mine = othersPage(me.getAccount());
        waitShown(mine, "TA还没有发布过频道信息");
        assertEquals(View.GONE, mine.findViewById(R.id.dynamic_bottom).getVisibility());
    }

    @Test
    public void reportAUserAPostAndAGroup() throws Exception {
        final UserData me = TestSupport.signIn("13808000009");
        final String other = friend("13808000090", "赵六");
        // Seeds a group owned by the other user with both users as members, and a post by that
        // user whose id is returned.
        final String postId = BackendServer.withState((State s) -> {
            State.Group g = new State.Group();
            g.id = "group-b8";
            g.name = "篮球群";
            g.owner = other;
            g.members.addAll(Arrays.asList(other, me.getAccount()));
            s.groups.put(g.id, g);
            return post(s, other, "1", "篮球场").id;
        });
        UserInfoChannelActivity page = openOthersPage("赵六");
        UserInfoDetailActivity detail = open(page, R.id.right_button, UserInfoDetailActivity.class);
        SendReportRequestDialogAcitivity report = open(detail, R.id.righttitle_textView, SendReportRequestDialogAcitivity.class);
        // An empty reason is refused with a toast and the report screen stays open.
        report.findViewById(R.id.ok_request_send).performClick();
        assertEquals("举报原因不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());
        send(report, "骚扰信息");

        waitShown(page, "篮球场");
        row(page, 1).performClick();
        PhotoDynamicDetailActivity post = follow(page, PhotoDynamicDetailActivity.class);
        waitIdle();
        send(open(post, R.id.righttitle_textView, SendReportRequestDialogAcitivity.class), "虚假内容");

        // The contact list's context is the main activity, so the group list's Intent is read from
        // it.
        ListView contacts = contacts();
        clickItem(contacts, "群聊");
        GroupListActivity groups = follow((Activity) contacts.getContext(), GroupListActivity.class);
        clickItem(list(groups, R.id.list), 0);
        ChatActivity chat = follow(groups, ChatActivity.class);
        waitIdle();
        GroupMemberActivity members = open(chat, R.id.right_button, GroupMemberActivity.class);
        send(open(members, R.id.ll_group_report, SendReportRequestDialogAcitivity.class), "广告");

        // Keeps only this account's reports, in the order they were filed, as
        // entity:entityId:reportAccount:reason.
        List<String> got = BackendServer.withState((State s) -> s.reports.stream().filter(r -> me.getAccount().equals(r.get("reporter")))
                .map(r -> r.get("entity") + ":" + r.get("entityId") + ":" + r.get("reportAccount") + ":" + r.get("reason"))
                .collect(Collectors.toList()));
        // The user, post and group reports name the user, the post id and the group id, and each
        // blames the other user.
        assertEquals(Arrays.asList("user:" + other + ":" + other + ":骚扰信息", "dynamic:" + postId + ":" + other + ":虚假内容",
                "chatGroup:group-b8:" + other + ":广告"), got);
    }

    /** Eleven channel posts (a page is ten) and eight 扎堆 of the account. */
    private static void seedPage(String account) {
        // Eleven posts are one page of ten plus one: 10 post rows plus the header give 11, and the
        // second page makes 12. Eight 扎堆 give 8 rows plus the header, 9.
        BackendServer.withState((State s) -> {
            for (int i = 0; i < 11; i++) {
                post(s, account, "1", "照片" + i);
            }
            for (int i = 0; i < 8; i++) {
                category(s, account, "扎堆" + i, "动态" + i);
            }
            return null;
        });
    }

    /** Opens the 扎堆 tab and lets its next page time out: scrolling again asks again. */
    private static void categoriesAskAgainAfterATimeout(Activity activity) throws Exception {
        // The tab switch lives in the header, row 0.
        row(activity, 0).findViewById(R.id.tv_category).performClick();
        TestSupport.waitUntil(() -> rows(activity) == 9);
        scrollToEnd(activity);
        // The first scroll asks for the next 扎堆 page, and that /action? request fails; the second
        // scroll must put a fresh, uncancelled /action? request on the queue.
        TestSupport.failWithoutMessage("/action?");
        scrollToEnd(activity);
        assertTrue(asked("/action?"));
    }

    /** The rows of the screen's list, 0 before it has its adapter. */
    private static int rows(Activity activity) {
        // getAdapter returns null until the screen has set its adapter, which is counted as 0
        // rows.
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.my_recycler_view)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Scrolls the screen's list up a little and then down to its end, as a user asking for more does. */
    private static void scrollToEnd(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        // The upward step lets the downward scroll move the list even when it already rests at its
        // end; 100000 px overshoots every list here and RecyclerView stops at the end.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
    }

    /** Whether the app has a request waiting whose URL holds part. */
    private static boolean asked(String part) {
        // A copy of the pending requests is scanned, so the live collection is not iterated while
        // it may change; cancelled requests do not count as asked.
        return new ArrayList<Request<?>>(TestMyApplication.pending).stream()
                .anyMatch(r -> r.getUrl().contains(part) && !r.isCanceled());
    }

    private static State.Post post(State s, String account, String channelId, String content) {
        // Each post gets a fresh id and the current time; a null channelId marks a post that
        // belongs to a 扎堆 and not to a channel.
        State.Post p = new State.Post();
        p.id = s.nextId();
        p.channelId = channelId;
        p.userAccount = account;
        p.content = content;
        p.createTime = State.now();
        s.posts.put(p.id, p);
        return p;
    }

    /** A 扎堆 started by the account with its first dynamic. */
    private static State.Category category(State s, String account, String name, String firstContent) {
        // The 扎堆 and its first post point at each other: the post's categoryId is the 扎堆's id and
        // firstPostId is the post's id.
        State.Category c = new State.Category();
        c.id = s.nextId();
        c.name = name;
        c.userAccount = account;
        c.createTime = c.updateTime = State.now();
        s.categories.put(c.id, c);
        State.Post p = post(s, account, null, firstContent);
        p.categoryId = c.id;
        c.firstPostId = p.id;
        return c;
    }

    /** A friend of the signed-in user with this nickname; returns its account. */
    private static String friend(String phone, final String nickName) {
        final String account = TestSupport.newUser(phone);
        // The signed-in account is read before withState, so someone must be signed in first; each
        // account is added to the other's friend set so both sides see the friendship.
        final String me = MyApplication.userData.getAccount();
        return BackendServer.withState((State s) -> {
            s.user(account).nickName = nickName;
            s.set(s.friends, me).add(account);
            s.set(s.friends, account).add(me);
            return account;
        });
    }

    /**
     * Clicks save and expects this exact text as the newest toast.
     */
    private static void submit(UserInfoEditActivity edit, String toast) {
        edit.findViewById(R.id.righttitle_textView).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the date dialog of the clicked field, sets a zero-based month and confirms; idling the
     * main looper delivers the date to the screen.
     */
    private static void date(Activity activity, int id, int year, int month, int day) {
        activity.findViewById(id).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickRole(UserInfoEditActivity edit, String role) throws Exception {
        RoleListDialogAcitivity roles = open(edit, R.id.role, RoleListDialogAcitivity.class);
        ListView list = list(roles, R.id.lv_role_list);
        // the row's radio button carries the role id as its view id
        ((ViewGroup) list.getAdapter().getView(itemWithText(list, role), null, list)).getChildAt(0).performClick();
        // Confirming closes the role screen, whose result is then passed back to the edit screen.
        roles.findViewById(R.id.ok_request_send).performClick();
        answer(edit, roles);
    }

    private static void send(SendReportRequestDialogAcitivity report, String reason) throws Exception {
        ((EditText) report.findViewById(R.id.friend_remark)).setText(reason);
        report.findViewById(R.id.ok_request_send).performClick();
        TestSupport.waitUntil(report::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
    }

    private static MyInfoChannelActivity openMyHome() throws Exception {
        // A fresh main activity is built on every call; the mine tab is chosen and allowed to load
        // before its entry to the home page is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        waitIdle();
        MyInfoChannelActivity home = open(main, R.id.my_layout, MyInfoChannelActivity.class);
        // The home page counts as open once its header row, holding the tab switch, exists.
        TestSupport.waitUntil(() -> home.findViewById(R.id.tv_category) != null);
        return home;
    }

    private static UserInfoDetailActivity openOwnDetail() throws Exception {
        // My own detail is reached from my home page header, and its loads are let finish before
        // it is returned.
        UserInfoDetailActivity detail = open(openMyHome(), R.id.right_button, UserInfoDetailActivity.class);
        waitIdle();
        return detail;
    }

    private static UserInfoEditActivity openEdit() throws Exception {
        return open(openOwnDetail(), R.id.righttitle_textView, UserInfoEditActivity.class);
    }

    private static ListView contacts() throws Exception {
        // The contacts tab is opened on a fresh main activity, and the list is returned once its
        // adapter has more than three rows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_contact).performClick();
        waitIdle();
        ListView list = (ListView) main.findViewById(R.id.list);
        TestSupport.waitUntil(() -> list.getAdapter().getCount() > 3);
        return list;
    }

    private static UserInfoChannelActivity openOthersPage(String nickName) throws Exception {
        ListView list = contacts();
        // The contact row is clicked by nickname, and the page counts as open once that nickname
        // is shown.
        clickItem(list, nickName);
        UserInfoChannelActivity page = follow((Activity) list.getContext(), UserInfoChannelActivity.class);
        waitShown(page, nickName);
        return page;
    }

    /** The home page of an account, as a post's avatar opens it. */
    private static UserInfoChannelActivity othersPage(String account) {
        // setup() runs create, start, resume and visible, so the page's first requests go out
        // before it is returned.
        return Robolectric.buildActivity(UserInfoChannelActivity.class, new Intent().putExtra("account", account)).setup().get();
    }

    /** Picks the newest n photos through SelectPhotoActivity and the picker, answering the caller; returns the caller's request. */
    private static Intent pickPhotos(Activity caller, int n) throws Exception {
        // Writes n fresh PNGs into the DCIM folder, named by nanoTime so no two collide.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        for (int i = 0; i < n; i++) {
            image(new File(dcim, "IMG_" + System.nanoTime() + ".png"));
        }
        SelectPhotoActivity select = follow(caller, SelectPhotoActivity.class);
        MediaChoseActivity chose = open(select, R.id.btn_pick_photo, MediaChoseActivity.class);
        // The picker's content root holds a confirm view at child 0 and the photo list at child 1;
        // positions 0 to n-1 are checked, then confirmed.
        ViewGroup root = (ViewGroup) ((ViewGroup) chose.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < n; i++) {
            clickItem((ListView) root.getChildAt(1), i);
        }
        root.getChildAt(0).performClick();
        // Answers flow back in two hops: picker to the select screen, then select screen to the
        // caller. The select screen's own Intent is what the caller sent.
        answer(select, chose);
        answer(caller, select);
        return select.getIntent();
    }

    private static void image(File file) throws Exception {
        file.getParentFile().mkdirs();
        // An 8x8 RGB image is the smallest content that still writes a valid PNG for the app to
        // decode.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    private static <T extends Activity> T open(Activity from, int id, Class<T> c) {
        // Clicks the view, then builds whichever activity that click started, checking it is of
        // the expected class.
        from.findViewById(id).performClick();
        return follow(from, c);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> c) {
        // setup() takes the built activity through create, start, resume and visible, so it has
        // already sent its first requests.
        return Robolectric.buildActivity(c, started(from, c)).setup().get();
    }

    private static Intent started(Activity from, Class<?> c) {
        // Takes the next started Intent off the shadow, so each one can be consumed once; the
        // class check makes a click that opened a different screen fail at once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void answer(Activity parent, Activity child) throws Exception {
        // The child must have finished. receiveResult matches the child's own Intent to the
        // request the parent started, and waitIdle lets any request the parent sends in response
        // complete.
        assertTrue(child + " still open", child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        waitIdle();
    }

    private static ListView list(Activity activity, int id) throws Exception {
        ListView list = (ListView) activity.findViewById(id);
        // Waits until the list has an adapter with at least one row, since many lists here fill
        // from the server.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private static void clickItem(ListView list, String text) {
        // Finds the first row whose texts include the given text, then clicks that position.
        clickItem(list, itemWithText(list, text));
    }

    private static void clickItem(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // A freshly built row for the position goes to performItemClick, which calls the list's
        // item click listener with that position and the adapter's id.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    private static int itemWithText(ListView list, String text) {
        // Returns the first position whose row holds the text; rows are built with getView, so the
        // row does not need to be on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (allTexts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        // A missing text fails the test with the text in the message.
        throw new AssertionError(text + " not in list");
    }

    /**
     * Collects texts depth-first from the view and all its descendants, hidden ones included,
     * unlike TestSupport.visibleTexts.
     */
    private static List<String> allTexts(View view) {
        List<String> out = new ArrayList<String>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(allTexts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The row at an adapter position of the screen's RecyclerView, scrolled into view. */
    private static View row(Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        // Scrolling and idling the main looper lay out the row so its view holder exists; a
        // position that was never laid out would return null here.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void shows(Activity activity, String... expected) {
        // On failure the message lists every visible text, which shows what the screen held
        // instead.
        assertTrue(texts(activity).toString(), texts(activity).containsAll(Arrays.asList(expected)));
    }

    private static List<String> texts(Activity activity) {
        // Texts are read from the whole window, so the title bar is included along with the
        // content.
        return TestSupport.visibleTexts(activity.getWindow().getDecorView());
    }

    private static void waitShown(Activity activity, String text) throws Exception {
        // Polls until the text is visible on the screen.
        TestSupport.waitUntil(() -> texts(activity).contains(text));
    }

    /** Runs the main looper until every request the app sent has been answered and delivered. */
    private static void waitIdle() throws Exception {
        // Waits until every request the queue has reported as queued has also been reported
        // finished.
        TestSupport.waitUntil(INFLIGHT::isEmpty);
    }
}
