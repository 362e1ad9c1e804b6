/*
 * These Robolectric tests drive the contacts, recommendation, search, friend-request,
 * delete-friend and follow screens against a backend server that starts once for the whole class.
 * Helpers create and change users directly in the server's State through BackendServer.withState,
 * sign in through TestSupport, launch activities, and replay the intents those activities start. A
 * result is handed back by hand to the screen that asked for it. Asynchronous work is awaited by
 * polling with TestSupport.waitUntil or waitForAnswers, and the main looper's clock is advanced
 * where the app relies on delays. The Tone source and the DeniedMicrophone shadow supply what the
 * microphone reports during recording.
 */
package com.garrovia.love;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import backend.State;

import com.garrovia.love.activity.AddFriendActivity;
import com.garrovia.love.activity.CompleteInfoActivity;
import com.garrovia.love.activity.FollowActivity;
import com.garrovia.love.activity.GroupListActivity;
import com.garrovia.love.activity.LoginActivity;
import com.garrovia.love.activity.MainActivity;
import com.garrovia.love.activity.NewFriendsActivity;
import com.garrovia.love.activity.OperateNewFriendActivity;
import com.garrovia.love.activity.SearchConditionActivity;
import com.garrovia.love.activity.SearchNewFriendActivity;
import com.garrovia.love.activity.SelectChargeTypeActivity;
import com.garrovia.love.activity.SelectInfoActivity;
import com.garrovia.love.activity.SendFriendRedBagDialogAcitivity;
import com.garrovia.love.activity.ShowSearchActivity;
import com.garrovia.love.activity.UserInfoChannelActivity;
import com.garrovia.love.activity.VoiceClearActivity;
import com.garrovia.love.db.DbOpenHelper;
import com.garrovia.love.fragment.QiuJiaoWangFragment;
import com.garrovia.love.model.CompleteInfoData;
import com.garrovia.love.model.UserData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue 9: contacts, recommended people, search, friend requests, deleting friends, follow lists. */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {
    /**
     * Counter shared by every test and never reset. The server state also lives for the whole
     * class, so each person() gets a phone no earlier call has used. It is incremented before
     * formatting, so the first phone ends in 001.
     */
    private static int next;

    /**
     * Runs once before any test. Users and requests therefore pile up on one server, which is why
     * every test creates fresh people instead of reusing fixed phones.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** A new user (phones 13800090xxx) with this nickname and sex; returns the phone. */
    private static String person(String nick, int sex) {
        // For example, the third call formats 3 as "003" and gives "13800090003".
        String phone = String.format("13800090%03d", ++next);
        // The account returned here is dropped. account() later calls newUser again with the same
        // phone, and the assertions that compare its result with intent extras and server records
        // depend on it giving the same account each time.
        TestSupport.newUser(phone);
        // The nickname and sex are set inside withState so the change lands in the server's state.
        // The lambda's value, the phone, is what withState hands back.
        return BackendServer.withState((State s) -> {
            s.userByPhone(phone).nickName = nick;
            s.userByPhone(phone).sex = sex;
            return phone;
        });
    }

    private static String account(String phone) {
        return TestSupport.newUser(phone);
    }

    /**
     * Writes the friendship into both accounts' friend sets in a single withState call, so each
     * side's contacts list can show the other.
     */
    private static void befriend(String a, String b) {
        BackendServer.withState((State s) -> s.set(s.friends, account(a)).add(account(b)) && s.set(s.friends, account(b)).add(account(a)));
    }

    /**
     * Checks friendship on the server, not in the app, so the tests see what was actually saved.
     */
    private static boolean friends(String a, String b) {
        return BackendServer.withState((State s) -> s.areFriends(account(a), account(b)));
    }

    private static List<String> texts(Activity a) {
        // Collects the visible texts of the whole window, so dialogs and toasts are not included.
        return TestSupport.visibleTexts(a.getWindow().getDecorView());
    }

    /**
     * Polls because most screens fill their views only after a server reply arrives.
     */
    private static void waitText(Activity a, String text) throws Exception {
        TestSupport.waitUntil(() -> texts(a).contains(text));
    }

    private static void waitToast(String text) throws Exception {
        // Used for toasts raised after a server reply. toast() below reads at once and suits
        // messages shown synchronously inside a click.
        TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static <T extends Activity> T start(Class<T> c, Intent i) {
        // setup() takes the activity through create, start and resume and makes it visible, so
        // views exist and can be clicked right away.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** The intent the activity started last, which must be for the expected screen. */
    private static Intent started(Activity from, Class<?> expected) {
        // This consumes the intent from the queue, so consecutive calls check consecutive
        // launches. peekNextStartedActivity, used elsewhere, leaves the intent queued for later
        // calls. If nothing was started, i is null and the next line throws.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Starts the screen the activity asked for last, as Android would. */
    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Consumes the launch and really starts the expected screen with the same intent and its
        // extras.
        return start(expected, started(from, expected));
    }

    /** Hands the result the called screen set back to the caller's last request. */
    private static void answer(Activity caller, Activity called) {
        // Takes the caller's latest request-for-result and feeds it the code and intent the called
        // screen set, as if that screen had finished. The called screen must already have set its
        // result, for example through a button click, before this runs.
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
    }

    private static MainActivity mainOn(int tab) throws Exception {
        // Uses whichever user TestSupport last signed in, or none.
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(tab).performClick();
        // The condition is always true, so waitUntil returns after its first round. It is called
        // only to let the tab switch's posted work be processed before the caller inspects the
        // tab.
        TestSupport.waitUntil(() -> true);
        return main;
    }

    /** The add/delete friend button of this user's home page, once the page has loaded. */
    private static TextView home(String phone, String button) throws Exception {
        // The "account" extra picks whose home page opens.
        UserInfoChannelActivity home = start(UserInfoChannelActivity.class, new Intent().putExtra("account", account(phone)));
        String nick = BackendServer.withState((State s) -> s.userByPhone(phone).nickName);
        // The nickname appearing is taken as the sign that the profile has loaded. Only after that
        // is the add/delete label meaningful.
        TestSupport.waitUntil(() -> texts(home).contains(nick));
        // Asserting the label up front makes a test fail early if the friendship is not in the
        // state it expects.
        assertEquals(button, ((TextView) home.findViewById(R.id.add_friend)).getText().toString());
        return (TextView) home.findViewById(R.id.add_friend);
    }

    /** Accounts of the contacts in the local store. */
    private static List<String> localContacts() {
        List<String> out = new ArrayList<String>();
        // Reads the app's SQLite table directly through the DbOpenHelper singleton. The tests
        // compare the username column against account strings.
        Cursor c = DbOpenHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .query("contacts", new String[]{"username"}, null, null, null, null, null);
        while (c.moveToNext()) {
            out.add(c.getString(0));
        }
        // The cursor is closed after reading because this helper is polled repeatedly inside
        // waitUntil.
        c.close();
        return out;
    }

    /** Nickname/header of each row of the contacts list once it holds at least min rows. */
    private static List<String> rows(ListView list, int min) throws Exception {
        // Waits only until at least min rows exist, then reads every row present, including any
        // beyond min.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() >= min);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            UserData u = (UserData) list.getAdapter().getItem(i);
            // A row with a header prints as nickname/header, such as "安琪/A". The fixed rows have
            // no header and print their nickname alone, such as "item_addfriend".
            rows.add(u.getNickName() + (u.getHeader() == null ? "" : "/" + u.getHeader()));
        }
        return rows;
    }

    /** The friends on the contacts tab of this user, signed in afresh. */
    private static List<String> contactsOf(String phone) throws Exception {
        TestSupport.signIn(phone);
        // The first three rows are the fixed entries (add friend, requests, groups). Dropping them
        // leaves only friends, so a user with none yields an empty list that prints as "[]".
        List<String> rows = rows((ListView) mainOn(R.id.tab_contact).findViewById(R.id.list), 3);
        return rows.subList(3, rows.size());
    }

    private static View recyclerRow(View recycler, int i) throws Exception {
        // getChildAt counts only laid-out rows, so the method waits until the recycler has created
        // at least i + 1 of them.
        TestSupport.waitUntil(() -> ((RecyclerView) recycler).getChildCount() > i);
        return ((RecyclerView) recycler).getChildAt(i);
    }

    /** Taps the named rows of the CompleteInfoActivity the caller started, and hands back its result. */
    private static void pick(Activity caller, String... names) throws Exception {
        // Consumes the launch the caller just made. The same intent is reused at the end so
        // receiveResult matches the request.
        Intent asked = shadowOf(caller).getNextStartedActivity();
        Activity picker = start(CompleteInfoActivity.class, asked);
        ListView list = (ListView) picker.findViewById(R.id.list);
        for (String name : names) {
            // A one-element array because the lambda can only capture an effectively final
            // variable. It restarts at -1 for each name, and the last matching position wins.
            int[] at = {-1};
            TestSupport.waitUntil(() -> {
                // The adapter may still be null while the picker loads its data, so the loop
                // checks for it on every poll.
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    at[0] = name.equals(((CompleteInfoData) list.getAdapter().getItem(i)).getName()) ? i : at[0];
                }
                return at[0] >= 0;
            });
            // Several names are tapped in turn on the same screen, as with a province then a city.
            // The screen is expected to finish by itself after the last tap.
            list.performItemClick(null, at[0], 0);
        }
        // Waiting for isFinishing ensures the picker has set its result before that result is
        // read.
        TestSupport.waitUntil(picker::isFinishing);
        shadowOf(caller).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** A microphone hearing a 440 Hz tone for the given seconds (16 kHz, 16 bit), then nothing. */
    private static final class Tone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Bytes still to deliver. It is volatile because the thread reading the AudioRecord lowers
         * it while record() polls it on the test thread.
         */
        volatile int left;
        /**
         * Running sample index, so the sine wave continues smoothly from one read to the next.
         */
        private int sample;

        Tone(int seconds) {
            // 16000 samples per second at 2 bytes each gives 32000 bytes per second. A 4-second
            // tone is therefore 128000 bytes.
            left = seconds * 32000;
        }

        @Override
        public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
            // Caps the read at what is asked and what is left, then clears the lowest bit to keep
            // whole 16-bit samples. For example, size 1279 with 5000 left gives 1278. Once left is
            // 0 every read returns 0 bytes: silence with no data.
            int n = Math.min(size, left) & ~1;
            for (int i = 0; i < n; i += 2, sample++) {
                // Amplitude 8000 out of a 16-bit range. The phase advances 440 cycles per 16000
                // samples.
                short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000));
                // Low byte first, then high byte: little-endian 16-bit PCM.
                b[off + i] = (byte) v;
                b[off + i + 1] = (byte) (v >> 8);
            }
            left -= n;
            // Reads never block, so yielding keeps the reading thread from starving the test
            // thread that waits on left.
            Thread.yield();
            return n;
        }
    }

    private static void touch(Activity a, int action) {
        long now = SystemClock.uptimeMillis();
        // Both events use the same timestamp and point (10,10) of the voice bar. Hold length comes
        // only from later() advancing the looper between the down and the up.
        a.findViewById(R.id.ll_voice).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    private static void later(int seconds) {
        // Runs the main-looper tasks that come due within the given seconds. This is how the app's
        // timers see time pass for holds, countdowns and playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Holds the voice bar while the microphone hears the given seconds, then lets go. */
    private static void record(Activity add, int seconds) throws Exception {
        // Installed before the press so the recording started by ACTION_DOWN reads this tone.
        Tone tone = new Tone(seconds);
        ShadowAudioRecord.setSource(tone);
        touch(add, MotionEvent.ACTION_DOWN);
        // Waits until the microphone has delivered every byte of the tone.
        TestSupport.waitUntil(() -> tone.left <= 0);
        // Advances the main clock by the same length, so the app's timer records, for example, 2
        // seconds (rejected as too short) or 4 (accepted).
        later(seconds);
        touch(add, MotionEvent.ACTION_UP);
    }

    /** A pending request as AddFriendActivity leaves it on the server. */
    private static String requested(String from, String to, String amount) {
        // Builds the request straight in server state instead of going through the app's
        // add-friend flow.
        return BackendServer.withState((State s) -> {
            State.FriendRequest q = new State.FriendRequest();
            q.id = s.nextId();
            q.from = account(from);
            q.to = account(to);
            q.remark = "对方请求加您为好友";
            // The voice URL points under the server's files path, but no file is stored in
            // s.files. Tests that play it set a ShadowMediaPlayer media info provider so the
            // player accepts the URL.
            q.voice = s.base + "/files/" + q.id + ".mp3";
            q.amount = State.money(amount);
            q.time = State.now();
            s.requests.put(q.id, q);
            // Returns the voice URL so a test can make that particular source fail.
            return q.voice;
        });
    }

    /** The texts of the friend-request row that names this person, once it shows what is wanted. */
    private static View requestRow(Activity screen, String nick, String wanted) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.new_friends);
        View[] row = new View[1];
        TestSupport.waitUntil(() -> {
            // Only rows currently laid out are searched. A match needs both the nickname and the
            // wanted text, so calling again with a status text waits for that row's state to
            // change.
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> texts = TestSupport.visibleTexts(list.getChildAt(i));
                row[0] = texts.contains(nick) && texts.contains(wanted) ? list.getChildAt(i) : row[0];
            }
            return row[0] != null;
        });
        return row[0];
    }

    @Test
    public void contactsListShowsSyncedFriendsByPinyinWithFilterSidebarAndFixedRows() throws Exception {
        // Four people with sexes 1 and 2. Three become my friends, and their pinyin initials are
        // A, L and Z.
        String me = person("王小明", 1), zhang = person("张三", 2), li = person("李四", 1), an = person("安琪", 2);
        befriend(me, zhang);
        befriend(me, li);
        befriend(me, an);
        TestSupport.signIn(me);
        MainActivity main = mainOn(R.id.tab_contact);
        ListView list = (ListView) main.findViewById(R.id.list);
        // Three fixed rows come first, then friends sorted by pinyin initial, each carrying that
        // initial as its header.
        assertEquals("[item_addfriend, item_new_friends, item_groups, 安琪/A, 李四/L, 张三/Z]", rows(list, 6).toString());
        assertTrue(texts(main).containsAll(asList("联系人", "添加好友", "申请与通知", "群聊", "A", "安琪", "L", "李四")));
        // The friends were also synced into the local contacts table.
        assertTrue(localContacts().containsAll(asList(account(zhang), account(li), account(an))));

        // The sidebar's Z scrolls to 张三; the filter box keeps the friends whose nickname has the text.
        View sidebar = main.findViewById(R.id.sidebar);
        // A y of 25.5/27 of the sidebar's height is the middle of the 26th of 27 equal bands. The
        // test expects it to select position 5: three fixed rows, then A, L, Z, so 张三.
        sidebar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, sidebar.getHeight() * 25.5f / 27, 0));
        assertEquals(5, list.getSelectedItemPosition());
        ((EditText) main.findViewById(R.id.query)).setText("李");
        // While filter text is set, the fixed rows are dropped too, so only the one match remains.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("[李四/L]", rows(list, 1).toString());
        ((EditText) main.findViewById(R.id.query)).setText("");
        // Clearing the filter must restore all six rows.
        rows(list, 6);

        // Positions 0 to 2 are the fixed rows, and each opens its own screen. Position 5 is a
        // friend row and opens that friend's home page.
        list.performItemClick(null, 0, 0);
        follow(main, SearchNewFriendActivity.class);
        list.performItemClick(null, 1, 1);
        started(main, NewFriendsActivity.class);
        list.performItemClick(null, 2, 2);
        started(main, GroupListActivity.class);
        list.performItemClick(null, 5, 5);
        assertEquals(account(zhang), started(main, UserInfoChannelActivity.class).getStringExtra("account"));
    }

    @Test
    public void recommendedPeopleOpenTheirHomePages() throws Exception {
        // Created last, so at this point this person is the newest user and is expected first in
        // the new-people grid.
        String newest = person("新来的", 2);
        MainActivity main = mainOn(R.id.tab_qiujiaowang);
        View group = recyclerRow(main.findViewById(R.id.recommend_recycler_view), 0);
        assertTrue(TestSupport.visibleTexts(group).contains("新人推荐"));
        ((GridView) group.findViewById(R.id.recommend_gv)).performItemClick(null, 0, 0);
        assertEquals(account(newest), started(main, UserInfoChannelActivity.class).getStringExtra("account"));

        SearchNewFriendActivity add = start(SearchNewFriendActivity.class, new Intent());
        View list = add.findViewById(R.id.recommend_recycler_view);
        assertTrue(TestSupport.visibleTexts(recyclerRow(list, 0)).contains("新人推荐"));
        // The list holds two groups, and the new-people group is the first.
        assertEquals(2, ((RecyclerView) list).getAdapter().getItemCount());
        assertTrue(texts(add).contains("添加好友"));
        add.findViewById(R.id.right_button).performClick();
        started(add, SearchConditionActivity.class);
    }

    /** Held sideways, the first group fills the screen, so scrolling lays out the next one. */
    @Test
    @Config(qualifiers = "land")
    public void pullingRecommendedPeopleAndScrollingBeforeTheAnswerKeepsTheList() throws Exception {
        person("被推荐", 1);
        MainActivity main = mainOn(R.id.tab_qiujiaowang);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recommend_recycler_view);
        recyclerRow(list, 0);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof QiuJiaoWangFragment) {
                ((QiuJiaoWangFragment) f).onRefresh();
            }
        }
        list.scrollBy(0, 2000);
        TestSupport.waitForAnswers();
        // After the answers arrive there must still be exactly two groups, so a refresh answered
        // mid-scroll neither empties nor doubles the list.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void searchByConditionsFindsTheMatchingPersonOrSaysNothingMatches() throws Exception {
        String me = person("找人的", 1), she = person("小美", 2);
        // Her nickname contains "小美", so a name-only search would match her. None of the
        // conditions set below are given to her, so only she is excluded.
        person("小美妹", 2);
        BackendServer.withState((State s) -> {
            State.User u = s.userByPhone(she);
            u.age = 20;
            u.orignalProvinceId = 4;
            u.orignalCityId = 5;
            u.schoolId = 5;
            u.school = "浙江大学";
            // The lambda returns the assignment's value because withState needs a result. The
            // birthday falls in the Libra date range picked below.
            return u.birthday = "2005-10-01";
        });
        TestSupport.signIn(me);
        SearchConditionActivity cond = start(SearchConditionActivity.class, new Intent());
        ((EditText) cond.findViewById(R.id.query)).setText("小美");
        cond.findViewById(R.id.sex).performClick();
        // Peeked rather than consumed, so answer() can still deliver the chosen sex to this
        // request.
        Activity sex = start(SelectInfoActivity.class, shadowOf(cond).peekNextStartedActivity());
        sex.findViewById(R.id.btn_female).performClick();
        answer(cond, sex);
        ((EditText) cond.findViewById(R.id.age)).setText("20");
        cond.findViewById(R.id.city).performClick();
        // Province then city, tapped on one picker screen.
        pick(cond, "浙江", "杭州");
        cond.findViewById(R.id.constellation).performClick();
        pick(cond, "天秤座");
        cond.findViewById(R.id.school).performClick();
        pick(cond, "浙江大学");
        assertTrue(texts(cond).containsAll(asList("女", "杭州", "天秤座", "浙江大学")));
        cond.findViewById(R.id.search_btn).performClick();
        ShowSearchActivity found = follow(cond, ShowSearchActivity.class);
        waitText(found, "小美");
        assertTrue(texts(found).containsAll(asList("筛选结果", "20岁", "浙江大学")));
        // The longer nickname must be filtered out by the conditions.
        assertFalse(texts(found).contains("小美妹"));
        recyclerRow(found.findViewById(R.id.find_recycler_view), 0).performClick();
        assertEquals(account(she), started(found, UserInfoChannelActivity.class).getStringExtra("account"));

        // All digits search by phone; a name nobody has gets "没有相关数据".
        for (String query : asList(she, "没有这个人")) {
            SearchConditionActivity again = start(SearchConditionActivity.class, new Intent());
            ((EditText) again.findViewById(R.id.query)).setText(query);
            again.findViewById(R.id.search_btn).performClick();
            found = follow(again, ShowSearchActivity.class);
            if (query.equals(she)) {
                waitText(found, "小美");
            }
        }
        // Refers to the second search. After the loop, found holds its screen, which must stay
        // empty.
        waitToast("没有相关数据");
        assertFalse(texts(found).contains("小美"));
    }

    @Test
    public void friendRequestCarriesARecordedMp3GreetingAndARedPacket() throws Exception {
        String me = person("求友者", 1), her = person("被加者", 2);
        TestSupport.signIn(me);
        // Every media source reports 4000 ms, so the app can prepare and play recordings without
        // real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // External storage is reported mounted so the recording can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        View addButton = home(her, "加为好友");
        addButton.performClick();
        // The controller is kept so that pause().resume() can be driven later to make the screen
        // reload the balance.
        ActivityController<AddFriendActivity> screen = Robolectric.buildActivity(AddFriendActivity.class,
                started((Activity) addButton.getContext(), AddFriendActivity.class)).setup();
        AddFriendActivity add = screen.get();
        waitText(add, "您当前余额为0.00");
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先录音", toast());

        // Hold to record more than 2 s, tap to play, hold 2 s to delete through VoiceClearActivity.
        record(add, 2);
        assertEquals("录制时间过短，请重新录制", toast());
        later(1);
        // Because the too-short take was discarded, submitting still asks for a recording first.
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先录音", toast());
        record(add, 4);
        assertEquals("录制完成，长按可删除", toast());
        TextView time = (TextView) add.findViewById(R.id.tv_time);
        // Reads the recorded length from the label after stripping the seconds sign, for example
        // "4″" becomes 4.
        int seconds = Integer.parseInt(time.getText().toString().replace("″", ""));
        touch(add, MotionEvent.ACTION_DOWN);
        touch(add, MotionEvent.ACTION_UP);
        later(1);
        // One second into playback the icon animates and the countdown shows one less, for example
        // "3″".
        assertTrue(((ImageView) add.findViewById(R.id.iv_voice)).getDrawable() instanceof AnimationDrawable);
        assertEquals((seconds - 1) + "″", time.getText().toString());
        // Holding the bar for 2 seconds opens VoiceClearActivity, and its btn_male confirms the
        // deletion.
        touch(add, MotionEvent.ACTION_DOWN);
        later(2);
        Activity clear = start(VoiceClearActivity.class, shadowOf(add).peekNextStartedActivity());
        clear.findViewById(R.id.btn_male).performClick();
        answer(add, clear);
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先录音", toast());
        // A fresh recording is needed again, because the previous one was deleted.
        record(add, 4);

        // A red packet of at least 1 yuan; more than the balance offers charging.
        add.findViewById(R.id.ll_redbag).performClick();
        Activity amount = start(SendFriendRedBagDialogAcitivity.class, shadowOf(add).peekNextStartedActivity());
        // ShadowToast is reset each round, so a null latest toast means none was shown. Empty and
        // 0.5 are refused for being under 1 yuan, while 5 passes silently.
        for (String typed : asList("", "0.5", "5")) {
            ShadowToast.reset();
            ((EditText) amount.findViewById(R.id.friend_remark)).setText(typed);
            amount.findViewById(R.id.ok_request_send).performClick();
            assertEquals(typed.equals("5") ? null : "红包金额最少为1元", toast());
        }
        answer(add, amount);
        add.findViewById(R.id.btn_submit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The balance is 0.00 and the red packet is 5, so submitting offers a top-up instead of
        // sending.
        assertEquals("您的余额不足，是否进行充值？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> true);
        started(add, SelectChargeTypeActivity.class);
        BackendServer.withState((State s) -> s.userByPhone(me).balance = State.money("20"));
        // Only the server balance changed. Pausing and resuming makes the screen fetch it again
        // and show 20.00.
        screen.pause().resume();
        waitText(add, "您当前余额为20.00");

        add.findViewById(R.id.btn_submit).performClick();
        waitToast("请求发送成功");
        // The screen closes itself once the request is sent.
        assertTrue(add.isFinishing());
        State.FriendRequest sent = BackendServer.withState((State s) -> {
            for (State.FriendRequest q : s.requests.values()) {
                if (q.from.equals(account(me)) && q.to.equals(account(her))) {
                    return q;
                }
            }
            return null;
        });
        assertEquals("对方请求加您为好友，有红包哦~", sent.remark);
        assertEquals("5.00", sent.amount.toPlainString());
        // The balance goes from 20 to 15, so the red packet is charged when the request is sent.
        assertEquals("15.00", BackendServer.withState((State s) -> s.userByPhone(me).balance.toPlainString()));
        // The stored file is keyed by the last path segment of the voice URL.
        byte[] mp3 = BackendServer.withState((State s) -> s.files.get(sent.voice.substring(sent.voice.lastIndexOf('/') + 1)).data);
        // Real audio content: more than 4000 bytes, starting with the 11-bit frame sync of an MPEG
        // audio header, which is 0xFF and then the top three bits of the second byte set.
        assertTrue("MP3 of " + mp3.length + " bytes", mp3.length > 4000 && (mp3[0] & 0xFF) == 0xFF && (mp3[1] & 0xE0) == 0xE0);
    }

    @Test
    public void aRecordingThatCannotBePlayedLeavesTheVoiceBarUsable() throws Exception {
        AddFriendActivity add = addFriend(person("录音者", 1), person("录音对象", 2));
        record(add, 4);
        // Every file the recording left in the app's voice store is made to throw on load, so
        // playback fails at preparation.
        for (File f : MyApplication.getInstance().getVoiceStore(null).listFiles()) {
            ShadowMediaPlayer.addException(DataSource.toDataSource(f.getAbsolutePath()), new IOException("corrupt"));
        }
        // tap to play, then tap again
        for (int i = 0; i < 2; i++) {
            touch(add, MotionEvent.ACTION_DOWN);
            touch(add, MotionEvent.ACTION_UP);
            later(1);
        }
        // No animation may be left running after the failed playback.
        assertFalse(((ImageView) add.findViewById(R.id.iv_voice)).getDrawable() instanceof AnimationDrawable);
    }

    /** A microphone the app may not open, as when the record permission is denied. */
    @Implements(AudioRecord.class)
    public static class DeniedMicrophone {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
            // A positive minimum buffer size lets the app build its AudioRecord. Only the start
            // then fails.
            return 1280;
        }

        @Implementation
        protected void startRecording() {
            // Throws the platform's exception for starting a recorder that never initialised.
            throw new IllegalStateException("startRecording() called on an uninitialized AudioRecord.");
        }
    }

    @Test
    @Config(shadows = DeniedMicrophone.class)
    public void aRecordingThatCannotStartLeavesNothingToSend() throws Exception {
        AddFriendActivity add = addFriend(person("没权限", 1), person("无麦克风", 2));
        touch(add, MotionEvent.ACTION_DOWN);
        // Pressing the bar with no working microphone shows the permission toast straight away.
        assertEquals("请先开启录音权限", toast());
        touch(add, MotionEvent.ACTION_UP);
        add.findViewById(R.id.btn_submit).performClick();
        // Nothing was recorded, so there is nothing to send.
        assertEquals("请先录音", toast());
    }

    /** The add-friend screen of the first person, signed in, for the second. */
    private static AddFriendActivity addFriend(String me, String her) throws Exception {
        TestSupport.signIn(me);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Started directly with the "toUserAccount" extra, skipping the target's home page.
        AddFriendActivity add = start(AddFriendActivity.class, new Intent().putExtra("toUserAccount", account(her)));
        // The balance line appearing shows the screen has loaded its data from the server.
        waitText(add, "您当前余额为0.00");
        return add;
    }

    @Test
    public void acceptingARequestMakesBothFriendsAndRefusingAndClearingWork() throws Exception {
        String me = person("申请人", 1), her = person("接收人", 2), other = person("被拒者", 1);
        // Two pending requests to her, one carrying a 3-yuan red packet and one carrying none.
        requested(me, her, "3");
        requested(other, her, "0");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        TestSupport.signIn(her);
        MainActivity main = mainOn(R.id.tab_contact);
        ListView list = (ListView) main.findViewById(R.id.list);
        rows(list, 3);
        // Position 1 is the fixed requests row of the contacts list.
        list.performItemClick(null, 1, 1);
        NewFriendsActivity requests = follow(main, NewFriendsActivity.class);
        View row = requestRow(requests, "申请人", "对方请求加您为好友");
        ImageView play = (ImageView) row.findViewById(R.id.play_new_friend_request_btn);
        play.performClick();
        // Playing swaps the button's image to icon_stop.
        assertEquals(R.drawable.icon_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
        row.findViewById(R.id.agree__new_friend_request_btn).performClick();
        waitToast("处理成功");
        assertTrue(friends(me, her));
        // Accepting credits the 3-yuan red packet to her balance.
        assertEquals("3.00", BackendServer.withState((State s) -> s.userByPhone(her).balance.toPlainString()));
        assertTrue(localContacts().contains(account(me)));
        // The accepted row now shows its added status instead of the request text.
        requestRow(requests, "申请人", "已添加");
        requestRow(requests, "被拒者", "对方请求加您为好友").findViewById(R.id.refuse_new_friend_request_btn).performClick();
        requestRow(requests, "被拒者", "已拒绝");
        // A refusal must leave the two users unfriended.
        assertFalse(friends(other, her));

        // Each side's contacts tab, reloaded after a fresh sign-in, shows the other.
        assertEquals("[申请人/S]", contactsOf(her).toString());
        assertEquals("[接收人/J]", contactsOf(me).toString());
        NewFriendsActivity sent = start(NewFriendsActivity.class, new Intent());
        requestRow(sent, "接收人", "请求已接受");

        // Clearing hides what is listed; with nothing listed there is nothing to clear.
        for (int i = 0; i < 2; i++) {
            sent.findViewById(R.id.right_button).performClick();
            Activity op = start(OperateNewFriendActivity.class, shadowOf(sent).peekNextStartedActivity());
            op.findViewById(R.id.btn_male).performClick();
            answer(sent, op);
            TestSupport.waitForAnswers();
            // A count of 2 is the header and footer alone. The first round clears every request
            // row, and the second finds nothing to clear and raises the toast.
            assertEquals(2, ((ListView) sent.findViewById(R.id.new_friends)).getAdapter().getCount());
        }
        assertEquals("没有需要清除的数据", toast());
    }

    @Test
    public void friendRequestsLoadTheNextPageAfterARefresh() throws Exception {
        String her = person("收到很多", 2), from = person("常申请", 1);
        // 31 requests: one more than fits on a page.
        for (int i = 0; i < 31; i++) {
            requested(from, her, "0");
        }
        TestSupport.signIn(her);
        NewFriendsActivity requests = start(NewFriendsActivity.class, new Intent());
        ListView list = (ListView) requests.findViewById(R.id.new_friends);
        // a page is 30 rows; the list adds its header and footer
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 32);
        requests.onRefresh();
        TestSupport.waitForAnswers();
        requests.onLoadMore();
        TestSupport.waitForAnswers();
        // 33 is all 31 rows plus two. Load-more after a refresh must fetch only the one remaining
        // row, without repeating the first page.
        assertEquals(33, list.getAdapter().getCount());
    }

    @Test
    public void aRequestVoiceThatFailsToLoadLeavesTheOthersPlayable() throws Exception {
        String her = person("听语音", 2);
        String bad = requested(person("坏语音", 1), her, "0");
        requested(person("好语音", 1), her, "0");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // Only the bad request's voice URL throws, with every other source still playable.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("404"));
        TestSupport.signIn(her);
        NewFriendsActivity requests = start(NewFriendsActivity.class, new Intent());
        requestRow(requests, "坏语音", "对方请求加您为好友").findViewById(R.id.play_new_friend_request_btn).performClick();
        assertEquals("语音加载失败", toast());
        ImageView play = (ImageView) requestRow(requests, "好语音", "对方请求加您为好友").findViewById(R.id.play_new_friend_request_btn);
        play.performClick();
        // The second row still plays after the first one failed.
        assertEquals(R.drawable.icon_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void minesFriendsRowOpensFriendRequestsAndItsBadgeGoesOut() throws Exception {
        TestSupport.signIn(person("有新申请", 1));
        // A count of 2 pending requests is stored before MainActivity is built, so the mine tab
        // reads it as its badge.
        RuntimeEnvironment.getApplication().getSharedPreferences("sharedpreferences_other", 0).edit().putInt("newFriendRequest", 2).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        main.get().findViewById(R.id.tab_mine).performClick();
        TestSupport.waitUntil(() -> true);
        TextView badge = (TextView) main.get().findViewById(R.id.friend_tip);
        assertEquals("2", badge.getText().toString());
        main.get().findViewById(R.id.myfriend_layout).performClick();
        follow(main.get(), NewFriendsActivity.class);
        // Coming back from the requests screen re-reads the count, and the badge must be gone.
        main.pause().resume();
        assertFalse(badge.isShown());
    }

    @Test
    public void deletingAFriendFromTheirHomePageDropsThemOnTheServerAndLocally() throws Exception {
        String me = person("删除者", 1), him = person("被删者", 1);
        befriend(me, him);
        assertEquals("[被删者/B]", contactsOf(me).toString());
        assertTrue(localContacts().contains(account(him)));
        TextView button = home(him, "删除好友");
        button.performClick();
        waitToast("删除好友成功");
        assertFalse(friends(me, him));
        // The local delete is polled because it finishes after the server reply.
        TestSupport.waitUntil(() -> !localContacts().contains(account(him)));
        assertEquals("加为好友", button.getText().toString());
        // The contact must also be gone from the app's in-memory contact map, not only from the
        // database.
        assertFalse(MyApplication.getInstance().getContactList().containsKey(account(him)));
        assertEquals("[]", contactsOf(me).toString());
    }

    @Test
    public void followListsShowWhoIFollowAndWhoFollowsMeBySex() throws Exception {
        String me = person("关注者", 1), girl = person("女同学", 2), boy = person("男同学", 1), fan = person("粉丝", 2);
        BackendServer.withState((State s) -> s.set(s.follows, account(me)).addAll(asList(account(girl), account(boy)))
                && s.set(s.follows, account(fan)).add(account(me)));
        TestSupport.signIn(me);
        FollowActivity follows = start(FollowActivity.class, new Intent());
        View list = follows.findViewById(R.id.my_recycler_view);
        waitText(follows, "男同学");
        assertTrue(texts(follows).contains("女同学"));
        follows.findViewById(R.id.female_follow).performClick();
        // The female filter hides the male user.
        TestSupport.waitUntil(() -> !texts(follows).contains("男同学"));
        assertTrue(texts(follows).contains("女同学"));
        recyclerRow(list, 0).performClick();
        assertEquals(account(girl), started(follows, UserInfoChannelActivity.class).getStringExtra("account"));
        follows.findViewById(R.id.follow_me).performClick();
        waitText(follows, "粉丝");
        recyclerRow(list, 0).performClick();
        assertEquals(account(fan), started(follows, UserInfoChannelActivity.class).getStringExtra("account"));
        follows.findViewById(R.id.male_follow).performClick();
        // The fan's sex is 2, so the male filter must hide the fan.
        TestSupport.waitUntil(() -> !texts(follows).contains("粉丝"));
    }

    @Test
    public void guestIsAskedToLogInOnContactsAndOnAddFriend() throws Exception {
        // No signIn is made in this test, so the contacts tab and the add button are used as a
        // guest.
        String someone = person("某人", 2);
        MainActivity main = mainOn(R.id.tab_contact);
        assertLoginPrompt(main);
        // The guest's contacts tab must not show the fixed requests row.
        assertFalse(texts(main).contains("申请与通知"));
        View addButton = home(someone, "加为好友");
        addButton.performClick();
        assertLoginPrompt((Activity) addButton.getContext());
    }

    private static void assertLoginPrompt(Activity on) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The login dialog must be the most recent one shown.
        assertEquals("您还没有登录，是否登录？", shadowOf(dialog).getMessage().toString());
        // Confirming the prompt must lead to LoginActivity from the screen that asked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> true);
        started(on, LoginActivity.class);
    }
}
