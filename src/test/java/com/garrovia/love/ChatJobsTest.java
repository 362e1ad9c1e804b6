/*
 * Drives the app's chat and voice-channel screens under Robolectric against one backend that is
 * started once for the whole class, so every test creates fresh accounts with unique phone numbers
 * rather than relying on an empty state. Tests set up data two ways at once: through the chat SDK,
 * often while signed in as another user via as, and by editing the backend's State directly. They
 * then push the UI with clicks, touch events and canned activity results. Started activities are
 * taken off the shadow one at a time by next, so a test that still needs an intent must peek it
 * first. Time moves by idling the main looper, and device() gives the microphone and media player
 * fixed behaviour.
 */
package com.garrovia.love;

import static com.garrovia.love.TestSupport.newUser;
import static com.garrovia.love.TestSupport.signIn;
import static com.garrovia.love.TestSupport.visibleTexts;
import static com.garrovia.love.TestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.*;
import android.widget.*;

import backend.BackendServer;
import backend.State;

import com.easemob.chat.*;
import com.easemob.exceptions.EaseMobException;
import com.garrovia.love.activity.*;
import com.garrovia.love.fragment.ContactFragment;
import com.garrovia.love.model.GroupData;
import com.garrovia.love.model.UserData;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;

/** Issue 10: chat with a friend, group chats and their details, the voice channel and its groups. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * Static so numbering carries on across test instances; the server lives for the whole class,
     * so a repeated phone number would clash with an account made by an earlier test.
     */
    private static int phones;
    /**
     * Filled by the create listener set in device(). JUnit builds a new instance for each test
     * method, so players.get(0) is the first player created during the current test.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @BeforeClass
    public static void server() throws Exception {
        // Runs once before any test, so all tests share the same server state.
        TestSupport.startServer();
    }

    @Before
    public void device() {
        // Set before every test so any code that checks the storage state finds it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the microphone gives silence at about real speed
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean block) {
                try {
                    // Each read blocks for 5 ms, so a recording loop cannot run ahead of the wall
                    // clock.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Reports at most 160 bytes per call and leaves the buffer as it is; at one call
                // per 5 ms that is about 32 000 bytes a second.
                return Math.min(size, 160);
            }
        });
        // Every data source reports 3000 ms of media with no preparation delay, so each player in
        // these tests runs for three seconds whatever it was given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Records each MediaPlayer the app creates, so a test can inspect its state and data
        // source after playback starts.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    // E7: a friend's home page, 发消息, text with an expression both ways, the unread count on MainActivity.
    @Test
    public void chatWithFriend() throws Exception {
        String pa = phone(), a = newUser(pa), b = newUser(phone());
        // Writes the friendship on both sides in one server update; because of &&, the second add
        // runs only when the first returns true.
        BackendServer.withState(s -> s.set(s.friends, a).add(b) && s.set(s.friends, b).add(a));
        signIn(pa);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TextView unread = (TextView) main.get().findViewById(R.id.unread_contact_number);
        // MainActivity is left paused and stopped while other screens are in use. The unread view
        // is captured first, and the same view is checked after restart().resume() brings the
        // activity back.
        main.pause().stop();
        UserInfoChannelActivity home = homePage(b);
        click(home.getWindow().getDecorView(), "发消息");
        ActivityController<ChatActivity> chatting = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ChatActivity chat = chatting.get();
        assertTrue(visibleTexts(chat.findViewById(R.id.titleview)).contains(nickName(b)));

        // Opens the expression panel. Clicking the first item of the grid on the pager's first
        // page puts that expression's text form in front of the typed 你好.
        chat.findViewById(R.id.iv_emoticons_normal).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_face_container).getVisibility());
        waitUntil(() -> true);
        ViewPager pager = (ViewPager) chat.findViewById(R.id.vPager);
        ((GridView) pager.getChildAt(0).findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        ((EditText) chat.findViewById(R.id.et_sendmessage)).append("你好");
        chat.findViewById(R.id.btn_send).performClick();
        waitUntil(() -> rows(chat).contains("[):]你好"));
        TextView shown = (TextView) ((ListView) chat.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.tv_chatcontent);
        // A single ImageSpan in the first four characters shows that the four-character code [):]
        // is drawn as a picture, not as plain text.
        assertEquals(1, ((Spanned) shown.getText()).getSpans(0, 4, ImageSpan.class).length);
        // Reads b's side while signed in as b. The message must arrive unread and carry an
        // "account" attribute that names the sender a.
        EMConversation theirs = as(b, () -> EMChatManager.getInstance().getConversation(a));
        assertEquals(1, theirs.getUnreadMsgCount());
        assertEquals("[):]你好", text(theirs.getLastMessage()));
        assertEquals(a, theirs.getLastMessage().getStringAttribute("account", null));

        send(b, a, "在吗");
        waitUntil(() -> rows(chat).contains("在吗"));
        // The chat screen is open when b replies, so a's conversation with b must show no unread
        // messages.
        assertEquals(0, EMChatManager.getInstance().getConversation(b).getUnreadMsgCount());
        chat.findViewById(R.id.left_image).performClick();
        assertTrue(chat.isFinishing());
        chatting.pause().stop().destroy();
        main.restart().resume();
        // After leaving the chat nothing is unread and the badge is hidden. A new message that
        // arrives while MainActivity is showing must bring the badge back with "1".
        assertEquals(View.GONE, unread.getVisibility());
        send(b, a, "还在吗");
        waitUntil(() -> unread.getVisibility() == View.VISIBLE);
        assertEquals("1", unread.getText().toString());
    }

    // E7 checks: a guest is asked to log in; a user who is not a friend gets "请先添加好友".
    @Test
    public void sendMessageNeedsLoginAndFriend() throws Exception {
        String pa = phone(), stranger = newUser(phone());
        // Opened before anyone signs in, so this is the guest path: a login prompt appears and no
        // activity starts.
        UserInfoChannelActivity guestView = homePage(stranger);
        click(guestView.getWindow().getDecorView(), "发消息");
        assertEquals("您还没有登录，是否登录？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(guestView).getNextStartedActivity());

        signIn(pa);
        UserInfoChannelActivity home = homePage(stranger);
        click(home.getWindow().getDecorView(), "发消息");
        // Once signed in, the user is still not the stranger's friend, so only a toast is shown
        // and again nothing starts.
        assertEquals("请先添加好友", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // E8: 联系人 → 群聊 lists the groups I own and joined; a row opens the group's chat.
    @Test
    public void myGroupChats() throws Exception {
        String pa = phone(), a = newUser(pa), b = newUser(phone());
        makeGroup(a, "读书会");
        String run = makeGroup(b, "跑步群");
        join(a, run);
        // This group belongs only to b, and a never joins it, so the group list must show exactly
        // the two groups a owns or joined.
        makeGroup(b, "别人的群");
        signIn(pa);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_contact).performClick();
        waitUntil(() -> true);
        ListView contacts = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactFragment) contacts = (ListView) f.getView().findViewById(R.id.list);
        }
        // Copied into an effectively final variable so the waiting lambda can use it; contacts
        // stays null if no ContactFragment is found.
        ListView friends = contacts;
        // At least three entries are awaited before scanning for the entry whose nickname is
        // "item_groups"; clicking it opens the group list.
        waitUntil(() -> friends.getAdapter().getCount() >= 3);
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            if ("item_groups".equals(((UserData) friends.getAdapter().getItem(i)).getNickName())) {
                friends.performItemClick(null, i, i);
            }
        }
        GroupListActivity groups = next(main, GroupListActivity.class);
        ListView list = (ListView) groups.findViewById(R.id.list);
        waitUntil(() -> visibleTexts(list).size() == 2);
        assertTrue(visibleTexts(list).containsAll(Arrays.asList("读书会", "跑步群")));
        int row = visibleTexts(list).indexOf("跑步群");
        list.performItemClick(list.getChildAt(row), row, row);
        // peek leaves the intent in place for next, which consumes it. The group row must request
        // chatType 2.
        assertEquals(2, shadowOf(groups).peekNextStartedActivity().getIntExtra("chatType", 0));
        ChatActivity chat = next(groups, ChatActivity.class);
        waitUntil(() -> visibleTexts(chat.findViewById(R.id.titleview)).contains("跑步群"));
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("今晚跑吗");
        chat.findViewById(R.id.btn_send).performClick();
        waitUntil(() -> rows(chat).contains("今晚跑吗"));
        // Reading the message from b's copy of the group conversation shows it was sent to the
        // group.
        assertEquals("今晚跑吗", text(as(b, () -> EMChatManager.getInstance().getConversation(run).getLastMessage())));
    }

    // E9 (member): a file message, details, report, clear messages with confirm, leave.
    @Test
    public void groupDetailsAsMember() throws Exception {
        String a = newUser(phone()), pb = phone(), b = newUser(pb);
        String g = makeGroup(a, "摄影群");
        join(b, g);
        // The server is given a text file, and the URL it returns becomes the remote path in the
        // message body.
        String url = BackendServer.withState(s -> {
            s.files.put("plan.txt", new BackendServer.Upload("text/plain", "拍摄计划".getBytes()));
            return s.base + "/files/plan.txt";
        });
        // The path where the download should land; the file does not exist yet when the message is
        // sent.
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.txt");
        EMMessage file = EMMessage.createSendMessage(EMMessage.Type.FILE);
        // The sender is set directly, so a never signs in. The message reaches the group before b
        // signs in.
        file.setFrom(a);
        file.setChatType(EMMessage.ChatType.GroupChat);
        file.addBody(new FileMessageBody(local.getPath(), url, ""));
        file.setReceipt(g);
        EMChatManager.getInstance().sendMessage(file, null);
        signIn(pb);

        ChatActivity chat = groupChat(g, "摄影群");
        ListView rows = (ListView) chat.findViewById(R.id.list);
        assertTrue(rows(chat).contains("[文件]plan.txt"));
        // Tapping the file row opens ShowNormalFileActivity. It must fetch the file, start a
        // viewer with ACTION_VIEW and finish, after which the local copy holds the server's bytes.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        ShowNormalFileActivity show = next(chat, ShowNormalFileActivity.class);
        waitUntil(show::isFinishing);
        assertEquals(Intent.ACTION_VIEW, shadowOf(show).getNextStartedActivity().getAction());
        assertEquals("拍摄计划", new String(Files.readAllBytes(local.toPath()), "UTF-8"));

        chat.findViewById(R.id.right_button).performClick();
        // Peeked so the same intent is still there for next.
        Intent details = shadowOf(chat).peekNextStartedActivity();
        // The default value is true, so this fails both when the extra says admin and when the
        // extra is missing.
        assertFalse(details.getBooleanExtra("isAdmin", true));
        assertEquals("摄影群", ((GroupData) details.getSerializableExtra("mGroupData")).getName());
        GroupMemberActivity member = next(chat, GroupMemberActivity.class);
        waitUntil(() -> visibleTexts(member.getWindow().getDecorView()).contains(nickName(b)));
        assertTrue(visibleTexts(member.getWindow().getDecorView()).containsAll(Arrays.asList("摄影群", nickName(a), "退出群组")));

        member.findViewById(R.id.ll_group_report).performClick();
        Intent report = shadowOf(member).getNextStartedActivity();
        // The report request must name the group as a "chatGroup" entity and name its owner a as
        // the reported account.
        assertEquals(SendReportRequestDialogAcitivity.class.getName(), report.getComponent().getClassName());
        assertEquals("chatGroup", report.getStringExtra("entity"));
        assertEquals(g, report.getStringExtra("entity_id"));
        assertEquals(a, report.getStringExtra("reportAccount"));

        member.findViewById(R.id.ll_group_clear).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定清空消息？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming empties b's local conversation for the group. The test waits because clearing
        // may not finish inside the click.
        waitUntil(() -> EMChatManager.getInstance().getConversation(g).getMsgCount() == 0);

        // For a member this button leaves the group on both the server and the SDK, and it must
        // close both the details screen and the chat underneath.
        member.findViewById(R.id.exit_group).performClick();
        waitUntil(() -> !serverMembers(g).contains(b));
        assertFalse(EMGroupManager.getInstance().getGroupFromServer(g).getMembers().contains(b));
        assertTrue(member.isFinishing() && chat.isFinishing());
    }

    // E9 (owner): edit name, intro, avatar and voice, saved on the server and in the chat SDK; dissolve.
    @Test
    public void groupDetailsAsOwner() throws Exception {
        String pa = phone(), a = newUser(pa), g = makeGroup(a, "吉他社");
        signIn(pa);
        ChatActivity chat = groupChat(g, "吉他社");
        chat.findViewById(R.id.right_button).performClick();
        // The owner's details intent carries isAdmin true, and the owner sees edit and dissolve in
        // place of the report row.
        assertTrue(shadowOf(chat).peekNextStartedActivity().getBooleanExtra("isAdmin", false));
        GroupMemberActivity member = next(chat, GroupMemberActivity.class);
        assertTrue(visibleTexts(member.getWindow().getDecorView()).containsAll(Arrays.asList("编辑", "解散群组")));
        assertEquals(View.GONE, member.findViewById(R.id.ll_group_report).getVisibility());

        member.findViewById(R.id.righttitle_textView).performClick();
        // Peeked and kept, so the edit screen's result can later be delivered against this intent.
        Intent editing = shadowOf(member).peekNextStartedActivity();
        VoiceDynamicEditActivity edit = next(member, VoiceDynamicEditActivity.class);
        edit.findViewById(R.id.civ_grouppic).performClick();
        answerPicker(edit);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        TextView done = (TextView) edit.findViewById(R.id.righttitle_textView);
        // done is clickable after the avatar is set. A name made only of a space turns it off, and
        // a real name turns it back on.
        assertTrue(done.isClickable());
        ((EditText) edit.findViewById(R.id.et_groupname)).setText(" ");
        assertFalse(done.isClickable());
        ((EditText) edit.findViewById(R.id.et_groupname)).setText("吉他社2");
        ((EditText) edit.findViewById(R.id.et_groupinfo)).setText("每周五弹唱");
        // After this click, record holds the button for five simulated seconds, and those five
        // seconds must come back as voiceDuration 5 on the server.
        edit.findViewById(R.id.iv_voice_re).performClick();
        record(edit, 5);
        assertEquals("录制完成", ShadowToast.getTextOfLatestToast());
        done.performClick();
        waitUntil(edit::isFinishing);
        assertEquals("语音信息修改成功", ShadowToast.getTextOfLatestToast());
        State.Group saved = BackendServer.withState(s -> s.groups.get(g));
        assertEquals("吉他社2", saved.name);
        assertEquals("每周五弹唱", saved.content);
        assertEquals(5, saved.voiceDuration);
        assertTrue(isMp3(saved.voice));
        // The seeded image URL contained /seed/, so its absence shows the avatar was replaced.
        assertFalse(saved.images.contains("/seed/"));
        assertEquals("吉他社2", EMGroupManager.getInstance().getGroup(g).getGroupName());
        // Passes the edit screen's result back with code HAS_CHANGE, so the details screen shows
        // the new name and intro without being rebuilt.
        shadowOf(member).receiveResult(editing, GroupMemberActivity.HAS_CHANGE, shadowOf(edit).getResultIntent());
        assertTrue(visibleTexts(member.getWindow().getDecorView()).containsAll(Arrays.asList("吉他社2", "每周五弹唱")));

        // For the owner the same button dissolves the group. The server must drop the group and
        // every post that points at it, and both screens must finish.
        member.findViewById(R.id.exit_group).performClick();
        waitUntil(() -> BackendServer.withState(s -> !s.groups.containsKey(g)));
        assertFalse(BackendServer.withState(s -> s.posts.values().stream().anyMatch(p -> g.equals(p.groupId))));
        assertTrue(member.isFinishing() && chat.isFinishing());
        // getGroupFromServer must throw for a dissolved group; if it returns normally, the test
        // fails.
        try {
            EMGroupManager.getInstance().getGroupFromServer(g);
            throw new AssertionError("group still in the chat SDK");
        } catch (EaseMobException expected) {
            // dissolved
        }
    }

    // C12: a guest browses the voice channel and plays an intro with a countdown; joining or publishing asks to log in.
    @Test
    public void browseVoiceChannelAndPlay() throws Exception {
        // The group is made and the channel opened with nobody signed in, so the list is seen as a
        // guest.
        String g = makeGroup(newUser(phone()), "晨读");
        VoiceDynamicAllListActivity list = voiceChannel();
        View row = rowOf(list, "晨读");
        // Both a row and the publish button must raise the login dialog. Each dialog is dismissed
        // so the next check reads a fresh one.
        for (View needsLogin : new View[]{row, list.findViewById(R.id.right_button)}) {
            needsLogin.performClick();
            AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("您还没有登录，是否登录？", shadowOf(login).getMessage().toString());
            login.dismiss();
        }
        assertNull(shadowOf(list).getNextStartedActivity());
        TextView play = (TextView) row.findViewById(R.id.tv_voicetime);
        // The label shows the seeded voiceDuration of 3 followed by a seconds mark.
        assertEquals("3″", play.getText().toString());
        play.performClick();
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        String voice = BackendServer.withState(s -> s.groups.get(g).voice);
        assertEquals(DataSource.toDataSource(voice), shadowOf(players.get(0)).getDataSource());
        // One simulated second counts the label down from 3″ to 2″. Four more seconds run past the
        // 3000 ms media length, after which the label resets to 3″ and the player has reached END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2″", play.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("3″", play.getText().toString());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    // C13: create a voice chat group: avatar, name, intro, a recording (too short, cut at 30 s); posted to the channel.
    @Test
    public void createVoiceGroup() throws Exception {
        String pa = phone(), a = newUser(pa);
        signIn(pa);
        VoiceDynamicAllListActivity list = voiceChannel();
        list.findViewById(R.id.right_button).performClick();
        Intent publishing = shadowOf(list).peekNextStartedActivity();
        // The publish screen is opened for the same channel id "3" that the list was started with.
        assertEquals("3", publishing.getStringExtra("channelId"));
        VoiceDynamicPublishActivity publish = next(list, VoiceDynamicPublishActivity.class);
        TextView done = (TextView) publish.findViewById(R.id.righttitle_textView);
        // done stays unclickable until the avatar, name, intro and a long enough recording are all
        // set.
        assertFalse(done.isClickable());

        publish.findViewById(R.id.civ_grouppic).performClick();
        answerPicker(publish);
        // The picked picture leads to a crop request. An OK result with an empty intent is enough
        // for the picture hint to disappear.
        Intent crop = shadowOf(publish).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(publish).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitUntil(() -> publish.findViewById(R.id.ll_pichint).getVisibility() == View.GONE);
        ((EditText) publish.findViewById(R.id.et_groupname)).setText("夜跑团");
        ((EditText) publish.findViewById(R.id.et_groupinfo)).setText("一起夜跑");
        assertFalse(done.isClickable());
        // Two seconds is refused as too short, and done stays off. One more simulated second
        // passes before the next recording.
        record(publish, 2);
        assertEquals("录制时间过短，请重新录制", ShadowToast.getTextOfLatestToast());
        assertFalse(done.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Holding for 31 simulated seconds goes past the limit, so the 30 s warning is shown
        // before completion. The saved duration is therefore 30, not 31.
        record(publish, 31);
        assertTrue(ShadowToast.showedToast("已录满30s"));
        assertEquals("录制完成", ShadowToast.getTextOfLatestToast());
        assertTrue(done.isClickable());
        done.performClick();
        waitUntil(publish::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // Finds the post by owner and channel; get() fails the test if no post was created.
        State.Post post = BackendServer.withState(s -> s.posts.values().stream()
                .filter(p -> a.equals(p.userAccount) && "3".equals(p.channelId)).findFirst().get());
        State.Group saved = BackendServer.withState(s -> s.groups.get(post.groupId));
        assertEquals("夜跑团", saved.name);
        assertEquals("一起夜跑", saved.content);
        assertEquals(30, saved.voiceDuration);
        assertTrue(isMp3(saved.voice));
        // The uploaded avatar is served under /files/, unlike the seeded /files/seed/ path.
        assertTrue(saved.images.contains("/files/"));
        EMGroup group = EMGroupManager.getInstance().getGroupFromServer(post.groupId);
        assertEquals("夜跑团", group.getGroupName());
        assertEquals(a, group.getOwner());
        assertTrue(group.getDescription().contains("一起夜跑"));
        // Sends the publish screen's result back to the list, which must then show a row for the
        // new group with its intro.
        shadowOf(list).receiveResult(publishing, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        assertTrue(visibleTexts(rowOf(list, "夜跑团")).contains("一起夜跑"));
    }

    // C14: from a voice post another user joins (server and chat SDK), the owner enters, a dissolved group says so.
    @Test
    public void joinOrEnterFromVoicePost() throws Exception {
        String pa = phone(), a = newUser(pa), pb = phone(), b = newUser(pb);
        String g = makeGroup(a, "桌游局");
        signIn(pb);
        VoiceDynamicAllListActivity list = voiceChannel();
        rowOf(list, "桌游局").performClick();
        // A tap by a non-member must both start a screen and add b to the server's member list.
        // The two conditions are awaited together because either one may finish first.
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null && serverMembers(g).contains(b));
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(g, open.getStringExtra("groupId"));
        assertTrue(EMGroupManager.getInstance().getGroupFromServer(g).getMembers().contains(b));
        // Joining also posts a greeting in the group, which is read back as a.
        assertEquals("大家好，我来了", text(as(a, () -> EMChatManager.getInstance().getConversation(g).getLastMessage())));

        signIn(pa);
        VoiceDynamicAllListActivity own = voiceChannel();
        rowOf(own, "桌游局").performClick();
        waitUntil(() -> shadowOf(own).peekNextStartedActivity() != null);
        // The owner's tap only opens the chat, so the member count stays at two.
        assertEquals(2, serverMembers(g).size());

        // Removes the group only in the chat SDK. The server still lists it, so its row is still
        // there, and tapping it must report that the creator dissolved the group.
        EMGroupManager.getInstance().exitAndDeleteGroup(g);
        rowOf(own, "桌游局").performClick();
        waitUntil(() -> "群组已被创建者解散".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- helpers --------------------------------------------------------------------------

    private static String phone() {
        // Zero-padded to four digits. The pre-increment skips 0, so the first call gives
        // 13810100001 and the twelfth gives 13810100012.
        return String.format("1381010%04d", ++phones);
    }

    private static String nickName(String account) {
        return BackendServer.withState(s -> s.user(account).nickName);
    }

    /** Runs a chat SDK call as another user, then signs the app's user back in. */
    private static <T> T as(String user, Callable<T> call) throws Exception {
        // Remembers who the SDK is signed in as, so the finally block can switch back.
        String me = EMChatManager.getInstance().getCurrentUser();
        // Signs in with an empty password and no result callback.
        EMChatManager.getInstance().login(user, "", null);
        try {
            return call.call();
        } finally {
            // Runs in finally, so the app's user is restored even when call throws.
            EMChatManager.getInstance().login(me, "", null);
        }
    }

    /** A group made by its owner in the chat SDK, recorded on the server with a voice post in channel 3. */
    private static String makeGroup(String owner, String name) throws Exception {
        // Creates the group in the SDK as the owner, with "{}" as its description and no invited
        // members. The id the SDK assigns becomes the server key.
        String id = as(owner, () -> EMGroupManager.getInstance().createPublicGroup(name, "{}", new String[0], false).getGroupId());
        return BackendServer.withState(s -> {
            State.Group g = new State.Group();
            g.id = id;
            g.name = name;
            g.content = name + "简介";
            // The seed image path contains /seed/; groupDetailsAsOwner checks that this marker is
            // gone after an avatar edit.
            g.images = s.base + "/files/seed/" + id + ".png";
            g.voice = s.base + "/files/" + id + ".mp3";
            // Matches the "3″" label that browseVoiceChannelAndPlay expects.
            g.voiceDuration = 3;
            g.owner = owner;
            g.members.add(owner);
            s.groups.put(id, g);
            State.Post p = new State.Post();
            p.id = s.nextId();
            // Channel "3" is the one voiceChannel() opens, so every group made here appears there.
            p.channelId = "3";
            p.userAccount = owner;
            p.groupId = id;
            p.createTime = State.now();
            s.posts.put(p.id, p);
            return id;
        });
    }

    private static void join(String user, String group) throws Exception {
        as(user, () -> {
            // Membership is recorded in the SDK first and then on the server, so screens reading
            // either source see the user.
            EMGroupManager.getInstance().joinGroup(group);
            return null;
        });
        BackendServer.withState(s -> s.groups.get(group).members.add(user));
    }

    private static Set<String> serverMembers(String group) {
        // Copies the members into a new set, so the snapshot can be read outside withState and
        // does not change with later server updates.
        return BackendServer.withState(s -> new HashSet<String>(s.groups.get(group).members));
    }

    private static boolean isMp3(String url) {
        // Uses the last path segment as the key into s.files; a URL whose file is not stored there
        // fails when .data is read.
        String name = url.substring(url.lastIndexOf('/') + 1);
        byte[] data = BackendServer.withState(s -> s.files.get(name).data);
        // Passes only for a .mp3 name whose data is longer than 100 bytes and starts with either a
        // 0xFF byte (an MPEG frame sync) or an ID3 tag.
        return name.endsWith(".mp3") && data.length > 100 && ((data[0] & 0xFF) == 0xFF || new String(data, 0, 3).equals("ID3"));
    }

    /** A text another user of the chat SDK sends to me. */
    private static void send(String from, String to, String text) {
        EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
        // The sender is set directly instead of signing in as from, so the app's user stays signed
        // in.
        m.setFrom(from);
        m.addBody(new TextMessageBody(text));
        m.setReceipt(to);
        EMChatManager.getInstance().sendMessage(m, null);
    }

    private static String text(EMMessage message) {
        // Assumes a text body; any other body type throws ClassCastException.
        return ((TextMessageBody) message.getBody()).getMessage();
    }

    private static UserInfoChannelActivity homePage(String account) throws Exception {
        UserInfoChannelActivity home = Robolectric.buildActivity(UserInfoChannelActivity.class,
                new Intent().putExtra("account", account)).setup().get();
        // Waits until the page shows the account's nickname from the server, so the profile has
        // loaded before the caller clicks anything.
        waitUntil(() -> visibleTexts(home.getWindow().getDecorView()).contains(nickName(account)));
        return home;
    }

    private static ChatActivity groupChat(String group, String name) throws Exception {
        // Uses chatType 2 and the group id, the same extras the group list sends, and waits for
        // the group name in the title.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("chatType", 2).putExtra("groupId", group)).setup().get();
        waitUntil(() -> visibleTexts(chat.findViewById(R.id.titleview)).contains(name));
        return chat;
    }

    private static VoiceDynamicAllListActivity voiceChannel() {
        // Opens the list for channel "3", where makeGroup files its posts.
        return Robolectric.buildActivity(VoiceDynamicAllListActivity.class,
                new Intent().putExtra("channelId", "3").putExtra("channelName", "语音")).setup().get();
    }

    /** The voice channel's row of that group, once shown. */
    private static View rowOf(Activity list, String name) throws Exception {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.my_recycler_view);
        // A one-element array lets the lambda store the match. Each pass keeps the last matching
        // child, and the wait repeats because rows appear only after the adapter is filled.
        View[] row = new View[1];
        waitUntil(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (visibleTexts(rows.getChildAt(i)).contains(name)) row[0] = rows.getChildAt(i);
            }
            return row[0] != null;
        });
        return row[0];
    }

    private static List<String> rows(Activity chat) throws Exception {
        // Calls waitUntil with a condition that holds at once, as the tests also do, before the
        // list's visible texts are read.
        waitUntil(() -> true);
        return visibleTexts(chat.findViewById(R.id.list));
    }

    private static boolean click(View view, String text) {
        // Only an exact full-text match counts, and Buttons match too because they are TextViews.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        // Searches children depth first, in order, and stops at the first click that returns true;
        // a match whose click returns false lets the search go on.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Removes the intent from the shadow, so a later call sees the one after it; callers that
        // still need the intent peek first.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Answers the photo picker started for a result with one picture file. */
    private static void answerPicker(Activity activity) throws Exception {
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The intent is consumed, and it must open SelectPhotoActivity.
        assertEquals(SelectPhotoActivity.class.getName(), pick.getComponent().getClassName());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        // Seven bytes that begin with the first four bytes of the PNG signature; the file is a
        // real path to hand over, not a decodable image.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        ArrayList<String> paths = new ArrayList<String>(Arrays.asList(picture.getPath()));
        // Returns the picture's path in a string list under "data".
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", paths));
    }

    /** Holds the record button for that many seconds. */
    private static void record(Activity activity, int seconds) throws Exception {
        View button = activity.findViewById(R.id.iv_voice);
        // Touch down and touch up both use coordinates 0,0 and zero times; only the action
        // differs.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int i = 0; i < seconds; i++) {
            // A short real pause comes with each simulated second, because the microphone source
            // only yields data as wall-clock time passes. The main looper is then advanced by one
            // second.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Lifting the button ends the recording, and its length is the count of simulated seconds;
        // record(edit, 5) ends up as voiceDuration 5.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
