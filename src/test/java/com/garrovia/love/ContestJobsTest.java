/*
 * Drives the beauty contest's screens under Robolectric against an in-process backend, checking
 * each screen and the backend state it leaves behind. The server is started once for the class, so
 * its state carries over between tests, and each test mints fresh accounts through phone() to
 * avoid clashing with earlier ones. The helpers entrant, signUpForm, fillForm and addPhoto reach
 * the contest through the app's own taps, as a user would. held makes chosen requests fail with a
 * timeout, and views walks the live view tree to find widgets that have no fixed id.
 */
package com.garrovia.love;

import static com.garrovia.love.TestSupport.waitUntil;
import static com.garrovia.love.WalletJobsTest.dialogMessage;
import static com.garrovia.love.WalletJobsTest.expectToast;
import static com.garrovia.love.WalletJobsTest.nick;
import static com.garrovia.love.WalletJobsTest.open;
import static com.garrovia.love.WalletJobsTest.pickPicture;
import static com.garrovia.love.WalletJobsTest.signIn;
import static com.garrovia.love.WalletJobsTest.start;
import static com.garrovia.love.WalletJobsTest.tap;
import static com.garrovia.love.WalletJobsTest.texts;
import static com.garrovia.love.WalletJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServer;
import backend.State;

import com.garrovia.love.activity.AdActivity;
import com.garrovia.love.activity.MainActivity;
import com.garrovia.love.activity.XiaoHuaActivity;
import com.garrovia.love.activity.XiaoHuaDetailActivity;
import com.garrovia.love.activity.XiaoHuaHistoryActivity;
import com.garrovia.love.activity.XiaoHuaSignUpFirstActivity;
import com.garrovia.love.activity.XiaoHuaSignUpSecondActivity;
import com.garrovia.love.adapter.AdAdapter;
import com.garrovia.love.adapter.BannerAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** Issue 12: the beauty contest (最美校花), through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class ContestJobsTest {
    /**
     * Only ever grows: phone() pre-increments it, and fillForm reuses its current value. That
     * keeps each minted phone number, and the nickname and contact number typed with it, unique
     * within the run.
     */
    private static int seq = 5000;

    /**
     * Runs once per class, so every test shares one server and the accounts, entries and ads
     * earlier tests left behind.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Runs before every test rather than once per class, so what WalletJobsTest.track sets up is
     * renewed for each test.
     */
    @Before
    public void countRequests() {
        WalletJobsTest.track();
    }

    @Test
    public void browsesEntriesFromTheBannerAndTheDiscoverTab() throws Exception {
        // Two entrants are made before anyone signs in, so the list has at least two entries from
        // this test, whatever earlier tests left.
        String x = entrant();
        String y = entrant();
        signIn(phone());
        Activity main = start(MainActivity.class, null);
        // The banner pager's pages appear only after its data loads, so this waits for a first
        // child before clicking it.
        waitUntil(() -> !views(main, v -> v instanceof ViewPager && ((ViewPager) v).getAdapter() instanceof BannerAdapter
                && ((ViewPager) v).getChildCount() > 0).isEmpty());
        ((ViewPager) views(main, v -> v instanceof ViewPager && ((ViewPager) v).getAdapter() instanceof BannerAdapter).get(0))
                .getChildAt(0).performClick();
        XiaoHuaActivity contest = open(main, XiaoHuaActivity.class).get();
        RecyclerView rows = (RecyclerView) contest.findViewById(R.id.beauty_recyclerview);
        // Waits for more than three items, so the entry rows have loaded alongside whatever rows
        // the list always has.
        waitUntil(() -> rows.getAdapter().getItemCount() > 3);
        assertEquals(1, ((ViewPager) contest.findViewById(R.id.viewpager)).getAdapter().getCount());
        waitUntil(() -> !views(contest, v -> v.getId() == R.id.iv_ad1 && v.isShown()).isEmpty());
        assertEquals(1, views(contest, v -> v.getId() == R.id.iv_ad2 && v.isShown()).size());
        assertTrue(texts(contest).contains("我要报名") && texts(contest).contains("历史回顾"));
        scrollTo(contest, rows, nick(y));
        List<String> row = scrollTo(contest, rows, nick(x));
        // A new entrant has no votes yet, so its row shows the school set in entrant() and a count
        // of "0".
        assertTrue(row.toString(), row.contains("北京大学") && row.contains("0"));
        tap(contest, nick(x));
        XiaoHuaDetailActivity detail = open(contest, XiaoHuaDetailActivity.class).get();
        // The detail grid holds one picture, because entrant() uploads exactly one photo.
        waitUntil(() -> ((android.widget.GridView) detail.findViewById(R.id.gridview)).getCount() == 1);
        assertTrue(texts(detail).contains(nick(x)));

        main.findViewById(R.id.tab_discover).performClick();
        // The condition is already true, so this only gives waitUntil its chance to let pending UI
        // work run before the next tap.
        waitUntil(() -> true);
        tap(main, "校花校草");
        RecyclerView tab = (RecyclerView) views(main, v -> v.getId() == R.id.beauty_recyclerview && v.isShown()).get(0);
        waitUntil(() -> tab.getAdapter().getItemCount() > 3);
        scrollTo(main, tab, nick(y));
        scrollTo(main, tab, nick(x));
    }

    @Test
    public void beautyListsLoadWhenAnAdRequestFails() throws Exception {
        String x = entrant();
        // Both ad requests time out on the first load; the entry list must still fill and the
        // pull-to-refresh spinner must stop.
        XiaoHuaActivity contest = held(() -> start(XiaoHuaActivity.class, null), "position=107", "position=201");
        RecyclerView rows = (RecyclerView) contest.findViewById(R.id.beauty_recyclerview);
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) contest.findViewById(R.id.srl_beauty);
        TestSupport.waitForAnswers();
        assertFalse(spinner.isRefreshing());
        scrollTo(contest, rows, "历史回顾");
        scrollTo(contest, rows, nick(x));
        // On refresh only the request matching "position=107" fails. The header row and the entry
        // must still be reachable afterwards.
        held(() -> {
            contest.onRefresh();
            return null;
        }, "position=107");
        TestSupport.waitForAnswers();
        assertFalse(spinner.isRefreshing());
        scrollTo(contest, rows, "历史回顾");
        scrollTo(contest, rows, nick(x));

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, null).setup();
        MainActivity main = home.get();
        main.findViewById(R.id.tab_discover).performClick();
        waitUntil(() -> true);
        held(() -> {
            tap(main, "校花校草");
            return null;
        }, "position=107");
        TestSupport.waitForAnswers();
        RecyclerView tab = (RecyclerView) views(main, v -> v.getId() == R.id.beauty_recyclerview && v.isShown()).get(0);
        SwipeRefreshLayout tabSpinner = (SwipeRefreshLayout) views(main, v -> v.getId() == R.id.srl_beauty && v.isShown()).get(0);
        assertFalse(tabSpinner.isRefreshing());
        scrollTo(main, tab, nick(x));
        int count = tab.getAdapter().getItemCount();
        // Pausing and resuming the home screen with both ad requests failing must neither add rows
        // nor drop them, so the item count is compared with the one taken before.
        held(() -> home.pause().resume(), "position=107", "position=201");
        TestSupport.waitForAnswers();
        assertEquals(count, tab.getAdapter().getItemCount());
        assertFalse(tabSpinner.isRefreshing());
    }

    @Test
    public void bannersStopTurningWhenEmptiedOrLeft() throws Exception {
        String x = entrant();
        // Adds a copy of the first ad under id "9", so the ad list has at least two items and
        // banners get two pages. top keeps the original and the copy so both can be taken out and
        // put back.
        List<JsonElement> top = BackendServer.withState(s -> {
            JsonObject ad = s.ads.get(0).getAsJsonObject().deepCopy();
            ad.addProperty("id", "9");
            s.ads.add(ad);
            return new ArrayList<>(Arrays.asList(s.ads.get(0), ad));
        });
        try {
            ActivityController<XiaoHuaActivity> contest = Robolectric.buildActivity(XiaoHuaActivity.class, null).setup();
            twoPageBanner(contest.get());
            scrollTo(contest.get(), (RecyclerView) contest.get().findViewById(R.id.beauty_recyclerview), nick(x));
            tap(contest.get(), nick(x));
            ActivityController<XiaoHuaDetailActivity> detail = open(contest.get(), XiaoHuaDetailActivity.class);
            stopsWhenLeft(detail, twoPageBanner(detail.get()));

            ((RecyclerView) contest.get().findViewById(R.id.beauty_recyclerview)).scrollToPosition(0);
            waitUntil(() -> true);
            // With both banner ads removed and the screen refreshed, four seconds of idle time run
            // the banner's timers while it has no pages.
            BackendServer.withState(s -> top.stream().allMatch(s.ads::remove));
            contest.get().onRefresh();
            TestSupport.waitForAnswers();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            BackendServer.withState(s -> {
                // The ads are appended back at the end of the list, so their order there can
                // differ from before the removal.
                top.forEach(s.ads::add);
                return null;
            });
            contest.get().onRefresh();
            stopsWhenLeft(contest, twoPageBanner(contest.get()));

            ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, null).setup();
            home.get().findViewById(R.id.tab_discover).performClick();
            waitUntil(() -> true);
            tap(home.get(), "校花校草");
            stopsWhenLeft(home, twoPageBanner(home.get()));
        } finally {
            // Only the copy is removed, which returns the ad list to its earlier contents once the
            // original has been put back above.
            BackendServer.withState(s -> s.ads.remove(top.get(1)));
        }
    }

    @Test
    public void signsUpWithEachFieldChecked() throws Exception {
        String me = signIn(phone());
        XiaoHuaSignUpFirstActivity first = signUpForm();
        assertEquals("第二届校花大赛", ((EditText) first.findViewById(R.id.game_id_edit)).getText().toString());
        assertTrue(first.findViewById(R.id.next_setp).isEnabled());
        // The rule box starts unchecked, so the first tap on next is refused with a toast, even
        // though the button is enabled.
        expectToast("请先同意规则", () -> tap(first, "下一步"));
        tap(first, "《活动规则》");
        // The rules link opens AdActivity with the extra "type" set to "rule".
        assertEquals("rule", open(first, AdActivity.class).get().getIntent().getStringExtra("type"));
        first.findViewById(R.id.checkbox).performClick();
        tap(first, "下一步");
        assertEquals("请输入昵称", error(first, R.id.name_eidt));
        type(first, R.id.name_eidt, "花花");
        tap(first, "下一步");
        assertEquals("请输入手机号", error(first, R.id.phone_edit));
        type(first, R.id.phone_edit, "13900001111");
        // Clearing the prefilled game field makes the game the only missing field, so its error is
        // checked by itself.
        type(first, R.id.game_id_edit, "");
        tap(first, "下一步");
        assertEquals("请选择比赛", error(first, R.id.game_id_edit));
        type(first, R.id.game_id_edit, "第二届校花大赛");
        first.findViewById(R.id.checkbox).performClick();
        // Unchecking the rule box disables the next button; checking it again on the following
        // line enables it.
        assertFalse(first.findViewById(R.id.next_setp).isEnabled());
        first.findViewById(R.id.checkbox).performClick();
        tap(first, "下一步");
        XiaoHuaSignUpSecondActivity second = open(first, XiaoHuaSignUpSecondActivity.class).get();
        // Moving to the second step finishes the first screen, so pressing back never returns to
        // the filled-in form.
        assertTrue(first.isFinishing());
        State.Beauty b = mine(me);
        assertEquals(b.id, second.getIntent().getStringExtra("beautyId"));
        assertEquals("花花", b.realName);
        assertEquals("13900001111", b.phone);
        // The game id "2" is stored for the prefilled game name checked at the start of this test.
        assertEquals("2", b.gameId);
        assertEquals(1, b.sex);
    }

    @Test
    public void uploadsUpToThreePhotosSetsTheCoverAndEditsThemLater() throws Exception {
        String me = signIn(phone());
        XiaoHuaSignUpSecondActivity second = fillForm(signUpForm());
        assertTrue(texts(second).contains("报名"));
        // Submitting with no photo is refused with a toast before anything is saved.
        expectToast("请上传至少一张图片", () -> second.findViewById(R.id.left_image).performClick());
        for (int i = 0; i < 3; i++) {
            addPhoto(second);
        }
        Intent last = shadowOf(second).peekNextStartedActivity();
        second.findViewById(R.id.img_add).performClick();
        // After three photos a fourth tap on the add button starts no new activity: the next
        // started intent is still the one from the third upload.
        assertSame(last, shadowOf(second).peekNextStartedActivity());
        List<State.Photo> photos = BackendServer.withState(s -> new ArrayList<>(mine(me).photos));
        assertEquals(3, photos.size());
        AdapterView<?> grid = (AdapterView<?>) second.findViewById(R.id.gvisv_photo);
        // Clicking a grid item deletes that photo both on screen and on the server; the grid count
        // and the stored list each drop to two.
        grid.performItemClick(null, 0, 0);
        waitUntil(() -> grid.getAdapter().getCount() == 2);
        assertEquals(2, BackendServer.withState(s -> mine(me).photos.size()).intValue());
        expectToast("校花信息编辑完成", () -> second.findViewById(R.id.left_image).performClick());
        // Once the first photo is deleted, the cover is the former second photo, photos.get(1).
        assertEquals(photos.get(1).url, BackendServer.withState(s -> mine(me).photo));

        XiaoHuaActivity contest = start(XiaoHuaActivity.class, null);
        // The row's label is read when the ad answer comes, which may be before checkSignUp's:
        // a pull to refresh, once both are in, shows it from the answered sign-up state.
        TestSupport.waitForAnswers();
        contest.onRefresh();
        waitUntil(() -> texts(contest).contains("个人主页"));
        tap(contest, "个人主页");
        XiaoHuaDetailActivity detail = open(contest, XiaoHuaDetailActivity.class).get();
        assertTrue(texts(detail).contains("我的主页"));
        tap(detail, "修改");
        XiaoHuaSignUpSecondActivity edit = open(detail, XiaoHuaSignUpSecondActivity.class).get();
        AdapterView<?> editGrid = (AdapterView<?>) edit.findViewById(R.id.gvisv_photo);
        assertEquals(2, editGrid.getAdapter().getCount());
        editGrid.performItemClick(null, 0, 0);
        waitUntil(() -> editGrid.getAdapter().getCount() == 1);
        assertEquals(1, BackendServer.withState(s -> mine(me).photos.size()).intValue());
        expectToast("校花信息编辑完成", () -> edit.findViewById(R.id.left_image).performClick());
        // After the edit screen deletes its first remaining photo as well, the cover moves on to
        // the original third photo.
        assertEquals(photos.get(2).url, BackendServer.withState(s -> mine(me).photo));
    }

    @Test
    public void votesForAnotherUsersEntry() throws Exception {
        String x = entrant();
        String voter = signIn(phone());
        XiaoHuaActivity contest = start(XiaoHuaActivity.class, null);
        RecyclerView rows = (RecyclerView) contest.findViewById(R.id.beauty_recyclerview);
        waitUntil(() -> rows.getAdapter().getItemCount() > 3);
        scrollTo(contest, rows, nick(x));
        tap(contest, nick(x));
        // Keeps the intent that opened this entry's detail screen, so the same entry can be
        // reopened later as a guest.
        Intent shown = shadowOf(contest).peekNextStartedActivity();
        ActivityController<XiaoHuaDetailActivity> detail = open(contest, XiaoHuaDetailActivity.class);
        TextView count = (TextView) detail.get().findViewById(R.id.suport_count);
        waitUntil(() -> "0".equals(count.getText().toString()));
        tap(detail.get(), "投票");
        waitUntil(() -> "1".equals(count.getText().toString()));
        assertTrue(BackendServer.withState(s -> mine(x).voters.contains(voter)));
        expectToast("您已经投过票了", () -> tap(detail.get(), "投票"));
        // Blanking the count first means the "1" seen after resume must come from reloading the
        // entry, not from text left over.
        count.setText("");
        detail.pause().resume();
        WalletJobsTest.settle();
        assertEquals("1", count.getText().toString());
        assertEquals(1, BackendServer.withState(s -> mine(x).voters.size()).intValue());

        // With the user info cleared, voting on the same entry asks the guest to sign in instead
        // of sending a vote.
        MyApplication.getInstance().clearUserInfo();
        XiaoHuaDetailActivity guest = start(XiaoHuaDetailActivity.class, shown);
        tap(guest, "投票");
        assertEquals("您还没有登录，是否登录？", dialogMessage());
    }

    @Test
    public void browsesHistoryByMonthAndGame() throws Exception {
        String past = TestSupport.newUser(phone());
        // Seeds an entry in game "1" with one voter, so it belongs to the earlier game and shows a
        // vote count of "1".
        BackendServer.withState(s -> {
            State.Beauty b = new State.Beauty();
            b.id = s.nextId();
            b.gameId = "1";
            b.account = past;
            b.realName = "往届";
            b.school = "清华大学";
            b.photo = s.base + "/files/seed/past.png";
            b.voters.add("someone");
            return s.beauties.put(b.id, b);
        });
        signIn(phone());
        XiaoHuaActivity contest = start(XiaoHuaActivity.class, null);
        waitUntil(() -> texts(contest).contains("历史回顾"));
        tap(contest, "历史回顾");
        XiaoHuaHistoryActivity history = open(contest, XiaoHuaHistoryActivity.class).get();
        waitUntil(() -> texts(history).contains("第二届校花大赛"));
        WalletJobsTest.settle();
        assertTrue(texts(history).contains("2016-06-01") && texts(history).contains("2016-06-30"));
        // The seeded earlier-game entry is not shown for the month listed first.
        assertFalse(texts(history).contains(nick(past)));

        history.findViewById(R.id.right_button).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ListView months = (ListView) menu.getContentView();
        // The month menu lists the newer month first; picking the second item, index 1, loads the
        // earlier game.
        assertEquals("2016年06月", months.getAdapter().getItem(0));
        assertEquals("2016年05月", months.getAdapter().getItem(1));
        months.performItemClick(null, 1, 1);
        waitUntil(() -> texts(history).contains(nick(past)));
        assertTrue(texts(history).contains("第一届校花大赛") && texts(history).contains("清华大学") && texts(history).contains("1"));
        tap(history, nick(past));
        XiaoHuaDetailActivity detail = open(history, XiaoHuaDetailActivity.class).get();
        // The vote button is hidden on an entry reached from history.
        assertFalse(detail.findViewById(R.id.btn_vote).isShown());
    }

    // ---- helpers -------------------------------------------------------------------------

    private static String phone() {
        // Pre-increments, so with seq at 5000 the first call returns "13812005001".
        return "1381200" + (++seq);
    }

    /** A new user of 北京大学 signs up from the contest screen with one photo; returns the account. */
    private static String entrant() throws Exception {
        String phone = phone();
        String account = TestSupport.newUser(phone);
        // The school is stored before signIn, so whatever the sign-in reads from the user record
        // already carries it. The lambda returns the assignment only so withState has a value to
        // give back.
        BackendServer.withState(s -> {
            s.user(account).schoolId = 1;
            return s.user(account).school = "北京大学";
        });
        signIn(phone);
        XiaoHuaSignUpSecondActivity second = fillForm(signUpForm());
        addPhoto(second);
        // Submitting is what saves the entry, so when this returns the account has a complete
        // entry with one photo.
        expectToast("校花信息编辑完成", () -> second.findViewById(R.id.left_image).performClick());
        return account;
    }

    /** The contest screen's "我要报名" for the signed-in user. */
    private static XiaoHuaSignUpFirstActivity signUpForm() throws Exception {
        XiaoHuaActivity contest = start(XiaoHuaActivity.class, null);
        // Waits for the sign-up label, which is present only once the contest screen has its data.
        waitUntil(() -> texts(contest).contains("我要报名"));
        tap(contest, "我要报名");
        return open(contest, XiaoHuaSignUpFirstActivity.class).get();
    }

    private static XiaoHuaSignUpSecondActivity fillForm(XiaoHuaSignUpFirstActivity first) throws Exception {
        // Nickname and phone reuse the seq value of the last phone() call, so each entrant gets
        // its own pair.
        type(first, R.id.name_eidt, "花" + seq);
        type(first, R.id.phone_edit, "1390000" + seq);
        first.findViewById(R.id.checkbox).performClick();
        tap(first, "下一步");
        return open(first, XiaoHuaSignUpSecondActivity.class).get();
    }

    private static void addPhoto(XiaoHuaSignUpSecondActivity second) throws Exception {
        second.findViewById(R.id.img_add).performClick();
        // The toast log is reset before picking the picture, so a success toast left by an earlier
        // upload cannot end the wait too early.
        ShadowToast.reset();
        pickPicture(second);
        waitUntil(() -> ShadowToast.showedToast("图片上传成功"));
    }

    /** Runs the step while the server holds its answers, then answers the app's request to each part with a timeout. */
    private static <T> T held(Supplier<T> step, String... parts) {
        // The step runs inside withState so its requests are sent before anything is answered.
        // Each part given is then answered with a timeout. The step's own result is passed back to
        // the caller.
        return BackendServer.withState(s -> {
            T result = step.get();
            for (String part : parts) {
                TestSupport.failWithoutMessage(part);
            }
            return result;
        });
    }

    /** The shown ad banner, once it has two pages. */
    private static ViewPager twoPageBanner(Activity a) throws Exception {
        // Matches only a visible ad banner whose adapter reports exactly two pages, so a banner
        // still empty or still loading is passed over.
        Predicate<View> banner = v -> v instanceof ViewPager && v.isShown() && ((ViewPager) v).getAdapter() instanceof AdAdapter
                && ((ViewPager) v).getAdapter().getCount() == 2;
        waitUntil(() -> !views(a, banner).isEmpty());
        return (ViewPager) views(a, banner).get(0);
    }

    /** Leaves the screen; its banner no longer turns while time passes. */
    private static void stopsWhenLeft(ActivityController<?> screen, ViewPager banner) {
        // The page is read before the screen is torn down. If the timers still turned, the four
        // idle seconds would move the banner off it.
        int page = banner.getCurrentItem();
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(page, banner.getCurrentItem());
    }

    private static State.Beauty mine(String account) {
        // Takes the first entry whose account matches. If the account has no entry,
        // findFirst().get() throws NoSuchElementException.
        return BackendServer.withState(s -> s.beauties.values().stream().filter(b -> b.account.equals(account)).findFirst().get());
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        // Gives null when the field has no error set, so a passing field reads as null rather than
        // an empty string.
        return e == null ? null : e.toString();
    }

    /** Scrolls the list until a row shows the text; returns the texts then shown. */
    private static List<String> scrollTo(Activity a, RecyclerView list, String text) throws Exception {
        // The item count is read again on each pass, so rows that arrive during scrolling are also
        // visited.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            waitUntil(() -> true);
            if (texts(a).contains(text)) {
                // Returns every text then shown on the screen, not just the matching row's, so
                // callers check membership only.
                return texts(a);
            }
        }
        // Reaching the end of the list without a match fails the test, naming the missing text.
        throw new AssertionError(text + " not in the list");
    }

    /** The views of the screen that pass the test. */
    private static List<View> views(Activity a, Predicate<View> test) {
        // Used as a queue: children are appended as each view is visited, and the index loop
        // reaches them too, giving a breadth-first walk.
        List<View> all = new ArrayList<>(), found = new ArrayList<>();
        // The decor view is the root, so the window's own frame is tested along with the content
        // views.
        all.add(a.getWindow().getDecorView());
        for (int i = 0; i < all.size(); i++) {
            View v = all.get(i);
            if (test.test(v)) {
                found.add(v);
            }
            for (int j = 0; v instanceof ViewGroup && j < ((ViewGroup) v).getChildCount(); j++) {
                all.add(((ViewGroup) v).getChildAt(j));
            }
        }
        // Found views come back in breadth-first order, so get(0) is the shallowest match.
        return found;
    }
}
