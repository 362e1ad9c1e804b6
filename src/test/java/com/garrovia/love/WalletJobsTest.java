/*
 * Drives the wallet and red-packet screens end to end. Each test signs users in against
 * BackendServer, works the real activities through Robolectric, and checks both what the screens
 * show and the server's State. The private helpers chain together. start or open builds an
 * activity; tap finds a clickable view by its text; type fills a field; expectToast and waitUntil
 * run the main looper until the app reacts. settle waits until the listener registered by track
 * sees no request outstanding. Payments go through PayTask's test switch: payPaid turns it on and
 * tearDown turns it off. Phone numbers come from a static counter, so users never repeat on the
 * shared server.
 */
package com.garrovia.love;

import static com.garrovia.love.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import backend.State;

import com.alipay.sdk.app.PayTask;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.garrovia.love.activity.*;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Issue 11: the wallet and red packets, through the app's own screens, two users where a job needs them. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    /**
     * Replaced by track for each test; settle polls whichever set is current.
     */
    private static Set<Object> pending = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Bumped by every phone call; publish puts its current value into the remark text.
     */
    private static int seq;

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void countRequests() {
        // Registers a new listener on this test's request queue before any screen sends a request,
        // so settle counts only this test's requests.
        track();
    }

    @After
    public void tearDown() {
        // Switches the paid answer off even when a test failed inside payPaid before payPaid could
        // reset it.
        PayTask.setPaidForTest(false);
    }


    @Test
    public void chargeFailsUnpaidAndGrowsTheBalanceWhenPaid() throws Exception {
        String me = signIn(phone());
        ActivityController<WalletActivity> wallet = Robolectric.buildActivity(WalletActivity.class).setup();
        wallet.get().findViewById(R.id.pay_layout).performClick();
        SelectChargeTypeActivity pay = open(wallet.get(), SelectChargeTypeActivity.class).get();
        type(pay, R.id.money, "50");
        // PayTask is not set to paid here, so the tap must end in the failure toast, with the
        // balance still 0.00 and no paid order on the server.
        expectToast("支付失败", () -> tap(pay, "立即支付"));
        assertEquals("0.00", balance(me));
        assertFalse(BackendServer.withState(s -> s.orders.values().stream().anyMatch(o -> o.account.equals(me) && o.paid)));

        // The same screen is now paid; the server balance and the app's cached userData both
        // become 50.00.
        payPaid(pay);
        assertEquals("50.00", balance(me));
        assertEquals("50.00", MyApplication.userData.getBalance());
        // Pausing and resuming makes the wallet reload, after which it shows the new balance with
        // the 元 suffix.
        wallet.pause().resume();
        assertTrue(texts(wallet.get()).contains("50.00元"));
    }

    @Test
    public void chargeByWeChatGoesToTheWeChatTradeAndStaysUnpaid() throws Exception {
        String me = signIn(phone());
        SelectChargeTypeActivity pay = start(SelectChargeTypeActivity.class, null);
        type(pay, R.id.money, "8");
        // btn_wx picks the WeChat route; the server only creates the order, so the screen stays
        // open and the balance stays at zero.
        pay.findViewById(R.id.btn_wx).performClick();
        expectToast("订单生成成功", () -> tap(pay, "立即支付"));
        waitUntil(() -> "stand-in".equals(Constants.APP_ID));
        assertFalse(pay.isFinishing());
        assertEquals("0.00", balance(me));
    }

    @Test
    public void chargeChecksTheAmount() throws Exception {
        signIn(phone());
        SelectChargeTypeActivity pay = start(SelectChargeTypeActivity.class, null);
        // Amount checks come in order: an empty field first, then a zero amount; neither may reach
        // the server as an order.
        expectToast("请输金额", () -> tap(pay, "立即支付"));
        type(pay, R.id.money, "0.00");
        expectToast("金额不能为0", () -> tap(pay, "立即支付"));
        assertTrue(BackendServer.withState(s -> s.orders.values().stream().noneMatch(o -> o.account.equals(MyApplication.userData.getAccount()))));
    }

    @Test
    public void mineAndWalletShowTheBalance() throws Exception {
        signIn(phone());
        // Charges through the wallet screens so the mine tab and the wallet both read the balance
        // from the server.
        charge("12.50");
        Activity main = start(MainActivity.class, null);
        main.findViewById(R.id.tab_mine).performClick();
        waitUntil(() -> texts(main).contains("12.50"));
        tap(main, "我的钱包");
        WalletActivity wallet = open(main, WalletActivity.class).get();
        assertTrue(texts(wallet).contains("12.50元"));
    }


    @Test
    public void browsesTheRedPacketChannel() throws Exception {
        String author = phone();
        signIn(author);
        charge("5");
        String remark = publish("5", "2");
        Activity main = start(MainActivity.class, null);
        RecyclerView channels = (RecyclerView) main.findViewById(R.id.beauty_recyclerview);
        // Waits for all four channel entries, then scrolls to position 2 so that entry is laid out
        // and its "抢红包" text can be tapped.
        waitUntil(() -> channels.getAdapter().getItemCount() == 4);
        channels.scrollToPosition(2);
        waitUntil(() -> texts(main).contains("抢红包"));
        tap(main, "抢红包");
        RedBagDynamicAllListActivity list = open(main, RedBagDynamicAllListActivity.class).get();
        waitUntil(() -> texts(list).contains(remark));
        assertTrue(texts(list).contains("抢红包"));
        tap(list, remark);
        RedBagRecyclerActivity detail = open(list, RedBagRecyclerActivity.class).get();
        waitUntil(() -> texts(detail).contains(remark));
        assertTrue(texts(detail).contains("详情页"));

        MyApplication.getInstance().clearUserInfo();
        // After clearUserInfo the list is opened directly, as a guest; its right button must ask
        // the user to log in instead of opening the publish screen.
        RedBagDynamicAllListActivity guest = start(RedBagDynamicAllListActivity.class, new Intent().putExtra("channelId", "2").putExtra("channelName", "抢红包"));
        guest.findViewById(R.id.right_button).performClick();
        assertEquals("您还没有登录，是否登录？", dialogMessage());
    }

    @Test
    public void publishesARedPacketPostWithSexFilterAndPicture() throws Exception {
        String me = signIn(phone());
        charge("20");
        RedBagDynamicAllListActivity list = start(RedBagDynamicAllListActivity.class, new Intent().putExtra("channelId", "2").putExtra("channelName", "抢红包"));
        list.findViewById(R.id.right_button).performClick();
        // The publish screen was started for a result, so it is built from that intent; the list
        // can later be handed the result.
        ShadowActivity.IntentForResult publish = shadowOf(list).getNextStartedActivityForResult();
        RedBagDynamicPublishActivity pub = start(RedBagDynamicPublishActivity.class, publish.intent);
        waitUntil(() -> texts(pub).contains("20.00"));
        expectToast("请输入金额", () -> send(pub));
        type(pub, R.id.et_money, "0.5");
        // Checks run in order: empty amount, amount below 1, then amount above balance; 30 against
        // a balance of 20.00 brings up the recharge dialog.
        expectToast("红包金额最低为1元", () -> send(pub));
        type(pub, R.id.et_money, "30");
        send(pub);
        assertEquals("您的余额不足，是否进行充值？", dialogMessage());
        // The dialog's positive button starts the charge screen, which assertStarted takes from
        // the publish screen's started intents.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        assertStarted(pub, SelectChargeTypeActivity.class);
        type(pub, R.id.et_money, "1");
        expectToast("请输入份数", () -> send(pub));
        type(pub, R.id.et_num, "0");
        expectToast("份数不能小于1", () -> send(pub));
        type(pub, R.id.et_num, "101");
        // The amount is now 1, so 101 parts would give 1.00 / 101 ≈ 0.0099 each, below one fen.
        expectToast("人均不能少于1分", () -> send(pub));

        type(pub, R.id.et_money, "8.88");
        type(pub, R.id.et_num, "3");
        type(pub, R.id.et_remark, "女生专享");
        pub.findViewById(R.id.ll_sex).performClick();
        ShadowActivity.IntentForResult sexPick = shadowOf(pub).getNextStartedActivityForResult();
        // The sex picker runs as its own activity, and its result is handed back to the publish
        // screen; female shows as 女 and is stored on the server as 2.
        SelectInfoActivity sex = start(SelectInfoActivity.class, sexPick.intent);
        sex.findViewById(R.id.btn_female).performClick();
        shadowOf(pub).receiveResult(sexPick.intent, shadowOf(sex).getResultCode(), shadowOf(sex).getResultIntent());
        assertEquals("女", ((TextView) pub.findViewById(R.id.tv_sex)).getText().toString());
        pub.findViewById(R.id.ll_pic).performClick();
        pickPicture(pub);
        // Waits until the latest dialog, if any is open after the picture is picked, has closed
        // before sending.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        expectToast("发布成功", () -> send(pub));

        State.Post post = postOf(me);
        State.RedPacket rp = BackendServer.withState(s -> s.redPackets.get(post.redPacketId));
        assertEquals("女生专享", post.content);
        assertTrue(post.images, post.images.contains("/files/"));
        assertEquals("8.88", rp.amount.toPlainString());
        assertEquals(3, rp.part);
        assertEquals(2, rp.sex);
        // 20.00 charged minus the 8.88 packet leaves 11.12.
        assertEquals("11.12", balance(me));
        assertTrue(pub.isFinishing());
        // Handing the publish screen's result to the list makes the list reload and show the new
        // post.
        shadowOf(list).receiveResult(publish.intent, shadowOf(pub).getResultCode(), shadowOf(pub).getResultIntent());
        waitUntil(() -> texts(list).contains("女生专享"));
    }

    @Test
    public void grabsARedPacketAndThanksTheSender() throws Exception {
        String aPhone = phone();
        String a = signIn(aPhone);
        charge("2");
        // The post holds 2.00 in 2 parts, so exactly two grabs can succeed.
        String remark = publish("2", "2");
        String postId = postOf(a).id;

        String b = signIn(phone());
        ActivityController<RedBagRecyclerActivity> detail = detail(postId);
        grab(detail.get());
        OpenRedBagActivity open = open(detail.get(), OpenRedBagActivity.class).get();
        String got = ((TextView) open.findViewById(R.id.tv_money)).getText().toString();
        assertTrue(texts(open).contains(nick(a) + "的红包"));
        assertTrue(texts(open).contains(remark));
        // B is a new user with no balance, so B's whole balance equals the amount shown on the
        // open screen.
        assertEquals(got, balance(b));
        tap(open, "查看领取详情");
        ReceivedRedBagRecordActivity records = open(open, ReceivedRedBagRecordActivity.class).get();
        waitUntil(() -> texts(records).contains(got + "元"));
        assertTrue(texts(records).contains(nick(a)));
        detail.pause().resume();
        waitUntil(() -> texts(detail.get()).contains("抢到了" + got + "元"));
        assertTrue(texts(detail.get()).contains(nick(b)));
        // The same user grabbing again must be refused with a toast.
        expectToast("您已经抢过这个红包了", () -> grab(detail.get()));

        // A third user takes the second part; a fourth then finds the packet empty, and the
        // server's left amount is 0.00.
        signIn(phone());
        ActivityController<RedBagRecyclerActivity> second = detail(postId);
        grab(second.get());
        open(second.get(), OpenRedBagActivity.class);
        signIn(phone());
        RedBagRecyclerActivity late = detail(postId).get();
        expectToast("红包已经被抢完了", () -> grab(late));
        // Tapping B's nickname in the grabber list opens B's profile, carrying B's account.
        tap(late, nick(b));
        assertEquals(b, open(late, UserInfoChannelActivity.class).get().getIntent().getStringExtra("account"));
        assertEquals("0.00", BackendServer.withState(s -> s.redPackets.get(s.posts.get(postId).redPacketId).left.toPlainString()));

        // Signing in again as A also logs the chat in as A, so A's conversation with B holds the
        // thank-you message with the grabbed amount.
        signIn(aPhone);
        EMMessage thanks = EMChatManager.getInstance().getConversation(b).getLastMessage();
        assertEquals("我抢了你的红包" + got + "元", ((TextMessageBody) thanks.getBody()).getMessage());
    }

    @Test
    public void theGrabbersOnThePostsOtherDetailOpenTheirOwnPages() throws Exception {
        // Each signIn makes a new user; the third signIn's account owns the post that b and c have
        // already grabbed.
        String b = signIn(phone()), c = signIn(phone());
        String post = redPacketPost(signIn(phone()), b, c);
        RedBagDynamicDetailActivity detail = start(RedBagDynamicDetailActivity.class, new Intent().putExtra("id", post).putExtra("channelId", "2"));
        ListView grabbers = (ListView) detail.findViewById(R.id.comments);
        for (String who : new String[] {b, c}) {
            waitUntil(() -> texts(detail).contains(nick(who)));
            View row = null;
            // Scans the ListView's current child rows; the last row whose texts hold the nickname
            // is clicked, with its adapter position.
            for (int i = 0; i < grabbers.getChildCount(); i++) {
                row = TestSupport.visibleTexts(grabbers.getChildAt(i)).contains(nick(who)) ? grabbers.getChildAt(i) : row;
            }
            grabbers.performItemClick(row, grabbers.getPositionForView(row), 0);
            assertEquals(who, open(detail, UserInfoChannelActivity.class).get().getIntent().getStringExtra("account"));
        }
    }

    @Test
    public void reportAndSendWaitForThePostToLoad() throws Exception {
        Intent intent = new Intent().putExtra("id", redPacketPost(signIn(phone()))).putExtra("channelId", "2");
        // Both detail screens get their first /item/ load answered with a timeout, so the post
        // never loads, and 举报 and 发送 must start no activity.
        RedBagDynamicDetailActivity old = loadFails(RedBagDynamicDetailActivity.class, intent);
        tap(old, "举报");
        RedBagRecyclerActivity detail = loadFails(RedBagRecyclerActivity.class, intent);
        tap(detail, "举报");
        type(detail, R.id.dynamic_content, "谢谢");
        tap(detail, "发送");
        assertNull(shadowOf(old).getNextStartedActivity());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aPlainCommentKeepsItsColonAndAFailedOneStaysInTheBox() throws Exception {
        String post = redPacketPost(signIn(phone()));
        RedBagRecyclerActivity detail = detail(post).get();
        EditText box = (EditText) detail.findViewById(R.id.dynamic_content);
        box.setText("时间：今晚");
        // The first send is answered with a messageless TimeoutError; the app's network-error
        // toast shows and the typed text must stay in the box.
        expectToast(detail.getString(R.string.network_error), () -> {
            tap(detail, "发送");
            TestSupport.failWithoutMessage("/comment");
        });
        assertEquals("时间：今晚", box.getText().toString());
        tap(detail, "发送");
        waitUntil(() -> box.getText().length() == 0);
        // The full-width colon is kept because the text does not start with the 回复 nickname prefix
        // that reply parsing strips.
        assertEquals("时间：今晚", BackendServer.withState(s -> s.posts.get(post).comments.get(0).content));
    }

    @Test
    public void commentsOnARedPacketPost() throws Exception {
        String aPhone = phone();
        String a = signIn(aPhone);
        charge("1");
        publish("1", "1");
        String postId = postOf(a).id;
        String b = signIn(phone());
        RedBagRecyclerActivity detail = detail(postId).get();
        expectToast("回复内容不能为空", () -> tap(detail, "发送"));
        type(detail, R.id.dynamic_content, "谢谢老板");
        tap(detail, "发送");
        waitUntil(() -> ((EditText) detail.findViewById(R.id.dynamic_content)).getText().length() == 0);
        assertTrue(texts(detail).contains("谢谢老板"));
        State.Comment c = BackendServer.withState(s -> s.posts.get(postId).comments.get(0));
        assertEquals("谢谢老板", c.content);
        // A plain comment is stored with the post author as its reply account.
        assertEquals(a, c.replyAccount);

        signIn(aPhone);
        RedBagRecyclerActivity mine = detail(postId).get();
        // After the 评论（1） tab is opened, tapping B's comment fills the box with the reply prefix
        // for B.
        tap(mine, "评论（1）");
        waitUntil(() -> true);
        tap(mine, "谢谢老板");
        assertEquals("回复" + nick(b) + "：", ((EditText) mine.findViewById(R.id.dynamic_content)).getText().toString());
        // The prefix alone counts as empty content.
        expectToast("回复内容不能为空", () -> tap(mine, "发送"));
        type(mine, R.id.dynamic_content, "回复" + nick(b) + "：不客气");
        tap(mine, "发送");
        waitUntil(() -> BackendServer.withState(s -> s.posts.get(postId).comments.size()) == 2);
        State.Comment reply = BackendServer.withState(s -> s.posts.get(postId).comments.get(1));
        // The server stores only the text after the prefix, with B as reply account and type 1.
        assertEquals("不客气", reply.content);
        assertEquals(b, reply.replyAccount);
        assertEquals(1, reply.type);

        MyApplication.getInstance().clearUserInfo();
        RedBagRecyclerActivity guest = detail(postId).get();
        type(guest, R.id.dynamic_content, "游客");
        tap(guest, "发送");
        assertEquals("您还没有登录，是否登录？", dialogMessage());
    }


    @Test
    public void sendsARedPacketToAUser() throws Exception {
        String bPhone = phone();
        String b = signIn(bPhone);
        String a = signIn(phone());
        charge("10");
        UserInfoChannelActivity profile = start(UserInfoChannelActivity.class, new Intent().putExtra("account", b));
        waitUntil(() -> texts(profile).contains(nick(b)));
        tap(profile, "发红包");
        SendRedBagActivity send = open(profile, SendRedBagActivity.class).get();
        waitUntil(() -> texts(send).contains("您当前余额为10.00"));
        expectToast("请输金额", () -> tap(send, "下一步"));
        type(send, R.id.input_money, "0");
        expectToast("金额不能为0", () -> tap(send, "下一步"));
        type(send, R.id.input_money, "0.5");
        expectToast("红包金额不能小于1元", () -> tap(send, "下一步"));
        type(send, R.id.input_money, "6.60");
        tap(send, "下一步");
        SureSendRedBagActivity sure = open(send, SureSendRedBagActivity.class).get();
        assertTrue(texts(sure).contains("¥6.60"));
        // The recharge link starts the charge screen while the confirm screen stays open for the
        // payment.
        tap(sure, "余额不足？去充值");
        assertStarted(sure, SelectChargeTypeActivity.class);
        expectToast("红包发送成功", () -> tap(sure, "确认支付"));
        // Confirming closes both the confirm screen and the amount screen; 10.00 − 6.60 leaves A
        // 3.40.
        assertTrue(sure.isFinishing() && send.isFinishing());
        assertEquals("3.40", balance(a));
        assertEquals("6.60", balance(b));
        // No remark was typed, yet the stored message is this text.
        assertEquals("你好，交个朋友吧", BackendServer.withState(s -> s.redPackets.values().stream()
                .filter(r -> a.equals(r.from)).findFirst().get().msg));
    }

    @Test
    public void showsReceivedAndSentRecordsOnBothSides() throws Exception {
        String bPhone = phone();
        String b = signIn(bPhone);
        String aPhone = phone();
        String a = signIn(aPhone);
        charge("3");
        sendRedBag(b, "3", "生日快乐");

        Activity main = start(MainActivity.class, null);
        main.findViewById(R.id.tab_mine).performClick();
        waitUntil(() -> true);
        // Toasts are reset first, so the empty-list toast awaited below must come from the
        // received-records screen.
        ShadowToast.reset();
        tap(main, "我的红包");
        ReceivedRedBagRecordActivity received = open(main, ReceivedRedBagRecordActivity.class).get();
        waitUntil(() -> ShadowToast.showedToast("没有收到的红包记录"));
        received.findViewById(R.id.righttitle_textView).performClick();
        SendRedBagRecordActivity sent = open(received, SendRedBagRecordActivity.class).get();
        waitUntil(() -> texts(sent).contains("生日快乐"));
        assertTrue(texts(sent).contains(nick(b)));
        assertTrue(texts(sent).contains("3.00元"));

        signIn(bPhone);
        ReceivedRedBagRecordActivity got = start(ReceivedRedBagRecordActivity.class, null);
        waitUntil(() -> texts(got).contains("生日快乐"));
        assertTrue(texts(got).contains(nick(a)));
        // B's received screen shows a summary built from B's nickname and the count of red packets
        // received.
        assertTrue(texts(got).toString(), texts(got).contains(nick(b) + "共收到1个红包"));
        ShadowToast.reset();
        got.findViewById(R.id.righttitle_textView).performClick();
        open(got, SendRedBagRecordActivity.class);
        waitUntil(() -> ShadowToast.showedToast("没有送出的红包记录"));
    }


    @Test
    public void loadingMoreGoesOnAfterAPageTimedOut() throws Exception {
        String bPhone = phone();
        String b = signIn(bPhone);
        String a = signIn(phone());
        // Twelve posts by a, each grabbed by b for 1.00, fill a's sent list, b's received list and
        // channel 2 beyond a first page.
        for (int i = 0; i < 12; i++) {
            redPacketPost(a, b);
        }
        moreAfterTimeout(start(SendRedBagRecordActivity.class, null), "handOutList");
        // The URL part includes "?", so only channel 2's paged list request matches.
        moreAfterTimeout(start(RedBagDynamicAllListActivity.class, new Intent().putExtra("channelId", "2").putExtra("channelName", "抢红包")), "channel/2?");
        signIn(bPhone);
        moreAfterTimeout(start(ReceivedRedBagRecordActivity.class, null), "receivedList");
    }

    @Test
    public void withdrawsToAlipay() throws Exception {
        String me = signIn(phone());
        WalletActivity wallet = start(WalletActivity.class, null);
        wallet.findViewById(R.id.withdraw_layout).performClick();
        WithDrawFirstActivity poor = open(wallet, WithDrawFirstActivity.class).get();
        // The first screen loads the balance before it checks it; at 0.00 the minimum of 100 is
        // refused.
        waitUntil(() -> texts(poor).contains("您当前余额为0.00"));
        expectToast("您的余额低于100元，不能提现", () -> tap(poor, "下一步"));

        charge("150");
        WithDrawFirstActivity first = start(WithDrawFirstActivity.class, null);
        waitUntil(() -> texts(first).contains("您当前余额为150.00"));
        expectToast("请输入支付宝账号", () -> tap(first, "下一步"));
        type(first, R.id.et_zfb, "me@alipay.example");
        expectToast("请输入真实姓名", () -> tap(first, "下一步"));
        type(first, R.id.et_real_name, "张三");
        tap(first, "下一步");
        WithDrawSecondActivity second = open(first, WithDrawSecondActivity.class).get();
        // Waits for every request to be answered, so the second screen has its balance before the
        // checks run.
        settle();
        expectToast("请输入提现金额", () -> tap(second, "确认提现"));
        // The check fires while typing as well as on confirm; 150.01 is one fen above the 150.00
        // balance.
        expectToast("请提现金额不能大于您的余额", () -> type(second, R.id.et_money, "150.01"));
        expectToast("请提现金额不能大于您的余额", () -> tap(second, "确认提现"));
        type(second, R.id.et_money, "100");
        expectToast("提现成功", () -> tap(second, "确认提现"));
        // 150.00 − 100 leaves 50.00, and the server records the withdrawal with the account typed
        // on the first screen.
        assertEquals("50.00", balance(me));
        assertEquals("me@alipay.example", BackendServer.withState(s -> s.withdrawals.stream()
                .filter(w -> me.equals(w.get("account"))).findFirst().get().get("alipayAccount")));

        // The first screen is still open, so tapping again opens a second withdraw screen; it must
        // wait for the cached balance of 50.00.
        tap(first, "下一步");
        WithDrawSecondActivity again = open(first, WithDrawSecondActivity.class).get();
        waitUntil(() -> "50.00".equals(MyApplication.userData.getBalance()));
        type(again, R.id.et_money, "10");
        // The 10 is within the balance, but a balance under 100 refuses any withdrawal.
        expectToast("您的余额低于100元，不能提现", () -> tap(again, "确认提现"));
        assertEquals("50.00", balance(me));
    }

    @Test
    public void listsTradesByDateRange() throws Exception {
        String b = signIn(phone());
        signIn(phone());
        charge("120");
        sendRedBag(b, "5", "");
        WithDrawFirstActivity first = start(WithDrawFirstActivity.class, null);
        type(first, R.id.et_zfb, "me@alipay.example");
        type(first, R.id.et_real_name, "张三");
        settle();
        tap(first, "下一步");
        WithDrawSecondActivity second = open(first, WithDrawSecondActivity.class).get();
        settle();
        type(second, R.id.et_money, "100");
        expectToast("提现成功", () -> tap(second, "确认提现"));
        WalletActivity wallet = start(WalletActivity.class, null);
        wallet.findViewById(R.id.detail_layout).performClick();
        DealDetailSearchActivity search = open(wallet, DealDetailSearchActivity.class).get();
        tap(search, "查询");
        DealDetailListActivity list = open(search, DealDetailListActivity.class).get();
        waitUntil(() -> texts(list).contains("充值"));
        List<String> rows = texts(list);
        // Running balances: 120.00 charged, then −5.00 leaves 115.00, and −100.00 leaves 15.00.
        assertTrue(rows.toString(), rows.contains("+120.00") && rows.contains("发红包") && rows.contains("-5.00") && rows.contains("115.00")
                && rows.contains("提现") && rows.contains("-100.00") && rows.contains("15.00"));

        // The end date is set before the start date; each dialog's positive button is clicked, and
        // the looper is idled so the chosen date shows.
        search.findViewById(R.id.end_layout).performClick();
        DatePickerDialog end = (DatePickerDialog) ShadowDialog.getLatestDialog();
        end.updateDate(2016, 0, 31);
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        search.findViewById(R.id.start_layout).performClick();
        DatePickerDialog start = (DatePickerDialog) ShadowDialog.getLatestDialog();
        start.updateDate(2016, 0, 1);
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        assertTrue(texts(search).toString(), texts(search).contains("2016-01-01") && texts(search).contains("2016-01-31"));
        tap(search, "查询");
        DealDetailListActivity old = open(search, DealDetailListActivity.class).get();
        // The range holds none of these trades, so the list must show its no_result view.
        waitUntil(() -> old.findViewById(R.id.no_result).isShown());
    }

    @Test
    public void showsWithdrawHistoryWhenStartedByIntent() throws Exception {
        signIn(phone());
        Activity history = start(WithDrawHistoryActivity.class, null);
        List<String> shown = texts(history);
        assertTrue(shown.toString(), shown.contains("提现记录") && shown.contains("提现时间") && shown.contains("提现状态"));
    }


    private static String phone() {
        // Pads the counter to four digits: seq 7 gives 13811000007; past 9999 the number grows
        // longer.
        return String.format("1381100%04d", ++seq);
    }

    /** Signs the app in as that phone's user (made if new); returns the account. */
    static String signIn(String phone) throws Exception {
        return TestSupport.signIn(phone).getAccount();
    }

    private static State.Post postOf(String account) {
        // The first post found for that account; get throws if the account has none.
        return BackendServer.withState(s -> s.posts.values().stream().filter(p -> account.equals(p.userAccount)).findFirst().get());
    }

    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String balance(String account) {
        // toPlainString keeps the amount's scale, so the asserts compare strings such as 50.00.
        return BackendServer.withState(s -> s.user(account).balance.toPlainString());
    }

    static String nick(String account) {
        return BackendServer.withState(s -> s.user(account).nickName);
    }

    /** Charges the signed-in user's wallet through the wallet's charge screen, paid. */
    private static void charge(String amount) throws Exception {
        // The wallet screen started here is left open; only the charge screen finishes.
        WalletActivity wallet = start(WalletActivity.class, null);
        wallet.findViewById(R.id.pay_layout).performClick();
        SelectChargeTypeActivity pay = open(wallet, SelectChargeTypeActivity.class).get();
        type(pay, R.id.money, amount);
        payPaid(pay);
    }

    /** Pays on the charge screen with Alipay answering paid; its notice reaches the server through State.payOrder. */
    private static void payPaid(SelectChargeTypeActivity pay) throws Exception {
        // Turns on the paid answer; the callback receives the order info, and the regex keeps the
        // digits quoted after out_trade_no=, e.g. out_trade_no="1024"&… gives 1024, which payOrder
        // marks paid; info not in that form is passed whole.
        PayTask.setPaidForTest(true, info -> BackendServer.withState(
                s -> s.payOrder(info.replaceAll("^out_trade_no=\"(\\d+)\".*$", "$1"))));
        tap(pay, "立即支付");
        // The charge screen finishes once the payment is done; only then is the switch turned off.
        waitUntil(pay::isFinishing);
        PayTask.setPaidForTest(false);
    }

    /** Publishes a red-packet post in channel 2 from its publish screen; returns the remark. */
    private static String publish(String amount, String parts) throws Exception {
        String text = "红包" + seq;
        RedBagDynamicPublishActivity pub = start(RedBagDynamicPublishActivity.class, new Intent().putExtra("channelId", "2"));
        // Waits until tv_hint has text, i.e. the screen's first load has been answered, before
        // filling the form.
        waitUntil(() -> !"".equals(((TextView) pub.findViewById(R.id.tv_hint)).getText().toString()));
        type(pub, R.id.et_money, amount);
        type(pub, R.id.et_num, parts);
        type(pub, R.id.et_remark, text);
        expectToast("发布成功", () -> send(pub));
        return text;
    }

    /** A red-packet post of from in channel 2, grabbed by the grabbers (1.00 each); returns the post's id. */
    private static String redPacketPost(String from, String... grabbers) {
        // Writes the post and packet straight into server state, with no balance moves: two
        // grabbers give part 3, amount 3.00, left 1.00, and one 1.00 dispatch each.
        return BackendServer.withState(s -> {
            State.Post p = new State.Post();
            State.RedPacket rp = new State.RedPacket();
            p.id = s.nextId();
            rp.id = p.redPacketId = s.nextId();
            rp.postId = p.id;
            p.channelId = "2";
            p.userAccount = rp.from = from;
            p.createTime = rp.createTime = State.now();
            rp.msg = "";
            rp.part = grabbers.length + 1;
            rp.amount = State.money(String.valueOf(rp.part));
            rp.left = State.money("1");
            for (String g : grabbers) {
                State.Dispatch d = new State.Dispatch();
                d.account = g;
                d.amount = State.money("1");
                d.time = State.now();
                rp.dispatches.add(d);
            }
            s.redPackets.put(rp.id, rp);
            s.posts.put(p.id, p);
            return p.id;
        });
    }

    /** Scrolls the list down to load more, answers that request with a timeout, and scrolls down again: the next page comes. */
    private static void moreAfterTimeout(Activity a, String url) throws Exception {
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.my_recycler_view);
        // Waits for at least a first page of ten items.
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 10);
        int shown = rv.getAdapter().getItemCount();
        rv.scrollBy(0, 100000);
        // The load-more request is answered with a timeout before the looper delivers its real
        // answer; scrolling up and down again must start a new load that adds items, e.g. from 10
        // to more than 10.
        TestSupport.failWithoutMessage(url);
        waitUntil(() -> true);
        rv.scrollBy(0, -100000);
        rv.scrollBy(0, 100000);
        waitUntil(() -> rv.getAdapter().getItemCount() > shown);
    }

    private static void send(RedBagDynamicPublishActivity pub) {
        pub.findViewById(R.id.righttitle_textView).performClick();
    }

    /** Sends a red packet to a user from the profile screen, through the confirm screen. */
    private static void sendRedBag(String to, String money, String remark) throws Exception {
        // Opens the amount screen directly with the receiver's account and flag 0, skipping the
        // profile screen.
        SendRedBagActivity send = start(SendRedBagActivity.class, new Intent().putExtra("to", to).putExtra("flag", "0"));
        type(send, R.id.input_money, money);
        type(send, R.id.remark, remark);
        tap(send, "下一步");
        SureSendRedBagActivity sure = open(send, SureSendRedBagActivity.class).get();
        expectToast("红包发送成功", () -> tap(sure, "确认支付"));
    }

    private static ActivityController<RedBagRecyclerActivity> detail(String postId) throws Exception {
        ActivityController<RedBagRecyclerActivity> c = Robolectric.buildActivity(RedBagRecyclerActivity.class,
                new Intent().putExtra("id", postId).putExtra("channelId", "2")).setup();
        // Returns only once the red-packet image is shown, so grab can click it.
        waitUntil(() -> c.get().findViewById(R.id.iv_redbag) != null && c.get().findViewById(R.id.iv_redbag).isShown());
        return c;
    }

    private static void grab(RedBagRecyclerActivity detail) {
        detail.findViewById(R.id.iv_redbag).performClick();
    }

    /** Answers the picture picker with an image file, then the crop screen. */
    static void pickPicture(Activity from) throws Exception {
        // The picker must be SelectPhotoActivity; it is answered with an empty temporary file's
        // path in the data extra.
        ShadowActivity.IntentForResult pick = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(SelectPhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
        File img = File.createTempFile("pick", ".png");
        ArrayList<String> paths = new ArrayList<>(Collections.singletonList(img.getPath()));
        shadowOf(from).receiveResult(pick.intent, Activity.RESULT_OK, new Intent(pick.intent).putStringArrayListExtra("data", paths));
        // Picking starts a crop request, which is answered OK with an empty intent.
        ShadowActivity.IntentForResult crop = shadowOf(from).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        shadowOf(from).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) throws Exception {
        // Waits until the next started intent names cls, takes it, then drains the rest so later
        // opens and assertStarted do not see them.
        waitUntil(() -> {
            Intent last = shadowOf(from).peekNextStartedActivity();
            return last != null && last.getComponent() != null && cls.getName().equals(last.getComponent().getClassName());
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (shadowOf(from).getNextStartedActivity() != null) {
            // older starts are done with
        }
        // setup runs the whole lifecycle up to visible with the intent the app built, extras
        // included.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Counts the app's requests not yet answered and handled (call before the screens start). */
    static void track() {
        // Each call gets its own set that only its listener fills; listeners from earlier calls
        // keep filling their own sets.
        Set<Object> sent = Collections.newSetFromMap(new ConcurrentHashMap<>());
        pending = sent;
        MyApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                sent.add(request);
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                sent.remove(request);
            }
        });
    }

    /** Runs the main looper until every request sent has been answered and handled. */
    static void settle() throws Exception {
        waitUntil(pending::isEmpty);
    }

    private static void assertStarted(Activity from, Class<?> cls) {
        // Takes the next started intent and fails if it names another class.
        assertEquals(cls.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** The screen started by intent, its first load answered with a timeout before it shows. */
    private static <T extends Activity> T loadFails(Class<T> cls, Intent intent) throws Exception {
        // The screen is resumed but not yet visible while its /item/ request is failed, so the
        // real answer is never delivered.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
        TestSupport.failWithoutMessage("/item/");
        T a = c.visible().get();
        waitUntil(() -> true);
        return a;
    }

    /** The screen started by intent as Android starts it (no intent: as a launcher would). */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static List<String> texts(Activity a) {
        return TestSupport.visibleTexts(a.getWindow().getDecorView());
    }

    /** Clicks the clickable view showing that text (or holding it). */
    static void tap(Activity a, String text) {
        View v = clickable(a.getWindow().getDecorView(), text);
        assertNotNull("no '" + text + "' in " + texts(a), v);
        v.performClick();
    }

    private static View clickable(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            // Walks from the matching TextView up through its parents to the first clickable one,
            // so a text inside a clickable row taps the row.
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.isClickable()) {
                    return p;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Depth-first in child order; the first match wins.
                View found = clickable(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void expectToast(String text, Runnable action) throws Exception {
        // Resetting first means a toast shown before the action cannot satisfy the wait.
        ShadowToast.reset();
        action.run();
        waitUntil(() -> ShadowToast.showedToast(text));
    }
}
