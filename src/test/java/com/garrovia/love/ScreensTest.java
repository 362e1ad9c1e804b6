/*
 * Drives every activity declared in the manifest through Robolectric against a local backend that
 * is started once for the class. The main test first seeds the backend over raw HTTP through call
 * and get: two users, posts in each channel, a red packet, a chat group and a beauty entry. It
 * then builds a table of Screen entries that pair each activity with the extras its callers put
 * and, optionally, a text it must show. Each entry is launched as a guest (guest entries only) and
 * again signed in, and show adds every exception or missing text to the shared broken list. watch
 * must run before any launch, because settle relies on its count of in-flight requests; signOut
 * restores the previous exception handler after each test.
 */
package com.garrovia.love;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;

import backend.State;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.FileMessageBody;
import com.garrovia.love.activity.*;
import com.garrovia.love.fragment.BaseFragment;
import com.garrovia.love.model.BeautyData;
import com.garrovia.love.model.ChannelItemData;
import com.garrovia.love.model.GameData;
import com.garrovia.love.model.GroupData;
import com.garrovia.love.model.UserData;
import com.garrovia.love.model.VersionData;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wq.photo.MediaChoseActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Every activity of the manifest is created and shown with the extras its callers put; every tab shows. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * ME and OTHER are the phone numbers the two accounts are created with; ME is also reused as
     * the phone extra for login and password recovery, and as the withdrawal account.
     */
    private static final String ME = "13807770001", OTHER = "13807770002";
    private static final Gson GSON = new Gson();

    /**
     * Fills the intent for one table entry; it is declared to throw so an extra built from seeded
     * data may raise a checked exception, which show catches along with everything else.
     */
    interface Extras {
        void put(Intent i) throws Exception;
    }

    /** A screen, the extras its callers put, whether a guest reaches it, and a text of the server's answer it shows. */
    private static final class Screen {
        final Class<? extends Activity> type;
        final boolean guest;
        final Extras extras;
        /**
         * When null, the entry only has to open, settle and close without an exception; otherwise
         * this exact string must be among the window's visible texts.
         */
        String shows;

        Screen(Class<? extends Activity> type, boolean guest, Extras extras) {
            this.type = type;
            this.guest = guest;
            this.extras = extras;
        }

        /**
         * Returns this so the expected text can be chained onto the constructor inside the table.
         */
        Screen shows(String text) {
            shows = text;
            return this;
        }
    }

    /**
     * Synchronized because the default uncaught-exception handler adds to it from background
     * threads while show adds from the test thread. Problems are collected rather than thrown, so
     * one run reports every broken screen.
     */
    private final List<String> broken = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Requests that have been queued but not yet finished, updated by the queue listener from
     * whatever thread raises the event; settle treats an empty set as quiet.
     */
    private final Set<Request<?>> pending = Collections.newSetFromMap(new ConcurrentHashMap<Request<?>, Boolean>());
    /**
     * Label of the screen being driven; volatile because the uncaught-exception handler reads it
     * on other threads to attribute an exception to a screen.
     */
    private volatile String current;
    private Thread.UncaughtExceptionHandler previousHandler;

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void everyDeclaredScreenShows() throws Exception {
        // newUser returns the account string for each phone; me and o are then passed as the
        // account in call, which puts it in the Authorization header.
        final String me = TestSupport.newUser(ME), o = TestSupport.newUser(OTHER);
        // Swaps the backend prefix in the base URL for a seeded file path, giving an image URL on
        // the same host; it serves as every image, voice and file extra below.
        final String img = System.getProperty("garrovia.baseurl").replace(backend.BackendServer.PREFIX, "/files/seed/photo.png");
        // The dynamic's id comes back as the content; its categoryId is read back so the list and
        // publish screens get a real category.
        final String dyn = call("POST", "user/" + o + "/dynamic", o, "categoryName=campus&content=hello&images=" + img).getAsString();
        final String categoryId = call("GET", "dynamic/" + dyn, null, null).getAsJsonObject().get("categoryId").getAsString();
        final String photo = call("POST", "channel/1", o, "userAccount=" + o + "&content=look&images=" + img).getAsString();
        // Liking the photo as me puts me into photoItem's greats, which is why the GreatActivity
        // entry expects meUser's nickname.
        call("POST", "channel/1/item/" + photo + "/great", me, "account=" + me + "&op=1");
        final ChannelItemData photoItem = get("channel/1/item/" + photo, me, ChannelItemData.class);
        // Credits the other user directly in backend state so the red packet of amount 1 in 2
        // parts can be paid; the lambda returns null because nothing reads the result.
        backend.BackendServer.withState((State s) -> {
            s.credit(s.user(o), State.money("10"), "test");
            return null;
        });
        final String red = call("POST", "channel/2", o, "userAccount=" + o + "&content=rush&amount=1&part=2&msg=hi").getAsString();
        final ChannelItemData redItem = get("channel/2/item/" + red, me, ChannelItemData.class);
        // Rushing the packet as me returns the amount received; DealDetailListActivity must show
        // it with a leading plus, OpenRedBagActivity as is, and WalletActivity with a suffix
        // appended.
        final String amount = call("POST", "redPacket/" + redItem.getRedPackage().getId() + "/rush", me, "account=" + me).getAsString();
        // The group is created in a chat session of the other user with me as a member, and the
        // session is closed straight afterwards so it does not carry into the screens.
        EMChatManager.getInstance().login(o, Constants.HUANXINPWD, null);
        final String groupId = EMGroupManager.getInstance().createPublicGroup("voices", "talk", new String[] {me}, false).getGroupId();
        EMChatManager.getInstance().logout();
        call("POST", "channel/3", o, "userAccount=" + o + "&content=talk&images=" + img + "&voice=" + img
                + "&voiceDuration=5&groupId=" + groupId + "&groupName=voices").getAsString();
        // Joining on the backend makes me a member there too, so the fetched GroupData is the one
        // the member and voice-edit screens are launched with.
        call("POST", "chatGroup/" + groupId + "/user/" + me, me, "");
        final GroupData group = get("chatGroup/" + groupId, me, GroupData.class);
        final String beautyId = call("POST", "beauty", me, "account=" + me + "&gameId=2&realName=Li&phone=" + ME).getAsString();
        // Sets the entry's photo directly in backend state so the detail and sign-up screens
        // receive an image URL that the server can serve.
        backend.BackendServer.withState((State s) -> s.beauties.get(beautyId).photo = img);
        final BeautyData beauty = get("beauty/" + beautyId, me, BeautyData.class);
        // The first enabled game is what XiaoHuaHistoryActivity must name and what the sign-up
        // screen receives.
        final GameData game = GSON.fromJson(call("GET", "game/enabled", null, null).getAsJsonArray().get(0), GameData.class);
        final VersionData version = get(Constants.GETLASTVERSION, null, VersionData.class);
        // other is fetched with me as the viewing account, matching what the app passes to the
        // user screens when me looks at that profile.
        final UserData meUser = get("user/" + me, me, UserData.class), other = get("user/" + o + "?account=" + me, me, UserData.class);

        // One entry per launch; an activity appears more than once when its callers put different
        // extras, such as ChatActivity as a one-to-one chat and as a group chat with chatType 2.
        // Every entry is shown signed in, and only those with guest set are shown in the guest
        // pass.
        List<Screen> screens = Arrays.asList(
                new Screen(AboutUsActivity.class, false, i -> { }),
                new Screen(AdActivity.class, true, i -> i.putExtra("type", "customer")),
                new Screen(AdActivity.class, true, i -> i.putExtra("type", "rule")),
                new Screen(AddFriendActivity.class, false, i -> i.putExtra("headImage", other.getPhoto()).putExtra("toUserAccount", o)),
                new Screen(CategoryPublishActivity.class, false, i -> { }),
                new Screen(ChatActivity.class, false, i -> i.putExtra("userId", o).putExtra("photo", other.getPhoto()).putExtra("nickname", other.getNickName())),
                new Screen(ChatActivity.class, false, i -> i.putExtra("chatType", 2).putExtra("groupId", groupId)),
                new Screen(CollectAllListActivity.class, false, i -> { }),
                new Screen(CompleteInfoActivity.class, false, i -> i.putExtra("type", "province")),
                new Screen(CompleteInfoActivity.class, false, i -> i.putExtra("type", "school")).shows("北京大学"),
                new Screen(CompleteInfoActivity.class, false, i -> i.putExtra("type", "constellation")),
                new Screen(DealDetailListActivity.class, false, i -> i.putExtra("startDate", "2016-01-01").putExtra("endDate", State.now().substring(0, 10))).shows("+" + amount),
                new Screen(DealDetailSearchActivity.class, false, i -> { }),
                new Screen(DragImageActivity.class, true, i -> i.putStringArrayListExtra("imgList", new ArrayList<>(Arrays.asList(img, img))).putExtra("selectPosition", 1)),
                new Screen(DynamicAllListActivity.class, true, i -> i.putExtra("categoryId", categoryId).putExtra("categoryName", "campus")).shows("hello"),
                new Screen(DynamicDetailActivity.class, true, i -> i.putExtra("id", dyn)).shows("hello"),
                new Screen(DynamicMessageListActivity.class, false, i -> { }),
                new Screen(DynamicPublishActivity.class, false, i -> i.putExtra("categoryId", categoryId)),
                new Screen(FindBackPasswordFirstActivity.class, true, i -> { }),
                new Screen(FindBackPasswordSecondActivity.class, true, i -> i.putExtra("phone", ME).putExtra("verificationCode", "123456")),
                new Screen(FollowActivity.class, false, i -> { }),
                new Screen(GalleyActivity.class, true, i -> i.putExtra("user", other)),
                new Screen(GalleyActivity.class, false, i -> i.putExtra("user", meUser).putExtra("edit", true)),
                new Screen(GreatActivity.class, true, i -> i.putExtra("greats", new ArrayList<>(photoItem.getGreats()))).shows(meUser.getNickName()),
                new Screen(GroupListActivity.class, false, i -> { }).shows("voices"),
                new Screen(GroupMemberActivity.class, false, i -> i.putExtra("isAdmin", false).putExtra("mGroupData", group)).shows("voices"),
                new Screen(LoginActivity.class, true, i -> i.putExtra("phone", ME)),
                new Screen(MainActivity.class, true, i -> { }),
                new Screen(MyInfoChannelActivity.class, false, i -> { }),
                new Screen(NewFriendsActivity.class, false, i -> { }),
                new Screen(OpenRedBagActivity.class, false, i -> i.putExtra("channelItem", redItem).putExtra("amount", amount)).shows(amount),
                new Screen(OperateNewFriendActivity.class, false, i -> { }),
                new Screen(PhotoDynamicAllListActivity.class, true, i -> i.putExtra("channelId", "1").putExtra("channelName", "晒照片")).shows("look"),
                new Screen(PhotoDynamicDetailActivity.class, true, i -> i.putExtra("id", photo).putExtra("channelId", "1")).shows("look"),
                new Screen(PhotoDynamicPublishActivity.class, false, i -> i.putExtra("channelId", "1")),
                new Screen(ReceivedRedBagRecordActivity.class, false, i -> { }).shows(other.getNickName()),
                new Screen(RedBagDynamicAllListActivity.class, true, i -> i.putExtra("channelId", "2").putExtra("channelName", "抢红包")).shows("rush"),
                new Screen(RedBagDynamicDetailActivity.class, true, i -> i.putExtra("id", red).putExtra("channelId", "2")).shows("rush"),
                new Screen(RedBagDynamicPublishActivity.class, false, i -> i.putExtra("channelId", "2")),
                new Screen(RedBagRecyclerActivity.class, true, i -> i.putExtra("id", red).putExtra("channelId", "2").putExtra("channelItem", redItem)).shows("rush"),
                new Screen(RegisterActivity.class, true, i -> { }),
                new Screen(RegisterSecondActivity.class, true, i -> i.putExtra("phone", "13807770009").putExtra("verificationCode", "123456")),
                new Screen(RobotsActivity.class, false, i -> { }),
                new Screen(RoleListDialogAcitivity.class, false, i -> i.putExtra("sex", 2)),
                new Screen(SearchConditionActivity.class, false, i -> { }),
                new Screen(SearchNewFriendActivity.class, false, i -> { }),
                new Screen(SelectChargeTypeActivity.class, false, i -> { }),
                new Screen(SelectInfoActivity.class, false, i -> i.putExtra("type", 2).putExtra("hasAllSex", true)),
                new Screen(SelectInfoActivity.class, false, i -> i.putExtra("type", 3)),
                new Screen(SelectPhotoActivity.class, false, i -> i.putExtra("isHeadImg", false).putExtra("isNight", true)
                        .putExtra("isMulitSeleted", true).putExtra("maxSize", 9).putExtra("nowSize", 0)),
                new Screen(SendFriendRedBagDialogAcitivity.class, false, i -> { }),
                new Screen(SendFriendRequestDialogAcitivity.class, false, i -> i.putExtra("toAccount", o).putExtra("toNickName", other.getNickName())),
                new Screen(SendRedBagActivity.class, false, i -> i.putExtra("to", o).putExtra("flag", "0")),
                new Screen(SendRedBagRecordActivity.class, false, i -> { }),
                new Screen(SendReportRequestDialogAcitivity.class, false, i -> i.putExtra("reportAccount", o).putExtra("entity", "dynamic").putExtra("entity_id", dyn)),
                new Screen(SettingActivity.class, false, i -> { }),
                new Screen(ShowNormalFileActivity.class, false, i -> i.putExtra("msgbody",
                        new FileMessageBody(RuntimeEnvironment.getApplication().getCacheDir() + "/photo.png", img, ""))),
                new Screen(ShowSearchActivity.class, false, i -> i.putExtra("userOrPhone", "").putExtra("cityId", -1).putExtra("orignalProvinceId", -1)
                        .putExtra("city", "").putExtra("age", -1).putExtra("sex", -1).putExtra("schoolId", -1).putExtra("school", "").putExtra("constellation", "")),
                new Screen(SureSendRedBagActivity.class, false, i -> i.putExtra("money", "1").putExtra("remark", "hi").putExtra("to", o).putExtra("flag", "0")),
                new Screen(UpdateActivity.class, true, i -> i.putExtra("versionName", version.getVersion()).putExtra("updateInfo", version.getDesc())
                        .putExtra("url", version.getUrl()).putExtra("code", version.getVersionCode())),
                new Screen(UserInfoChannelActivity.class, true, i -> i.putExtra("account", o)).shows(other.getNickName()),
                new Screen(UserInfoDetailActivity.class, true, i -> i.putExtra("user", other)),
                new Screen(UserInfoDetailActivity.class, false, i -> i.putExtra("user", meUser)),
                new Screen(UserInfoEditActivity.class, false, i -> { }),
                new Screen(VoiceClearActivity.class, false, i -> { }),
                new Screen(VoiceDynamicAllListActivity.class, true, i -> i.putExtra("channelId", "3").putExtra("channelName", "语音群聊")).shows("talk"),
                new Screen(VoiceDynamicEditActivity.class, false, i -> i.putExtra("mGroupData", group)),
                new Screen(VoiceDynamicPublishActivity.class, false, i -> i.putExtra("channelId", "3")),
                new Screen(WalletActivity.class, false, i -> { }).shows(amount + "元"),
                new Screen(WithDrawFirstActivity.class, false, i -> { }),
                new Screen(WithDrawHistoryActivity.class, false, i -> { }),
                new Screen(WithDrawSecondActivity.class, false, i -> i.putExtra("zfb", ME).putExtra("realname", "Li")),
                new Screen(XiaoHuaActivity.class, true, i -> { }).shows(meUser.getNickName()),
                new Screen(XiaoHuaDetailActivity.class, true, i -> i.putExtra("beautyData", beauty).putExtra("isHistory", false).putExtra("isSelf", false)),
                new Screen(XiaoHuaDetailActivity.class, false, i -> i.putExtra("beautyData", beauty).putExtra("isHistory", false).putExtra("isSelf", true)),
                new Screen(XiaoHuaHistoryActivity.class, true, i -> { }).shows(game.getName()),
                new Screen(XiaoHuaSignUpFirstActivity.class, false, i -> i.putExtra("gameData", game)),
                new Screen(XiaoHuaSignUpSecondActivity.class, false, i -> i.putExtra("isEdit", false).putExtra("beautyId", beautyId)),
                new Screen(XiaoHuaSignUpSecondActivity.class, false, i -> i.putExtra("isEdit", true).putExtra("beautyData", beauty)),
                new Screen(MediaChoseActivity.class, false, i -> i.putExtra("chose_mode", 1).putExtra("max_chose_count", 9)));

        // Activity names from the manifest are fully qualified, so they are matched against
        // getName. Whatever remains after removing the table's types has no entry and is reported,
        // so any activity added to the manifest needs a row here.
        Set<String> declared = new LinkedHashSet<String>();
        for (ActivityInfo a : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.garrovia.love", PackageManager.GET_ACTIVITIES).activities) {
            declared.add(a.name);
        }
        for (Screen s : screens) {
            declared.remove(s.type.getName());
        }
        for (String missing : declared) {
            broken.add(missing + ": not in the table");
        }

        // Hooks are installed before the first launch so its requests are counted. Clearing the
        // user and the chat session puts the app into the guest state for the first pass.
        watch();
        MyApplication.getInstance().clearUserInfo();
        EMChatManager.getInstance().logout();
        for (Screen s : screens) {
            if (s.guest) {
                show(s, "guest");
            }
        }
        // Signing in between the passes means the guest-marked entries are also driven a second
        // time with an account.
        TestSupport.signIn(ME);
        for (Screen s : screens) {
            show(s, "signed in");
        }
        // A single assertion, whose message lists every collected problem after their count.
        assertTrue(broken.size() + " broken:\n" + String.join("\n", broken), broken.isEmpty());
    }

    @Test
    public void signedInUserSeesEveryTab() throws Exception {
        TestSupport.signIn(ME);
        watch();
        // Set before setup so an exception raised on another thread while the main screen starts
        // is attributed to it.
        current = "MainActivity";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home is clicked last. Settling after each click lets every tab create its fragment and
        // receive its server answers before the fragments are gathered.
        for (int tab : new int[] {R.id.tab_discover, R.id.tab_qiujiaowang, R.id.tab_contact, R.id.tab_mine, R.id.tab_home}) {
            main.findViewById(tab).performClick();
            settle();
        }
        Set<String> shown = new LinkedHashSet<String>();
        // The list grows while it is walked by index, so the child fragments appended below are
        // visited in turn; iterating it with an iterator would throw
        // ConcurrentModificationException.
        List<Fragment> fragments = new ArrayList<Fragment>(main.getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            // the home tab's two pages are its own child fragments
            fragments.addAll(f.getChildFragmentManager().getFragments());
            // Only BaseFragment subclasses whose view was created count as shown.
            if (f instanceof BaseFragment && f.getView() != null) {
                shown.add(f.getClass().getSimpleName());
            }
        }
        // Passes only when no background exception was recorded and all seven named fragments were
        // seen; the message prints both collections.
        assertTrue(shown + " " + broken, broken.isEmpty() && shown.containsAll(Arrays.asList("NewDynicFragment", "ChannelFragment",
                "CategoryFragment", "DynicFragment", "QiuJiaoWangFragment", "ContactFragment", "MineFragment")));
    }

    /** Counts the app's server calls in flight and records exceptions thrown on other threads. */
    private void watch() {
        RequestQueue queue = MyApplication.getInstance().getRequestQueue();
        // The listener can be called off the test thread, hence the concurrent set. A request
        // moves from REQUEST_QUEUED to REQUEST_FINISHED whether it succeeded or failed, so pending
        // drains either way.
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                pending.add(request);
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                pending.remove(request);
            }
        });
        // Saved before being replaced so signOut can put it back; meanwhile a background thread's
        // exception is recorded as the current screen, the thread name and the exception.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> broken.add(current + " (" + t.getName() + "): " + e));
    }

    @After
    public void signOut() {
        // Restored first so that later tests no longer write into this instance's list.
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        MyApplication.getInstance().clearUserInfo();
        EMChatManager.getInstance().logout();
    }

    /** Idles the main looper until every server answer has been delivered, then a little longer. */
    private void settle() throws Exception {
        // quiet counts consecutive passes with nothing pending, and five passes with a 20 ms sleep
        // each give about 100 ms of quiet. A delivered answer that queues a follow-up request
        // resets quiet to 0, so chains of calls are waited out. After 10 seconds it returns
        // without failing, and any text still missing is then caught by show's check.
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = pending.isEmpty() ? quiet + 1 : 0;
            Thread.sleep(20);
        }
    }

    /**
     * setup runs create, start and resume. The second settle after destroy lets requests raised
     * during teardown finish, so their exceptions are blamed on this screen rather than the next.
     * Catching Throwable keeps one failing screen from stopping the rest of the table.
     */
    private void show(Screen s, String who) {
        current = s.type.getSimpleName() + " as " + who;
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), s.type);
            s.extras.put(intent);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(s.type, intent).setup();
            settle();
            List<String> texts = TestSupport.visibleTexts(c.get().getWindow().getDecorView());
            if (s.shows != null && !texts.contains(s.shows)) {
                broken.add(current + ": does not show " + s.shows + " " + texts);
            }
            c.pause().stop().destroy();
            settle();
        } catch (Throwable e) {
            // Only the innermost cause is reported, since it is the exception thrown deepest in
            // the chain.
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            StringBuilder at = new StringBuilder();
            for (StackTraceElement f : cause.getStackTrace()) {
                if (f.getClassName().startsWith("com.garrovia") && !f.getClassName().startsWith(getClass().getName()) && at.length() < 200) {
                    at.append(" at ").append(f.getClassName().replaceAll(".*\\.", "")).append(':').append(f.getLineNumber());
                }
            }
            broken.add(current + ": " + cause + at);
        }
    }

    /** The content of a server answer, called as the app calls it (Authorization for the account, form body). */
    private static JsonElement call(String method, String path, String account, String form) throws Exception {
        // Absolute URLs such as the version check's are used as they are; other paths are resolved
        // against Constants.BASEURL.
        HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : Constants.BASEURL + path).openConnection();
        c.setRequestMethod(method);
        if (account != null) {
            // The header is the Base64 of the account followed by ":0"; an account abc becomes
            // "abc:0", which encodes to YWJjOjA=.
            c.setRequestProperty("Authorization", Base64.getEncoder().encodeToString((account + ":0").getBytes("UTF-8")));
        }
        // A non-null form turns the request into one with a body; an empty form, as for joining
        // the group, still sends a body of zero bytes.
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        // Every answer must be a JSON object whose code is 1; an HTTP error status makes
        // getInputStream throw before the check runs. The content element is returned as is, so
        // callers read it as a string, an array or an object as they need.
        JsonObject answer = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
        assertTrue(path + ": " + answer, answer.get("code").getAsInt() == 1);
        return answer.get("content");
    }

    /**
     * Converts the answer's content into the given model class with the shared Gson instance,
     * always as a GET.
     */
    private static <T> T get(String path, String account, Class<T> type) throws Exception {
        return GSON.fromJson(call("GET", path, account, null), type);
    }
}
