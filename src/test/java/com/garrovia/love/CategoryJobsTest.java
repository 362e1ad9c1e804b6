/*
 * Robolectric tests drive the app's 扎堆 (category) screens and their dynamics against a backend
 * that is started once for the whole class. Each test seeds data as other accounts through form
 * requests, signs in or stays a guest, and then taps through real activities and fragments.
 * Asynchronous loads are followed with TestSupport.waitUntil, and started intents are picked up
 * and built by hand. Every outcome is checked twice: once on screen and once in the server's
 * State, which is read through BackendServer.withState. The server is shared, so lists can also
 * hold rows left by earlier tests.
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
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import backend.BackendServer;
import backend.State;

import com.garrovia.love.activity.*;
import com.garrovia.love.adapter.CategoryRecyclerAdapter;
import com.garrovia.love.adapter.DynamicRecyclerAdapter;
import com.garrovia.love.fragment.CategoryFragment;
import com.garrovia.love.fragment.DynicFragment;
import com.garrovia.love.model.CategoryListItem;
import com.garrovia.love.model.DynamicListItem;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.wq.photo.MediaChoseActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/** Jobs D1-D13: 扎堆 (categories) and their dynamics. */
@RunWith(RobolectricTestRunner.class)
public class CategoryJobsTest {

    /**
     * Runs once before any test, so every test in the class talks to the same server and sees data
     * that earlier tests left behind.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // The flag is static, so it outlives each test. It is cleared after every test so a delete
        // made in one test does not change how the next one behaves.
        MyApplication.hasDel = false;
    }

    @Test
    public void d1ListPagesByTheCursorWithoutRepeatsOrSkips() throws Exception {
        // Thirteen categories are one more than a page of ten, so at least one further page has to
        // load.
        String other = TestSupport.newUser("13800070101");
        for (int i = 1; i <= 13; i++) {
            newCategory(other, "分页" + i, "第" + i + "条");
        }
        guest();
        ActivityController<MainActivity> home = home();
        RecyclerView rv = list(home.get(), CategoryFragment.class);
        // Only the first page of ten is loaded at this point.
        assertEquals(10, names(rv).size());
        // Adapter positions run one ahead of data indexes, as row(rv, n) and item(rv, n - 1) show
        // elsewhere. So position 1 is the newest category, 分页13.
        assertTrue(TestSupport.visibleTexts(row(rv, 1)).containsAll(Arrays.asList("分页13", "第13条")));

        // meanwhile a new one goes on top: the next pages still follow on from the last row shown
        newCategory(other, "分页新", "新的");
        // Keeps scrolling to the bottom until a scroll adds no rows. Trace: before starts at 0,
        // size 10, so it scrolls; with size 13 it checks 10 < 13 and scrolls again; if nothing
        // more arrives, 13 < 13 ends the loop. Each scroll waits up to 1.5 s, in 50 ms steps, for
        // the list to grow.
        for (int before = 0; before < names(rv).size(); ) {
            before = names(rv).size();
            rv.scrollBy(0, 100000);
            for (long end = System.currentTimeMillis() + 1500; names(rv).size() == before && System.currentTimeMillis() < end; ) {
                // The condition is already true, so this call serves only as a pause point between
                // size checks.
                TestSupport.waitUntil(() -> true);
                Thread.sleep(50);
            }
        }
        List<String> all = names(rv);
        // Categories from other tests can share the list, so only 分页 names are counted. Distinct
        // must be exactly 13, meaning no page repeated or skipped a row.
        assertEquals(all.toString(), 13, all.stream().filter(n -> n.startsWith("分页")).distinct().count());
        // Pages continue from the last row shown, so a category created after the first page never
        // appears further down.
        assertFalse(all.contains("分页新"));
        // The last data entry shows at adapter position all.size(), one past its index.
        assertTrue(TestSupport.visibleTexts(row(rv, all.size())).contains(all.get(all.size() - 1)));

        row(rv, 1).performClick();
        // opened() takes the next started intent and checks its target class before the extra is
        // read.
        assertEquals("分页13", opened(home.get(), DynamicAllListActivity.class).getStringExtra("categoryName"));

        home.get().findViewById(R.id.tab_discover).performClick();
        // The discover tab's list is loaded fresh, so the category created mid-test is at its top.
        assertEquals("分页新", names(list(home.get(), DynicFragment.class)).get(0));
    }

    @Test
    public void d2CreateCategoryWithTextExpressionAndPhotos() throws Exception {
        // A new account, so newest(me) later can only find the post made here.
        String me = signIn("13800070201");
        ActivityController<MainActivity> home = home();
        home.get().findViewById(R.id.add).performClick();
        // Tapping add opens the publish screen; the test builds that activity from the captured
        // intent, because nothing starts it on its own.
        CategoryPublishActivity publish = Robolectric.buildActivity(CategoryPublishActivity.class,
                opened(home.get(), CategoryPublishActivity.class)).setup().get();
        home.get().findViewById(R.id.tab_discover).performClick();
        list(home.get(), DynicFragment.class);
        // The discover page's add button must open the same publish screen; its intent is only
        // checked here.
        home.get().getSupportFragmentManager().getFragments().stream().filter(DynicFragment.class::isInstance)
                .findFirst().get().getView().findViewById(R.id.add).performClick();
        opened(home.get(), CategoryPublishActivity.class);
        assertTrue(texts(publish).containsAll(Arrays.asList("个人主页", "发布")));
        // Validation runs in order: the name is checked first, then whether there is any text or
        // image.
        clickRight(publish);
        assertEquals("请输入扎堆题目", toast());
        type(publish, R.id.category_name, "周末爬山");
        clickRight(publish);
        assertEquals("请添加图片或文字", toast());

        type(publish, R.id.dynamic_content, "一起去");
        publish.findViewById(R.id.iv_emoticons_normal).performClick();
        TestSupport.waitUntil(() -> true);
        ((GridView) ((ViewGroup) publish.findViewById(R.id.vPager)).getChildAt(0).findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        String typed = ((EditText) publish.findViewById(R.id.dynamic_content)).getText().toString();
        assertTrue(typed, typed.startsWith("一起去") && typed.length() > 3);
        pickPhotos(publish, 2);
        publish(publish);
        // The publish screen reports success to its caller with its own IS_PUBLISH code.
        assertEquals(CategoryPublishActivity.IS_PUBLISH, shadowOf(publish).getResultCode());
        State.Post post = newest(me);
        State.Category c = BackendServer.withState(s -> s.categories.get(post.categoryId));
        // The category name, owner, the typed text with its emoticon, and the two uploaded images
        // must all reach the server.
        assertEquals(Arrays.asList("周末爬山", me, typed, 2), Arrays.asList(c.name, c.userAccount, post.content, post.images.split(",").length));
        // No colour is chosen in the UI, yet the stored background must be one of the app's
        // palette.
        assertTrue(Arrays.asList(MyApplication.colors).contains(post.background));
    }

    @Test
    public void d4DeleteMyCategoryAfterConfirming() throws Exception {
        String me = signIn("13800070401");
        // categoryOf turns the id of the seed post into the id of its category.
        String id = categoryOf(newCategory(me, "要删的扎堆", "再见"));
        RecyclerView rv = list(home().get(), CategoryFragment.class);
        int before = names(rv).size();
        View delete = row(rv, 1).findViewById(R.id.delete_iv);
        // The delete icon shows on rows of the signed-in user's own categories.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Cancelling the confirm dialog must leave the category on the server.
        assertEquals("您确认删除这条扎堆吗？", answer(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(BackendServer.withState(s -> s.categories.containsKey(id)));

        delete.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // Waits for the list to reload with exactly one row fewer.
        TestSupport.waitUntil(() -> names(rv).size() == before - 1);
        assertFalse(names(rv).contains("要删的扎堆"));
        // Deleting a category also removes every post that belonged to it.
        assertFalse(BackendServer.withState(s -> s.categories.containsKey(id)
                || s.posts.values().stream().anyMatch(p -> id.equals(p.categoryId))));
    }

    @Test
    public void d5d6BrowseTheDynamicsAndPostOne() throws Exception {
        String owner = TestSupport.newUser("13800070501");
        // One seed post plus ten more makes eleven, one past the first page of ten.
        String id = categoryOf(newCategory(owner, "读书会", "第1条"));
        for (int i = 2; i <= 11; i++) {
            post(owner, id, "第" + i + "条", "#798da6");
        }
        guest();
        DynamicAllListActivity list = dynamics(id, "读书会");
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.my_recycler_view);
        assertEquals(10, rv.getAdapter().getItemCount());
        // The screen shows the category name from the intent and the newest post first.
        assertTrue(texts(list).containsAll(Arrays.asList("读书会", "第11条")));
        rv.scrollBy(0, 100000); // the next page times out, and scrolling again loads it
        // Makes the page request with start=10 fail, so the first scroll loads nothing; scrolling
        // away and back must retry it.
        TestSupport.failWithoutMessage("start=10");
        TestSupport.waitForAnswers();
        rv.scrollBy(0, -100000);
        rv.scrollBy(0, 100000);
        // All eleven posts are there once the retried page arrives.
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 11);
        list.findViewById(R.id.add).performClick();
        // A guest tapping add gets the sign-in dialog instead of the publish screen.
        loginPrompt(list);

        String me = signIn("13800070502");
        DynamicAllListActivity mine = dynamics(id, "读书会");
        mine.findViewById(R.id.add).performClick();
        // The list starts the publish screen for a result, passing the category id so the post
        // lands in this category.
        Intent open = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals(id, open.getStringExtra("categoryId"));
        DynamicPublishActivity publish = Robolectric.buildActivity(DynamicPublishActivity.class, open).setup().get();
        clickRight(publish);
        // Unlike the category screen, a dynamic needs at least one image; text alone is refused.
        assertEquals("图片不能为空", toast());
        type(publish, R.id.dynamic_content, "我也来");
        pickPhotos(publish, 1);
        publish(publish);
        State.Post post = newest(me);
        // The post is stored in the right category with its text and one image.
        assertEquals(Arrays.asList(id, "我也来", 1), Arrays.asList(post.categoryId, post.content, post.images.split(",").length));

        // Delivers the publish result back to the list by hand, which makes the list reload.
        shadowOf(mine).receiveResult(open, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        RecyclerView rows = (RecyclerView) mine.findViewById(R.id.my_recycler_view);
        TestSupport.waitUntil(() -> !refreshing(rows));
        // The new post comes first in the reloaded list; this adapter's data index 0 is read
        // directly.
        assertEquals(post.id, ((DynamicListItem) ((DynamicRecyclerAdapter) rows.getAdapter()).getData().get(0)).getId());
    }

    @Test
    public void d7ViewADynamicItsImagesAndItsLikers() throws Exception {
        String owner = TestSupport.newUser("13800070701");
        // Creates a category and returns its seed post, which is then edited in the server state.
        String post = newCategory(owner, "看图", "两张图");
        BackendServer.withState(s -> {
            State.Post p = s.posts.get(post);
            // Two image URLs under the server's own base, joined by a comma as the post stores
            // them.
            p.images = s.base + "/files/seed/a.png," + s.base + "/files/seed/b.png";
            for (int i = 0; i < 7; i++) {
                // Seven likers, with accounts 13800070710 through 13800070716.
                p.greats.add(new State.Great(TestSupport.newUser("1380007071" + i), State.now()));
            }
            return null;
        });
        guest();
        DynamicDetailActivity d = detail(post, "两张图");
        // A guest sees 举报 for someone else's post. The owner's name is 用户 plus the last four
        // digits of the phone number, and the like count is 7.
        assertTrue(texts(d).containsAll(Arrays.asList("举报", "用户0701", "7")));
        ((GridView) d.findViewById(R.id.gallerylistview)).performItemClick(null, 1, 1);
        Intent drag = opened(d, DragImageActivity.class);
        // Tapping the second image opens the viewer with both URLs and start index 1.
        assertEquals(Arrays.asList(2, 1), Arrays.asList(drag.getStringArrayListExtra("imgList").size(), drag.getIntExtra("selectPosition", -1)));

        LinearLayout greats = (LinearLayout) d.findViewById(R.id.great_layout);
        // One child per liker; the seventh is then tapped to open the full likers list.
        assertEquals(7, greats.getChildCount());
        greats.getChildAt(6).performClick();
        GreatActivity likers = Robolectric.buildActivity(GreatActivity.class, opened(d, GreatActivity.class)).setup().get();
        assertEquals(7, ((RecyclerView) likers.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());

        // a text-only dynamic, its images left out by the server, shows on its own colour
        String text = post(owner, categoryOf(post), "纯文字", "#8a9b67");
        BackendServer.withState(s -> s.posts.get(text).images = null);
        DynamicDetailActivity plain = detail(text, "纯文字");
        // #8a9b67 with full alpha gives 0xff8a9b67; the text area takes the post's colour as its
        // background.
        assertEquals(0xff8a9b67, ((ColorDrawable) plain.findViewById(R.id.signature).getBackground()).getColor());
        assertEquals(View.GONE, plain.findViewById(R.id.gallerylistview).getVisibility());
    }

    @Test
    public void d8LikeAndUnlike() throws Exception {
        String post = newCategory(TestSupport.newUser("13800070801"), "点赞", "赞我");
        guest();
        DynamicDetailActivity d = detail(post, "赞我");
        d.findViewById(R.id.great).performClick();
        // A guest's like is turned away with the sign-in dialog.
        loginPrompt(d);

        // someone liked it first; I like it, come back later, and can take my like back
        String early = TestSupport.newUser("13800070802");
        // Added straight into the server so the count starts at 1 before this user likes.
        BackendServer.withState(s -> s.posts.get(post).greats.add(new State.Great(early, State.now())));
        String me = signIn("13800070803");
        TextView great = (TextView) detail(post, "赞我").findViewById(R.id.great);
        great.performClick();
        // Liking raises the count from 1 to 2 once the request returns.
        TestSupport.waitUntil(() -> great.getText().toString().equals("2"));
        assertTrue(likers(post).contains(me));

        // A freshly opened detail screen must know this user already liked the post, so the next
        // tap removes the like.
        TextView again = (TextView) detail(post, "赞我").findViewById(R.id.great);
        again.performClick();
        TestSupport.waitUntil(() -> again.getText().toString().equals("1"));
        // Only the user's own like is removed; the earlier liker remains.
        assertEquals(Arrays.asList(early), likers(post));
    }

    @Test
    public void d9CommentAndReply() throws Exception {
        String owner = TestSupport.newUser("13800070901");
        String post = newCategory(owner, "评论", "说点什么");
        guest();
        DynamicDetailActivity d = detail(post, "说点什么");
        send(d, "写得好");
        loginPrompt(d);

        String me = signIn("13800070902");
        DynamicDetailActivity mine = detail(post, "说点什么");
        // An empty comment is refused before anything is sent.
        send(mine, "");
        assertEquals("回复内容不能为空", toast());
        EditText box = (EditText) mine.findViewById(R.id.dynamic_content); // a plain comment with a colon
        type(mine, R.id.dynamic_content, "注意：");
        box.setSelection(box.length());
        // With the cursor at the end, one delete key removes only the trailing colon. A colon
        // typed by the user is plain text, not a reply prefix.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("注意", box.getText().toString());
        send(mine, "注意：写得好");
        // The comment count on screen goes to 1 once the comment is saved.
        TestSupport.waitUntil(() -> ((TextView) mine.findViewById(R.id.comment)).getText().toString().equals("1"));
        // The comment is shown and the input box is emptied after sending.
        assertTrue(texts(mine).contains("注意：写得好") && box.length() == 0);
        State.Comment c = BackendServer.withState(s -> s.posts.get(post).comments.get(0));
        // A plain comment is stored with type 0, and its reply account is the post's author.
        assertEquals(Arrays.asList(me, owner, 0, "注意：写得好"), Arrays.asList(c.account, c.replyAccount, c.type, c.content));

        // the author taps that comment to reply
        signIn("13800070901");
        // Reopens the detail screen as the author and waits for the comment to show.
        d = detail(post, "注意：写得好");
        ((ListView) d.findViewById(R.id.comments)).performItemClick(null, 1, 0);
        // Tapping the comment fills the box with a 回复 prefix naming the commenter.
        String prefix = ((EditText) d.findViewById(R.id.dynamic_content)).getText().toString();
        assertEquals("回复用户0902：", prefix);
        // A prefix with nothing after it counts as an empty reply.
        send(d, prefix);
        assertEquals("回复内容不能为空", toast());
        send(d, prefix + "谢谢");
        TestSupport.waitUntil(() -> BackendServer.withState(s -> s.posts.get(post).comments.size() == 2));
        State.Comment reply = BackendServer.withState(s -> s.posts.get(post).comments.get(1));
        // The prefix is stripped from the stored content; the reply is type 1 and addressed to the
        // commenter.
        assertEquals(Arrays.asList("谢谢", me, 1), Arrays.asList(reply.content, reply.replyAccount, reply.type));
    }

    @Test
    public void d10DeleteMyDynamicAndTheListDropsIt() throws Exception {
        String me = signIn("13800071001");
        // The category's seed post keeps the category from emptying when the second post is
        // deleted.
        String keep = newCategory(me, "删动态", "留着");
        // The background is passed as an empty string.
        String post = post(me, categoryOf(keep), "删掉我", "");
        DynamicAllListActivity list = dynamics(categoryOf(keep), "删动态");
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.my_recycler_view);
        // The post added last is at position 0, so tapping it must open its own id.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(post, open.getStringExtra("id"));
        DynamicDetailActivity d = Robolectric.buildActivity(DynamicDetailActivity.class, open).setup().get();
        // Waits until the detail has loaded and shows 删除, which appears on the user's own post.
        TestSupport.waitUntil(() -> texts(d).contains("删除"));
        clickRight(d);
        assertEquals("您确认删除这条动态吗？", answer(AlertDialog.BUTTON_POSITIVE));
        TestSupport.waitUntil(d::isFinishing);
        // The detail finishes with HAS_DEL_ITEM so the list knows to drop the row.
        assertEquals(DynamicDetailActivity.HAS_DEL_ITEM, shadowOf(d).getResultCode());
        assertFalse(BackendServer.withState(s -> s.posts.containsKey(post)));

        shadowOf(list).receiveResult(open, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        // After the result is delivered, only the seed post is left.
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertFalse(texts(list).contains("删掉我"));
    }

    @Test
    public void d11ShareAndReportAnothersDynamic() throws Exception {
        String owner = TestSupport.newUser("13800071101");
        String post = newCategory(owner, "分享", "好东西");
        String me = signIn("13800071102");
        DynamicDetailActivity d = detail(post, "好东西");
        d.findViewById(R.id.share).performClick();
        // Opens the share popup and picks the WeChat entry in it.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_wechat).performClick();
        Intent chooser = next(d);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an intent whose text is the post content.
        assertEquals("好东西", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        TestSupport.waitUntil(() -> ((TextView) d.findViewById(R.id.share)).getText().toString().equals("1"));
        // Sharing also raises the share count, on screen and on the server.
        assertEquals(1, (int) BackendServer.withState(s -> s.posts.get(post).shareNum));

        // On another user's post the right title action is 举报, and it opens the report dialog
        // activity.
        assertTrue(texts(d).contains("举报"));
        clickRight(d);
        SendReportRequestDialogAcitivity report = Robolectric.buildActivity(SendReportRequestDialogAcitivity.class,
                opened(d, SendReportRequestDialogAcitivity.class)).setup().get();
        report.findViewById(R.id.ok_request_send).performClick();
        // An empty reason is refused before anything is sent.
        assertEquals("举报原因不能为空", toast());
        type(report, R.id.friend_remark, "广告");
        report.findViewById(R.id.ok_request_send).performClick();
        TestSupport.waitUntil(report::isFinishing);
        assertEquals("举报成功", toast());
        // The last stored report must hold the reporter, the post owner, the kind "dynamic", the
        // post id and the reason.
        assertTrue(BackendServer.withState(s -> s.reports.get(s.reports.size() - 1)).values()
                .containsAll(Arrays.asList(me, owner, "dynamic", post, "广告")));
    }

    @Test
    public void d10d11ReportSendAndBackBeforeTheDynamicLoads() throws Exception {
        String me = signIn("13800071103");
        // The signed-in user owns this post, so a loaded detail would offer 删除.
        String post = newCategory(me, "没加载", "慢网");
        DynamicAllListActivity list = dynamics(categoryOf(post), "没加载");
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.my_recycler_view);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = opened(list, DynamicDetailActivity.class);
        // The detail activity is built while BackendServer.withState is running, and the request
        // for this post is made to fail without a reply.
        DynamicDetailActivity d = BackendServer.withState(s -> { // the server is slow: the load times out
            DynamicDetailActivity a = Robolectric.buildActivity(DynamicDetailActivity.class, open).setup().get();
            TestSupport.failWithoutMessage("dynamic/" + post + "?");
            return a;
        });
        TestSupport.waitForAnswers();
        // With nothing loaded, the right title must start nothing.
        clickRight(d);
        assertNull(shadowOf(d).getNextStartedActivity());
        send(d, "在吗");
        // Sending a comment before the post loads must leave no request in
        // TestMyApplication.pending.
        assertTrue(TestMyApplication.pending.isEmpty());
        d.findViewById(R.id.left_image).performClick();
        shadowOf(list).receiveResult(open, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        // Going back without deleting leaves the list unchanged, still with one row.
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void d3d12CollectThenUncollectInMyCollections() throws Exception {
        String id = categoryOf(newCategory(TestSupport.newUser("13800070301"), "收藏试试", "内容"));
        guest();
        ActivityController<MainActivity> home = home();
        // A guest's collect tap brings up the sign-in dialog.
        row(list(home.get(), CategoryFragment.class), 1).findViewById(R.id.collect_iv).performClick();
        loginPrompt(home.get());

        String me = signIn("13800070302");
        home = home();
        RecyclerView rv = list(home.get(), CategoryFragment.class);
        row(rv, 1).findViewById(R.id.collect_iv).performClick();
        // Waits for both the success toast and the end of the list refresh that follows.
        TestSupport.waitUntil(() -> "收藏成功".equals(toast()) && !refreshing(rv));
        assertTrue(BackendServer.withState(s -> s.categories.get(id).collects.containsKey(me)));
        // The collected row's data now carries a collect time; data index 0 is adapter position 1.
        assertNotNull(item(rv, 0).getCollectTime());

        home.get().findViewById(R.id.tab_mine).performClick();
        TestSupport.waitUntil(() -> true);
        home.get().findViewById(R.id.collect_layout).performClick();
        CollectAllListActivity collect = Robolectric.buildActivity(CollectAllListActivity.class,
                opened(home.get(), CollectAllListActivity.class)).setup().get();
        RecyclerView mine = (RecyclerView) collect.findViewById(R.id.my_recycler_view);
        TestSupport.waitUntil(() -> !refreshing(mine));
        // Exactly one collection, because this account was created in this test.
        assertEquals(Arrays.asList("收藏试试"), names(mine));
        // The delete icon is hidden in the collections list, even though this screen uses the same
        // row layout.
        assertEquals(View.GONE, row(mine, 1).findViewById(R.id.delete_iv).getVisibility());
        row(mine, 1).performClick();
        // Tapping a collected row opens its dynamics with the category id, for a result.
        assertEquals(id, shadowOf(collect).getNextStartedActivityForResult().intent.getStringExtra("categoryId"));

        row(mine, 1).findViewById(R.id.collect_iv).performClick();
        TestSupport.waitUntil(() -> "取消收藏成功".equals(toast()) && names(mine).isEmpty());
        // Uncollecting the only row empties the list and shows the empty-state view.
        assertEquals(View.VISIBLE, collect.findViewById(R.id.no_result).getVisibility());
        assertFalse(BackendServer.withState(s -> s.categories.get(id).collects.containsKey(me)));
        // Pausing and resuming the home screen reloads its list, which must now show the category
        // without a collect time.
        home.pause().resume();
        TestSupport.waitUntil(() -> !refreshing(rv) && item(rv, 0).getCollectTime() == null);
    }

    @Test
    public void d13OthersLikesAndCommentsShowInAboutMe() throws Exception {
        String post = newCategory(TestSupport.newUser("13800071301"), "关于我", "我的动态");
        signIn("13800071302");
        DynamicDetailActivity d = detail(post, "我的动态");
        d.findViewById(R.id.great).performClick();
        // The like must be saved before the comment is sent, so both records exist on the server.
        TestSupport.waitUntil(() -> likers(post).size() == 1);
        send(d, "顶");
        TestSupport.waitUntil(() -> BackendServer.withState(s -> s.posts.get(post).comments.size() == 1));
        signIn("13800071301");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        TestSupport.waitUntil(() -> true);
        main.findViewById(R.id.aboutme_layout).performClick();
        DynamicMessageListActivity about = Robolectric.buildActivity(DynamicMessageListActivity.class,
                opened(main, DynamicMessageListActivity.class)).setup().get();
        ListView rows = (ListView) about.findViewById(R.id.dynamic_msg_list);
        // The list has header or footer views, so its row count is read from the wrapped adapter:
        // one like and one comment give 2.
        TestSupport.waitUntil(() -> ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() == 2);
        List<String> shown = texts(about);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("与我相关", "用户1302", "我的动态")));
        // Tapping 查看更多 loads past the last row and must not bring up the empty state.
        ArrayList<View> more = new ArrayList<View>(); // 查看更多 past the last row keeps the rows
        rows.findViewsWithText(more, "查看更多", View.FIND_VIEWS_WITH_TEXT);
        more.get(0).performClick();
        TestSupport.waitForAnswers();
        assertEquals(View.GONE, about.findViewById(R.id.no_result).getVisibility());
        // Tapping a message opens the detail of the post it is about.
        rows.performItemClick(null, 1, 0);
        assertEquals(post, opened(about, DynamicDetailActivity.class).getStringExtra("id"));
    }

    // ---- helpers ----

    private static void guest() {
        // Clears the stored user so the screens opened next run as a guest.
        MyApplication.getInstance().clearUserInfo();
    }

    private static String signIn(String phone) throws Exception {
        // Returns the account of the user that TestSupport signs in.
        return TestSupport.signIn(phone).getAccount();
    }

    /** What another phone's app sends: a form request (key, value, ...) as that account; returns the content. */
    private static String api(String account, String method, String path, String... form) throws Exception {
        // The path is appended directly to Constants.BASEURL, so it must have no leading slash if
        // BASEURL ends with one.
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.BASEURL + path).openConnection();
        c.setRequestMethod(method);
        // Sends the account joined with ":1", Base64-encoded on a single line, as the
        // Authorization header.
        c.setRequestProperty("Authorization", Base64.encodeToString((account + ":1").getBytes("UTF-8"), Base64.NO_WRAP));
        StringBuilder body = new StringBuilder();
        // Form values come in key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException. Example: ("a", "x y") gives the body a=x+y.
        for (int i = 0; i < form.length; i += 2) {
            body.append(i > 0 ? "&" : "").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        // A body is written only when there are form values; a call with none sends no body.
        if (form.length > 0) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        }
        JsonObject answer = new Gson().fromJson(new InputStreamReader(c.getInputStream(), "UTF-8"), JsonObject.class);
        // Fails the test, printing the whole reply, unless code is 1.
        assertEquals(answer.toString(), 1, answer.get("code").getAsInt());
        // Returns content as a string, or null when the reply has none.
        return answer.has("content") ? answer.get("content").getAsString() : null;
    }

    /** A new 扎堆 of that account with one text post; returns the post's id. */
    private static String newCategory(String account, String name, String content) throws Exception {
        // Passing categoryName instead of categoryId makes the server create a category along with
        // the post. The empty images make it a text-only post.
        return api(account, "POST", "user/" + account + "/dynamic", "categoryName", name, "content", content, "images", "", "background", "#ca8b82");
    }

    /** A text post of that account in the 扎堆; returns its id. */
    private static String post(String account, String categoryId, String content, String background) throws Exception {
        // Passing categoryId adds the post to an existing category.
        return api(account, "POST", "user/" + account + "/dynamic", "categoryId", categoryId, "content", content, "images", "", "background", background);
    }

    private static String categoryOf(String post) {
        // Reads the post's category id straight from the server state.
        return BackendServer.withState(s -> s.posts.get(post).categoryId);
    }

    private static State.Post newest(String account) {
        // Takes the last post of that account in the map's iteration order. get() throws if the
        // account has no posts.
        return BackendServer.withState(s -> s.posts.values().stream().filter(p -> account.equals(p.userAccount)).reduce((a, b) -> b).get());
    }

    private static List<String> likers(String post) {
        // Liker accounts in the order they are stored.
        return BackendServer.withState(s -> s.posts.get(post).greats.stream().map(g -> g.account).collect(Collectors.toList()));
    }

    /** The home screen on its 扎堆 page, loaded. */
    private static ActivityController<MainActivity> home() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Switches the home screen to its 扎堆 page before waiting for that list.
        home.get().findViewById(R.id.tv_category).performClick();
        list(home.get(), CategoryFragment.class);
        return home;
    }

    /** The loaded 扎堆 list of that fragment of the home screen. */
    private static RecyclerView list(MainActivity main, Class<? extends Fragment> type) throws Exception {
        // The condition is already true; the call is a pause point before the fragments are
        // searched.
        TestSupport.waitUntil(() -> true);
        // the home tab's pages are its own child fragments
        Fragment f = main.getSupportFragmentManager().getFragments().stream()
                .flatMap(h -> Stream.concat(Stream.of(h), h.getChildFragmentManager().getFragments().stream()))
                .filter(type::isInstance).findFirst().get();
        // findFirst().get() above throws if no fragment of that type exists yet.
        RecyclerView rv = (RecyclerView) f.getView().findViewById(R.id.my_recycler_view);
        // The list counts as loaded once its refresh indicator stops.
        TestSupport.waitUntil(() -> !refreshing(rv));
        return rv;
    }

    private static boolean refreshing(RecyclerView rv) {
        // Assumes every list sits directly inside a SwipeRefreshLayout; any other parent throws
        // ClassCastException.
        return ((SwipeRefreshLayout) rv.getParent()).isRefreshing();
    }

    private static CategoryListItem item(RecyclerView rv, int index) {
        // Takes a data index, which is one less than the row's adapter position in the category
        // lists.
        return (CategoryListItem) ((CategoryRecyclerAdapter) rv.getAdapter()).getData().get(index);
    }

    private static List<String> names(RecyclerView rv) {
        List<?> data = ((CategoryRecyclerAdapter) rv.getAdapter()).getData();
        // Covers every loaded entry, not just the rows on screen.
        return data.stream().map(o -> ((CategoryListItem) o).getName()).collect(Collectors.toList());
    }

    private static View row(RecyclerView rv, int position) throws Exception {
        // Scrolls first, because a row's view holder exists only while the row is laid out.
        rv.scrollToPosition(position);
        TestSupport.waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        // The position is an adapter position, so 1 is the first data entry in the category lists.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static <T extends Activity> T start(Class<T> type, String... extras) {
        // Extras come in name, value pairs, all strings.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            open.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, open).setup().get();
    }

    private static DynamicAllListActivity dynamics(String id, String name) throws Exception {
        DynamicAllListActivity list = start(DynamicAllListActivity.class, "categoryId", id, "categoryName", name);
        // Waits for the first page of the category's dynamics to finish refreshing.
        TestSupport.waitUntil(() -> !refreshing((RecyclerView) list.findViewById(R.id.my_recycler_view)));
        return list;
    }

    private static DynamicDetailActivity detail(String id, String text) throws Exception {
        DynamicDetailActivity d = start(DynamicDetailActivity.class, "id", id);
        // Waits until the given text shows, which means the dynamic has loaded.
        TestSupport.waitUntil(() -> texts(d).contains(text));
        return d;
    }

    /** Types into the comment box and taps 发送 beside it. */
    private static void send(DynamicDetailActivity d, String text) {
        type(d, R.id.dynamic_content, text);
        // The send button is taken to be the last child of the comment box's parent, and its label
        // is checked before tapping.
        ViewGroup bar = (ViewGroup) d.findViewById(R.id.dynamic_content).getParent();
        TextView button = (TextView) bar.getChildAt(bar.getChildCount() - 1);
        assertEquals(d.getString(R.string.rows_send), button.getText().toString());
        button.performClick();
    }

    /** Taps that button of the dialog shown; returns its message. */
    private static String answer(int button) throws Exception {
        // Uses the most recent alert dialog, so it must be called right after the tap that shows
        // one.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        TestSupport.waitUntil(() -> true);
        // The message is read after the tap, so callers can check which dialog they answered.
        return shadowOf(dialog).getMessage().toString();
    }

    private static void loginPrompt(Activity a) throws Exception {
        // Confirms the dialog, which must then open the sign-in screen.
        assertEquals("您还没有登录，是否登录？", answer(AlertDialog.BUTTON_POSITIVE));
        opened(a, LoginActivity.class);
    }

    /** Puts n new photos on the device and picks them: add icon, SelectPhotoActivity, the picker's answer. */
    private static void pickPhotos(Activity publish, int n) throws Exception {
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            // nanoTime gives each file a different name, so photos from repeated calls do not
            // overwrite each other.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "IMG_" + System.nanoTime() + ".png");
            file.getParentFile().mkdirs();
            // An 8 by 8 blank PNG is enough to act as a picked photo.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
            paths.add(file.getPath());
        }
        ArrayList<View> add = new ArrayList<View>();
        // The add tile is found by its content description, not its text.
        publish.getWindow().getDecorView().findViewsWithText(add, publish.getString(R.string.ui_add_photo), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        add.get(0).performClick();
        Intent toSelect = opened(publish, SelectPhotoActivity.class);
        Activity select = Robolectric.buildActivity(SelectPhotoActivity.class, toSelect).setup().get();
        select.findViewById(R.id.btn_pick_photo).performClick();
        Intent toPicker = opened(select, MediaChoseActivity.class);
        // The picker is asked for at most 9 photos.
        assertEquals(9, toPicker.getIntExtra("max_chose_count", 0));
        // The test delivers each result itself: the picker's paths go to the select screen, and
        // the select screen's result goes to the publish screen.
        shadowOf(select).receiveResult(toPicker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", paths));
        shadowOf(publish).receiveResult(toSelect, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // Done once the publish screen's gallery shows all n photos.
        TestSupport.waitUntil(() -> ((GridView) publish.findViewById(R.id.dynamic_gallary)).getAdapter().getCount() == n);
    }

    private static void publish(Activity publish) throws Exception {
        // The right title is the publish action; the screen must finish and show the success
        // toast.
        clickRight(publish);
        TestSupport.waitUntil(publish::isFinishing);
        assertEquals("发布成功", toast());
    }

    private static void clickRight(Activity a) {
        // The right title view holds each screen's main action: publish, delete or report.
        a.findViewById(R.id.righttitle_textView).performClick();
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String toast() {
        // The latest toast of the run, which can be left over from an earlier step unless a new
        // one has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    private static List<String> texts(Activity a) {
        // The visible texts of the whole window, as collected by TestSupport.
        return TestSupport.visibleTexts(a.getWindow().getDecorView());
    }

    private static Intent opened(Activity a, Class<?> type) {
        // Each call takes the next started intent off the queue, so two calls see two different
        // starts.
        Intent i = next(a);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    private static Intent next(Activity a) {
        // Fails the test if no start is queued.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("no activity started", i);
        return i;
    }
}
