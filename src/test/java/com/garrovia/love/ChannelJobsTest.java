/*
 * Robolectric tests that drive the home channel screen, the photo and voice channel lists, and the
 * photo publish, detail and viewer screens and the voice group screens against an in-process
 * backend, whose State each test seeds and then inspects through BackendServer.withState.
 * Robolectric never launches a started activity, so each step clicks a view, takes the Intent the
 * click produced with next or the for-result shadow calls, starts the target by hand with start,
 * and hands any result back with receiveResult. The tests treat the server's State as shared
 * between them: each uses its own phone numbers and puts back anything it removes. Assertions
 * check both the visible texts and the stored State after every action.
 */
package com.garrovia.love;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServer;
import backend.State;

import com.easemob.chat.EMChatManager;
import com.garrovia.love.activity.DragImageActivity;
import com.garrovia.love.activity.GreatActivity;
import com.garrovia.love.activity.LoginActivity;
import com.garrovia.love.activity.MainActivity;
import com.garrovia.love.activity.PhotoDynamicAllListActivity;
import com.garrovia.love.activity.PhotoDynamicDetailActivity;
import com.garrovia.love.activity.PhotoDynamicPublishActivity;
import com.garrovia.love.activity.RedBagDynamicAllListActivity;
import com.garrovia.love.activity.SelectPhotoActivity;
import com.garrovia.love.activity.UserInfoChannelActivity;
import com.garrovia.love.activity.VoiceDynamicAllListActivity;
import com.garrovia.love.activity.VoiceDynamicEditActivity;
import com.garrovia.love.activity.VoiceDynamicPublishActivity;
import com.garrovia.love.activity.XiaoHuaActivity;
import com.garrovia.love.fragment.ChannelFragment;
import com.garrovia.love.model.GroupData;
import com.garrovia.love.widget.MyTitleView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.wq.photo.MediaChoseActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Jobs C1-C7: channels and banners, the photo channel, publishing, viewing, liking, commenting and sharing a photo post. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {

    /**
     * JUnit runs this static hook once, before any test in the class, so every test talks to the
     * same started server.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /**
     * The home list holds one row ahead of the three channels, which sit at adapter positions 1 to
     * 3. Each banner page and each channel row must open its own list screen with the channel's id
     * and name as extras.
     */
    @Test
    public void c1BannersThenChannelsOpenTheirLists() throws Exception {
        // A null Intent gives MainActivity the default launch Intent that Robolectric builds.
        MainActivity main = start(MainActivity.class, null);
        // Channels arrive asynchronously, so nothing is read from the RecyclerView until the photo
        // channel's name is on screen.
        TestSupport.waitUntil(() -> texts(main).contains("晒照片"));
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.beauty_recyclerview);
        assertEquals(4, rows.getAdapter().getItemCount());

        // the photo row shows the first image of the channel's newest posts, six at most
        int photos = BackendServer.withState(s -> (int) Math.min(6, s.posts.values().stream().filter(p -> "1".equals(p.channelId)).count()));
        View photoRow = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(photos, ((GridView) photoRow.findViewById(R.id.gallerylistview)).getAdapter().getCount());

        ViewPager banner = (ViewPager) main.findViewById(R.id.viewpager);
        // Two banner pages: the first opens XiaoHuaActivity, and the second opens the red bag
        // list, carrying channel "2" like the channel row does.
        assertEquals(2, banner.getAdapter().getCount());
        banner.getChildAt(0).performClick();
        assertEquals(XiaoHuaActivity.class.getName(), next(main).getComponent().getClassName());
        banner.getChildAt(1).performClick();
        Intent redBag = next(main);
        assertEquals(RedBagDynamicAllListActivity.class.getName(), redBag.getComponent().getClassName());
        assertEquals("2", redBag.getStringExtra("channelId"));
        assertEquals("抢红包", redBag.getStringExtra("channelName"));

        Class<?>[] lists = {PhotoDynamicAllListActivity.class, RedBagDynamicAllListActivity.class, VoiceDynamicAllListActivity.class};
        String[] names = {"晒照片", "抢红包", "语音群聊"};
        // For i = 0 the row at position 1 must open PhotoDynamicAllListActivity with channelId "1"
        // and name 晒照片; for i = 2 the row at position 3 must open the voice list with "3" and
        // 语音群聊.
        for (int i = 0; i < 3; i++) {
            rows.scrollToPosition(i + 1);
            // scrollToPosition only requests a layout. The always-true wait is placed so the
            // scrolled row is laid out before its holder is read, because
            // findViewHolderForAdapterPosition returns null for a row that has not been laid out.
            TestSupport.waitUntil(() -> true);
            View row = rows.findViewHolderForAdapterPosition(i + 1).itemView;
            assertTrue(TestSupport.visibleTexts(row).contains(names[i]));
            row.performClick();
            Intent list = next(main);
            assertEquals(lists[i].getName(), list.getComponent().getClassName());
            assertEquals(String.valueOf(i + 1), list.getStringExtra("channelId"));
            assertEquals(names[i], list.getStringExtra("channelName"));
        }
    }

    /**
     * The controller is kept rather than just the activity, so the test can drive pause, stop and
     * destroy itself and then check that the banner's timed rotation no longer moves the pager.
     */
    @Test
    public void bannerDotsFollowThePageAndTheRotationStopsWithTheScreen() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TestSupport.waitUntil(() -> texts(main).contains("晒照片"));
        ViewPager banner = (ViewPager) main.findViewById(R.id.viewpager);
        // selectedDots gives one digit per dot: "10" means two dots with the first one selected,
        // matching page 0.
        assertEquals("10", selectedDots(main));
        // Advancing the paused main looper's clock by three seconds lets the rotation fire, so the
        // pager sits on page 1 and the dots read "01".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, banner.getCurrentItem());
        assertEquals("01", selectedDots(main));
        // Moving the page by hand must move the selected dot too, so the dots follow page changes
        // and not only the timer.
        banner.setCurrentItem(0);
        assertEquals("10", selectedDots(main));
        banner.setCurrentItem(1);

        // pulled to refresh, the banner row is bound again and starts on its first page and dot
        homeChannels(main).onRefresh();
        TestSupport.waitUntil(() -> !((SwipeRefreshLayout) main.findViewById(R.id.srl_beauty)).isRefreshing());
        assertEquals(0, banner.getCurrentItem());
        assertEquals("10", selectedDots(main));

        // After destroy, another four seconds of idling must leave the pager on page 0. A rotation
        // still posted on the looper would have moved it to page 1.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, banner.getCurrentItem());
    }

    /**
     * Three refreshes: one with an empty banner array, one where only the banner request fails,
     * and one where both the banner and channel requests fail. The refresh spinner must stop every
     * time.
     */
    @Test
    public void bannersThatEmptyOrFailStillLeaveTheChannelsAndStopTheSpinner() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        TestSupport.waitUntil(() -> texts(main).contains("晒照片"));
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) main.findViewById(R.id.srl_beauty);
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.beauty_recyclerview);
        // deepCopy keeps the banners so they can be restored after the shared array is emptied in
        // place below.
        JsonArray banners = BackendServer.withState(s -> s.banners.deepCopy());
        BackendServer.withState(s -> { while (s.banners.size() > 0) s.banners.remove(0); return null; });
        try {
            homeChannels(main).onRefresh();
            TestSupport.waitUntil(() -> !spinner.isRefreshing());
            // Seven idle seconds give any banner timer time to run. The banner pager must stay
            // GONE when there is nothing to show.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
            assertEquals(View.GONE, main.findViewById(R.id.viewpager).getVisibility());
        } finally {
            // Restoring in finally means later tests see the two banners even if an assertion
            // above fails.
            BackendServer.withState(s -> { s.banners.addAll(banners); return null; });
        }

        // the banners fail: the channels still come
        homeChannels(main).onRefresh();
        TestSupport.failWithoutMessage("banners");
        TestSupport.waitUntil(() -> !spinner.isRefreshing());
        // The banner failure alone leaves all four rows, so channels load independently of
        // banners.
        assertEquals(4, rows.getAdapter().getItemCount());
        assertTrue(texts(main).contains("晒照片"));

        // then the channels fail too: the spinner stops and says so
        homeChannels(main).onRefresh();
        TestSupport.failWithoutMessage("banners");
        TestSupport.failWithoutMessage("channels");
        // This is checked straight after the second failure, with no wait: the spinner must
        // already be stopped once the channel request has failed.
        assertFalse(spinner.isRefreshing());
        assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A fourth channel, id "4", is one the click handling maps to no list screen. Its row shows
     * its name, but tapping it must start no activity.
     */
    @Test
    public void aChannelTheAppDoesNotKnowOpensNothing() throws Exception {
        BackendServer.withState(s -> { s.channels.add(JsonParser.parseString("{\"id\": \"4\", \"name\": \"新频道\", \"desc\": \"敬请期待\", \"cover\": \"\"}")); return null; });
        try {
            MainActivity main = start(MainActivity.class, null);
            TestSupport.waitUntil(() -> texts(main).contains("晒照片"));
            RecyclerView rows = (RecyclerView) main.findViewById(R.id.beauty_recyclerview);
            rows.scrollToPosition(4);
            TestSupport.waitUntil(() -> rows.findViewHolderForAdapterPosition(4) != null);
            View row = rows.findViewHolderForAdapterPosition(4).itemView;
            assertTrue(TestSupport.visibleTexts(row).contains("新频道"));
            row.performClick();
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            // Removes the last channel, which is the one added above, so the shared channel list
            // is back to three.
            BackendServer.withState(s -> s.channels.remove(s.channels.size() - 1));
        }
    }

    @Test
    public void theHomeTabShowsItsChannelsAgainWhenTheScreenIsRecreated() throws Exception {
        // recreate destroys and rebuilds the activity. The home fragment is then looked up in the
        // new activity's fragment manager and must fill its channels again.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitUntil(() -> texts(controller.get()).contains("晒照片"));
        controller.recreate();
        MainActivity main = controller.get();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        TestSupport.waitUntil(() -> TestSupport.visibleTexts(home.getView()).contains("晒照片"));
    }

    /**
     * The signed-in user 0101 has school 9101 and city 9201. The author of 2 posts shares only the
     * school, the author of 3 posts shares only the city, and the author of 8 posts shares
     * neither. The filters 同校, 同城 and 全部 must therefore show 2, 3 and a first page of 10.
     */
    @Test
    public void c2PhotoChannelFiltersPagesAndRefreshes() throws Exception {
        // a guest gets the login prompt on the filter
        PhotoDynamicAllListActivity guest = photoList();
        // The filter opens from a tap on the title view. For a guest, that tap must show the login
        // prompt instead of the filter popup.
        guest.findViewById(R.id.discover_titleview).performClick();
        assertLoginPrompt(guest);

        // user sets schoolId and orignalCityId on the server's User object, and the filters
        // compare these fields.
        String sameSchool = user("13806000102", 9101, 9202), sameCity = user("13806000103", 9102, 9201);
        String other = user("13806000104", 9103, 9203);
        user("13806000101", 9101, 9201);
        post(sameSchool, "同校的照片", 2);
        post(sameCity, "同城的照片", 3);
        post(other, "别处的照片", 8);
        // all counts every channel "1" post on the server, including those left by earlier tests,
        // so it is at least the 13 seeded here.
        int all = BackendServer.withState(s -> (int) s.posts.values().stream().filter(p -> "1".equals(p.channelId)).count());
        TestSupport.signIn("13806000101");

        PhotoDynamicAllListActivity list = photoList();
        assertEquals("晒照片", ((MyTitleView) list.findViewById(R.id.discover_titleview)).getTitleTextView().getText().toString());
        RecyclerView feed = (RecyclerView) list.findViewById(R.id.my_recycler_view);
        // The first page holds ten rows. Scrolling far down asks for the next page, which grows
        // the list to all posts or 20, whichever is smaller.
        assertEquals(10, feed.getAdapter().getItemCount());
        feed.scrollBy(0, 100000);
        TestSupport.waitUntil(() -> feed.getAdapter().getItemCount() == Math.min(all, 20));

        String[] filters = {"同校", "同城", "全部"};
        int[] counts = {2, 3, 10};
        for (int i = 0; i < 3; i++) {
            list.findViewById(R.id.discover_titleview).performClick();
            // The filter appears as a PopupWindow, reached through the application shadow's latest
            // popup.
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            // The option ids are indexed in step with filters and counts, so the i-th option must
            // carry the i-th label and give the i-th count.
            TextView option = (TextView) popup.getContentView().findViewById(new int[]{R.id.same_school, R.id.same_city, R.id.all}[i]);
            assertEquals(filters[i], option.getText().toString());
            option.performClick();
            int count = counts[i];
            TestSupport.waitUntil(() -> feed.getAdapter().getItemCount() == count);
            assertTrue(texts(list).contains(i == 0 ? "同校的照片" : i == 1 ? "同城的照片" : "别处的照片"));
        }

        // pull to refresh shows what was posted since
        post(other, "刚发的照片", 1);
        ((SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
        // The list activity is itself the refresh listener. A refresh must fetch the post made
        // after the list loaded.
        TestSupport.waitUntil(() -> texts(list).contains("刚发的照片"));
    }

    /**
     * Eleven photo posts and eleven voice posts give each list more than one page of ten. The
     * first load-more request fails; scrolling up and back down must ask for the page again and
     * grow the list past ten.
     */
    @Test
    public void aLoadMoreThatTimesOutIsAskedForAgainOnThePhotoAndVoiceLists() throws Exception {
        String author = TestSupport.newUser("13806001401");
        post(author, "更多照片", 11);
        for (int i = 0; i < 11; i++) {
            voicePost(author, "更多语音");
        }
        List<Class<? extends Activity>> lists = asList(PhotoDynamicAllListActivity.class, VoiceDynamicAllListActivity.class);
        for (int i = 0; i < 2; i++) {
            // i = 0 opens the photo list on channel "1", and i = 1 opens the voice list on channel
            // "3".
            Activity list = start(lists.get(i), new Intent().putExtra("channelId", i == 0 ? "1" : "3").putExtra("channelName", "列表"));
            RecyclerView feed = (RecyclerView) list.findViewById(R.id.my_recycler_view);
            TestSupport.waitUntil(() -> feed.getAdapter().getItemCount() == 10);
            feed.scrollBy(0, 100000);
            TestSupport.failWithoutMessage(i == 0 ? "channel/1?" : "channel/3?");
            if (i == 0) {
                // Only the photo list is expected to show the network-failure toast when its
                // load-more fails.
                assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
            }
            feed.scrollBy(0, -1000);
            feed.scrollBy(0, 100000);
            TestSupport.waitUntil(() -> feed.getAdapter().getItemCount() > 10);
        }
    }

    /**
     * Picking ten photos must keep nine and warn with 最多选择9张. The grid then holds those nine
     * photos plus the add tile, which makes ten cells.
     */
    @Test
    public void c3PublishNinePhotosFromThePicker() throws Exception {
        String me = TestSupport.newUser("13806000201");
        TestSupport.signIn("13806000201");
        PhotoDynamicAllListActivity list = photoList();
        plus(list);
        Intent open = next(list);
        PhotoDynamicPublishActivity publish = start(PhotoDynamicPublishActivity.class, open);
        GridView grid = (GridView) publish.findViewById(R.id.dynamic_gallary);
        List<String> paths = pickPhotos(publish, grid, 10);
        assertEquals(9, paths.size());
        assertEquals("最多选择9张", ShadowToast.getTextOfLatestToast());
        // The grid is counted as photos plus one add tile: 9 photos give 10 cells, and in the
        // later test 2 photos give 3.
        TestSupport.waitUntil(() -> grid.getAdapter().getCount() == 10);

        EditText text = (EditText) publish.findViewById(R.id.dynamic_content);
        text.setText("操场的晚霞");
        // The face button opens the face panel. Tapping the first face on its first page appends
        // that face's code to the typed text.
        publish.findViewById(R.id.iv_emoticons_normal).performClick();
        assertTrue(publish.findViewById(R.id.ll_face_container).isShown());
        ViewPager faces = (ViewPager) publish.findViewById(R.id.vPager);
        TestSupport.waitUntil(() -> faces.getChildCount() > 0);
        GridView firstFaces = (GridView) faces.getChildAt(0).findViewById(R.id.gridview);
        firstFaces.performItemClick(null, 0, 0);
        assertEquals("操场的晚霞[):]", text.getText().toString());

        TextView send = (TextView) publish.findViewById(R.id.righttitle_textView);
        // Send only becomes clickable once the post has at least one photo.
        assertTrue(send.isClickable());
        send.performClick();
        // A successful publish finishes the screen and shows 发布成功.
        TestSupport.waitUntil(() -> publish.isFinishing());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        State.Post post = newest(me);
        assertEquals("操场的晚霞[):]", post.content);
        // images is a comma-separated list with one URL per uploaded photo.
        assertEquals(9, post.images.split(",").length);
        assertTrue(BackendServer.withState(s -> s.files.containsKey(post.images.split(",")[8].replaceAll(".*/", ""))));

        // The list opened the publish screen for a result. That result is handed back here, which
        // makes the list show the new post.
        shadowOf(list).receiveResult(open, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        TestSupport.waitUntil(() -> texts(list).contains("操场的晚霞[):]"));

        // another user sees it
        TestSupport.signIn("13806000202");
        // A fresh list under a different account must also show the post, so it is stored on the
        // server and not only shown locally.
        assertTrue(texts(photoList()).contains("操场的晚霞[):]"));
    }

    /**
     * The post gets three images and seven likers. The detail shows the like count 7 and the
     * comment count 0. Image 1 of 3 opens the viewer at 2/3, and tapping the last like avatar
     * opens the full list of likers.
     */
    @Test
    public void c4ViewAPostItsImagesAndItsLikers() throws Exception {
        String author = TestSupport.newUser("13806000301");
        State.Post seeded = post(author, "三张图", 1);
        // Replaces the seeded single image with three URLs on the same Post object that the server
        // holds.
        BackendServer.withState(s -> seeded.images = s.base + "/files/seed/a.png," + s.base + "/files/seed/b.png," + s.base + "/files/seed/c.png");
        // Creates users 13806000310 to 13806000316. On screen each appears as 用户 plus the last
        // four digits, so the first liker shows as 用户0310.
        likers(seeded, "138060003", 10, 7);
        TestSupport.signIn("13806000302");
        PhotoDynamicAllListActivity list = photoList();
        PhotoDynamicDetailActivity detail = openFirst(list, "三张图");
        List<String> shown = texts(detail);
        assertTrue(shown.toString(), shown.containsAll(asList("详情页", "用户0301", "三张图", "7", "0")));

        GridView images = (GridView) detail.findViewById(R.id.gallerylistview);
        assertEquals(3, images.getAdapter().getCount());
        images.performItemClick(null, 1, 1);
        Intent view = next(detail);
        assertEquals(DragImageActivity.class.getName(), view.getComponent().getClassName());
        // The viewer receives every image URL of the post in order, not just the one that was
        // tapped.
        assertEquals(asList(seeded.images.split(",")), view.getStringArrayListExtra("imgList"));
        Activity drag = start(DragImageActivity.class, view);
        assertTrue(texts(drag).contains("2/3"));

        ViewGroup likes = (ViewGroup) detail.findViewById(R.id.great_layout);
        // Seven likers give seven children. The last child, index 6, is the one that opens
        // GreatActivity.
        assertEquals(7, likes.getChildCount());
        likes.getChildAt(6).performClick();
        Intent more = next(detail);
        assertEquals(GreatActivity.class.getName(), more.getComponent().getClassName());
        Activity greats = start(GreatActivity.class, more);
        RecyclerView likers = (RecyclerView) greats.findViewById(R.id.my_recycler_view);
        TestSupport.waitUntil(() -> likers.getAdapter().getItemCount() == 7);
        assertTrue(texts(greats).contains("用户0310"));
    }

    /**
     * Liking adds the signed-in account at the front of the post's greats and raises both the
     * count and the avatar row from 6 to 7. A second tap removes it again, leaving the six seeded
     * likers.
     */
    @Test
    public void c5LikeAndUnlike() throws Exception {
        String author = TestSupport.newUser("13806000401");
        State.Post post = post(author, "点个赞吧", 1);
        likers(post, "138060004", 10, 6);
        String me = TestSupport.signIn("13806000402").getAccount();
        PhotoDynamicDetailActivity detail = openFirst(photoList(), "点个赞吧");
        TextView great = (TextView) detail.findViewById(R.id.great);
        ViewGroup likes = (ViewGroup) detail.findViewById(R.id.great_layout);
        assertEquals("6", great.getText().toString());
        assertEquals(6, likes.getChildCount());

        great.performClick();
        TestSupport.waitUntil(() -> great.getText().toString().equals("7"));
        // greats.get(0) must be the new liker, so a new like is stored at the head of the list.
        assertTrue(BackendServer.withState(s -> s.posts.get(post.id).greats.get(0).account.equals(me)));
        assertEquals(7, likes.getChildCount());

        great.performClick();
        TestSupport.waitUntil(() -> great.getText().toString().equals("6"));
        assertEquals(6, (int) BackendServer.withState(s -> s.posts.get(post.id).greats.size()));
        assertTrue(BackendServer.withState(s -> s.posts.get(post.id).greats.stream().noneMatch(g -> g.account.equals(me))));
        assertEquals(6, likes.getChildCount());
    }

    /**
     * The fan's comment is stored as type 0, replying to the author. The author's reply is stored
     * as type 1 with only the typed text, while the screen shows it with the 回复用户0502： prefix.
     * Back on the list, the row's comment count reads 2.
     */
    @Test
    public void c6CommentAndReply() throws Exception {
        String author = TestSupport.newUser("13806000501");
        State.Post post = post(author, "求评论", 1);
        String fan = TestSupport.signIn("13806000502").getAccount();
        PhotoDynamicDetailActivity detail = openFirst(photoList(), "求评论");
        EditText input = (EditText) detail.findViewById(R.id.dynamic_content);
        input.setText("真好看");
        clickText(detail, "发送");
        TestSupport.waitUntil(() -> input.length() == 0);
        assertEquals("1", ((TextView) detail.findViewById(R.id.comment)).getText().toString());
        assertTrue(texts(detail).contains("真好看"));
        State.Comment c = BackendServer.withState(s -> s.posts.get(post.id).comments.get(0));
        assertEquals(asList(fan, author, "真好看", 0), asList(c.account, c.replyAccount, c.content, c.type));

        // the author replies to the comment
        TestSupport.signIn("13806000501");
        PhotoDynamicAllListActivity list = photoList();
        PhotoDynamicDetailActivity mine = openFirst(list, "求评论");
        ListView comments = (ListView) mine.findViewById(R.id.comments);
        EditText reply = (EditText) mine.findViewById(R.id.dynamic_content);
        // Position 1 in the comments ListView is the fan's comment. Tapping it fills the input
        // with a reply prefix naming that user.
        comments.performItemClick(null, 1, 0);
        assertEquals("回复用户0502：", reply.getText().toString());
        // append keeps the prefix in the field. The server must still store only 谢谢, with
        // replyAccount set to the fan.
        reply.append("谢谢");
        clickText(mine, "发送");
        TestSupport.waitUntil(() -> reply.length() == 0);
        assertTrue(texts(mine).contains("回复用户0502：谢谢"));
        State.Comment r = BackendServer.withState(s -> s.posts.get(post.id).comments.get(1));
        assertEquals(asList(author, fan, "谢谢", 1), asList(r.account, r.replyAccount, r.content, r.type));

        // back on the list the row shows the new count
        ((MyTitleView) mine.findViewById(R.id.titleview)).findViewById(R.id.left_image).performClick();
        // The title's back button sets the detail's result. openFirst only peeked at the
        // for-result start, so it is still queued here for receiveResult.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, shadowOf(mine).getResultCode(), shadowOf(mine).getResultIntent());
        RecyclerView feed = (RecyclerView) list.findViewById(R.id.my_recycler_view);
        TestSupport.waitUntil(() -> ((TextView) feed.getChildAt(0).findViewById(R.id.comment)).getText().toString().equals("2"));
    }

    /**
     * With the caret after the colon, one delete removes only the colon, leaving 时间. A comment
     * typed as 时间：八点, with no reply target, is stored whole, colon included.
     */
    @Test
    public void aPlainCommentKeepsTheTextBeforeItsColon() throws Exception {
        State.Post post = post(TestSupport.newUser("13806001501"), "几点集合", 1);
        TestSupport.signIn("13806001502");
        PhotoDynamicDetailActivity detail = openFirst(photoList(), "几点集合");
        EditText input = (EditText) detail.findViewById(R.id.dynamic_content);
        input.setText("时间：");
        input.requestFocus();
        // Position 3 is the end of the three-character text 时间：, so the delete key acts on the
        // colon.
        input.setSelection(3);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("时间", input.getText().toString());
        input.setText("时间：八点");
        clickText(detail, "发送");
        TestSupport.waitUntil(() -> input.length() == 0);
        assertEquals("时间：八点", BackendServer.withState(s -> post.comments.get(0).content));
    }

    /**
     * When the detail's item request fails, the screen must ignore both 发送 and 举报: no activity is
     * started and no comment is stored.
     */
    @Test
    public void aDetailThatFailedToLoadIgnoresSendAndReport() throws Exception {
        State.Post post = post(TestSupport.newUser("13806001601"), "打不开", 1);
        TestSupport.signIn("13806001602");
        PhotoDynamicDetailActivity detail;
        // Both the start and the failure set-up run while holding the BackendServer class monitor.
        // They therefore happen as one step for any other code that locks the same class.
        synchronized (BackendServer.class) {
            detail = start(PhotoDynamicDetailActivity.class, new Intent().putExtra("id", post.id).putExtra("channelId", "1"));
            TestSupport.failWithoutMessage("/item/");
        }
        TestSupport.waitUntil(() -> true);
        ((EditText) detail.findViewById(R.id.dynamic_content)).setText("还在吗");
        clickText(detail, "发送");
        clickText(detail, "举报");
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertTrue(BackendServer.withState(s -> post.comments.isEmpty()));
    }

    /**
     * The WeChat option in the share popup must start a chooser that wraps an ACTION_SEND carrying
     * the post's text. The server's shareNum for the post must reach 1.
     */
    @Test
    public void c7ShareReachesThePlatformAndIsCounted() throws Exception {
        String author = TestSupport.newUser("13806000601");
        State.Post post = post(author, "分享这张", 1);
        TestSupport.signIn("13806000602");
        PhotoDynamicDetailActivity detail = openFirst(photoList(), "分享这张");
        detail.findViewById(R.id.share).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.share_wechat).performClick();
        Intent chooser = next(detail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("分享这张", send.getStringExtra(Intent.EXTRA_TEXT));
        TestSupport.waitUntil(() -> BackendServer.withState(s -> s.posts.get(post.id).shareNum == 1));
    }

    /**
     * The confirmation's negative button must leave the post on the server. The positive button
     * deletes it, finishes the detail, and, once the result is handed back, drops the row from the
     * list.
     */
    @Test
    public void c8TheAuthorDeletesAPhotoPostAfterConfirmingAndTheListDropsIt() throws Exception {
        State.Post post = post(TestSupport.signIn("13806001001").getAccount(), "删掉这张", 1);
        PhotoDynamicAllListActivity list = photoList();
        PhotoDynamicDetailActivity detail = openFirst(list, "删掉这张");
        clickText(detail, "删除");
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确认删除这条动态吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // After a cancel nothing should be sent, so this waits for any answers before checking
        // that the post still exists.
        TestSupport.waitForAnswers();
        assertTrue(BackendServer.withState(s -> s.posts.containsKey(post.id)));

        clickText(detail, "删除");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(detail::isFinishing);
        assertFalse(BackendServer.withState(s -> s.posts.containsKey(post.id)));
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        TestSupport.waitUntil(() -> !texts(list).contains("删掉这张"));
    }

    /**
     * Opens the second of two images. A touch-down held for one second, with no up event, passes
     * Android's long-press timeout, and the viewer must then save the image into the app's DCIM
     * files folder.
     */
    @Test
    public void aLongPressOnAViewedPhotoSavesIt() throws Exception {
        State.Post seeded = post(TestSupport.newUser("13806001101"), "存一张", 1);
        BackendServer.withState(s -> seeded.images = s.base + "/files/seed/s0.png," + s.base + "/files/seed/s1.png");
        TestSupport.signIn("13806001102");
        PhotoDynamicDetailActivity detail = openFirst(photoList(), "存一张");
        ((GridView) detail.findViewById(R.id.gallerylistview)).performItemClick(null, 1, 1);
        DragImageActivity drag = start(DragImageActivity.class, next(detail));
        // The viewer's pager is searched for the view with id 1, the page for the tapped second
        // image.
        ImageView shown = (ImageView) drag.findViewById(R.id.viewPager).findViewById(1);
        TestSupport.waitUntil(() -> shown.getDrawable() != null);
        File dir = drag.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        // Counting the folder before and after makes the check hold even when earlier runs left
        // files there.
        int saved = dir.list().length;
        // reset clears older toasts, so the success toast must come from this long press.
        ShadowToast.reset();
        shown.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitUntil(() -> ShadowToast.showedToast("图片保存成功！"));
        assertEquals(saved + 1, dir.list().length);
    }

    /**
     * The signed-in user's post is newest, so it is row 0. Its avatar must open nothing, while the
     * other author's avatar in row 1 must open UserInfoChannelActivity with that author's account.
     */
    @Test
    public void myOwnAvatarOpensNothingAndAnothersOpensTheirPage() throws Exception {
        String other = TestSupport.newUser("13806001201");
        post(other, "别人的照片", 1);
        post(TestSupport.signIn("13806001202").getAccount(), "我的照片", 1);
        PhotoDynamicAllListActivity list = photoList();
        RecyclerView feed = (RecyclerView) list.findViewById(R.id.my_recycler_view);
        View mine = feed.findViewHolderForAdapterPosition(0).itemView, theirs = feed.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(TestSupport.visibleTexts(mine).contains("我的照片"));
        mine.findViewById(R.id.headUrl).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
        theirs.findViewById(R.id.headUrl).performClick();
        Intent page = next(list);
        assertEquals(UserInfoChannelActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(other, page.getStringExtra("account"));
    }

    /**
     * Without a sign-in, publish, like and send must each show the login prompt, and the post must
     * keep no likes and no comments.
     */
    @Test
    public void guestsAreAskedToLogInToPublishLikeAndComment() throws Exception {
        String author = TestSupport.newUser("13806000701");
        State.Post post = post(author, "游客看看", 1);
        PhotoDynamicAllListActivity list = photoList();
        plus(list);
        assertLoginPrompt(list);
        PhotoDynamicDetailActivity detail = openFirst(list, "游客看看");
        detail.findViewById(R.id.great).performClick();
        assertLoginPrompt(detail);
        ((EditText) detail.findViewById(R.id.dynamic_content)).setText("路过");
        clickText(detail, "发送");
        assertLoginPrompt(detail);
        assertTrue(BackendServer.withState(s -> post.greats.isEmpty() && post.comments.isEmpty()));
    }

    /**
     * A send with an empty box is refused. Tapping one's own comment leaves the box empty, and a
     * reply holding only its prefix also counts as empty. When the post has been removed from the
     * server, opening it finishes the detail with a toast.
     */
    @Test
    public void emptyCommentsAndRepliesOwnCommentsAndAGonePost() throws Exception {
        String author = TestSupport.newUser("13806000801");
        String me = TestSupport.newUser("13806000802");
        State.Post post = post(author, "看评论", 1);
        comment(post, author, "作者说");
        comment(post, me, "我说");
        TestSupport.signIn("13806000802");
        PhotoDynamicAllListActivity list = photoList();
        PhotoDynamicDetailActivity detail = openFirst(list, "看评论");
        EditText input = (EditText) detail.findViewById(R.id.dynamic_content);
        clickText(detail, "发送");
        assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());

        ListView comments = (ListView) detail.findViewById(R.id.comments);
        // Position 1 is the signed-in user's own comment, so the input stays empty. Position 2 is
        // the author's comment and gets the reply prefix.
        comments.performItemClick(null, 1, 0);
        assertEquals("", input.getText().toString());
        comments.performItemClick(null, 2, 0);
        assertEquals("回复用户0801：", input.getText().toString());
        ShadowToast.reset();
        clickText(detail, "发送");
        assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
        TestSupport.waitUntil(() -> true);
        // Neither refused send may reach the server, so the two seeded comments remain.
        assertEquals(2, (int) BackendServer.withState(s -> post.comments.size()));

        // the post is gone from the server when it is opened
        BackendServer.withState(s -> s.posts.remove(post.id));
        // The list was not refreshed, so its first row still shows the removed post. openFirst
        // returns the detail as soon as it is finishing.
        PhotoDynamicDetailActivity gone = openFirst(list, "看评论");
        assertTrue(gone.isFinishing());
        assertEquals("该内容不存在或已被删除", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Send stays unclickable until a photo is added. Tapping a photo removes it: two taps on
     * position 0 remove both photos, leaving only the add tile and an unclickable send.
     */
    @Test
    public void sendWaitsForAPhotoAndTappingAPhotoRemovesIt() throws Exception {
        TestSupport.signIn("13806000901");
        PhotoDynamicAllListActivity list = photoList();
        plus(list);
        PhotoDynamicPublishActivity publish = start(PhotoDynamicPublishActivity.class, next(list));
        TextView send = (TextView) publish.findViewById(R.id.righttitle_textView);
        assertFalse(send.isClickable());
        GridView grid = (GridView) publish.findViewById(R.id.dynamic_gallary);
        assertEquals(2, pickPhotos(publish, grid, 2).size());
        TestSupport.waitUntil(() -> grid.getAdapter().getCount() == 3);
        assertTrue(send.isClickable());
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 0, 0);
        assertEquals(1, grid.getAdapter().getCount());
        assertFalse(send.isClickable());
    }

    @Test
    public void closingAVoiceScreenAfterItsAudioEndedStopsTheCountdown() throws Exception {
        TestSupport.signIn("13806001701");
        voicePost(TestSupport.newUser("13806001702"), "听完就走");
        // Every media source reports a 1000 ms duration, so playback ends well before a
        // three-second countdown would.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<VoiceDynamicAllListActivity> list = Robolectric.buildActivity(VoiceDynamicAllListActivity.class,
                new Intent().putExtra("channelId", "3").putExtra("channelName", "语音群聊")).setup();
        RecyclerView feed = (RecyclerView) list.get().findViewById(R.id.my_recycler_view);
        // Waits until the first row holds the seeded voice post before reading its play label.
        TestSupport.waitUntil(() -> feed.getChildCount() > 0 && TestSupport.visibleTexts(feed.getChildAt(0)).contains("听完就走"));
        TextView play = (TextView) feed.getChildAt(0).findViewById(R.id.tv_voicetime);
        play.performClick();
        playAndClose(list);
        // The label ends at 2″, the three-second voice less the one second that passed before
        // close. It does not change over the five seconds after destroy, so the countdown stopped
        // with the screen.
        assertEquals("2″", play.getText().toString());

        // a group's edit screen playing its stored voice, and the publish screen playing a new recording
        State.Group group = new State.Group();
        group.id = "1";
        group.name = group.content = "晨练";
        group.voice = "http://127.0.0.1/v.mp3";
        group.voiceDuration = 3;
        ActivityController<VoiceDynamicEditActivity> edit = editGroup(group);
        edit.get().findViewById(R.id.iv_voice_play).performClick();
        playAndClose(edit);
        ActivityController<VoiceDynamicPublishActivity> publish = Robolectric.buildActivity(VoiceDynamicPublishActivity.class,
                new Intent().putExtra("channelId", "3")).setup();
        // A four-second recording gives the publish screen its own voice to play.
        record(publish.get(), 4);
        publish.get().findViewById(R.id.iv_voice_play).performClick();
        playAndClose(publish);
    }

    /**
     * A group with no voice leaves the hint at 点击播放 when play is tapped. Once the group has a
     * seven-second voice, a one-second recording is rejected, and saving keeps the stored length
     * of 7.
     */
    @Test
    public void editingAGroupPlaysOnlyAVoiceItHasAndATooShortRecordingKeepsTheStoredLength() throws Exception {
        String owner = TestSupport.signIn("13806001801").getAccount();
        // The group is put into the server's groups map under a new id and owned by the signed-in
        // account, so the edit screen's save can find it.
        State.Group group = BackendServer.withState(s -> {
            State.Group g = new State.Group();
            g.id = String.valueOf(s.nextId());
            g.name = "合唱团";
            g.content = "周三排练";
            g.images = s.base + "/files/seed/g.png";
            g.owner = owner;
            s.groups.put(g.id, g);
            return g;
        });
        VoiceDynamicEditActivity edit = editGroup(group).get();
        edit.findViewById(R.id.iv_voice_play).performClick();
        assertEquals("点击播放", ((TextView) edit.findViewById(R.id.tv_hint)).getText().toString());

        BackendServer.withState(s -> { group.voice = s.base + "/files/seed/g.mp3"; group.voiceDuration = 7; return null; });
        VoiceDynamicEditActivity again = editGroup(group).get();
        record(again, 1);
        // One second is below the recording length the screen accepts, so it warns and keeps the
        // stored voice.
        assertEquals("录制时间过短，请重新录制", ShadowToast.getTextOfLatestToast());
        again.findViewById(R.id.righttitle_textView).performClick();
        TestSupport.waitUntil(again::isFinishing);
        assertEquals(7, (int) BackendServer.withState(s -> group.voiceDuration));
    }

    /**
     * Logging out of the chat service first makes the chat-side group creation fail. Publish must
     * then show the network-failure toast and stay open.
     */
    @Test
    public void aVoiceGroupTheChatServerRefusesSaysSo() throws Exception {
        TestSupport.signIn("13806001901");
        EMChatManager.getInstance().logout();
        VoiceDynamicPublishActivity publish = start(VoiceDynamicPublishActivity.class, new Intent().putExtra("channelId", "3"));
        // The picture tap starts a picker. Its result carries the path of a real 8x8 PNG in the
        // "data" list, and a second OK result with an empty Intent answers the next screen that
        // the publish screen starts.
        publish.findViewById(R.id.civ_grouppic).performClick();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "group.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(publish).receiveResult(next(publish), Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", new ArrayList<String>(asList(picture.getPath()))));
        shadowOf(publish).receiveResult(next(publish), Activity.RESULT_OK, new Intent());
        TestSupport.waitUntil(() -> publish.findViewById(R.id.ll_pichint).getVisibility() == View.GONE);
        ((EditText) publish.findViewById(R.id.et_groupname)).setText("合唱团");
        ((EditText) publish.findViewById(R.id.et_groupinfo)).setText("周三排练");
        record(publish, 4);
        // Four held seconds are long enough for the recording to be accepted as 录制完成.
        assertEquals("录制完成", ShadowToast.getTextOfLatestToast());
        publish.findViewById(R.id.righttitle_textView).performClick();
        TestSupport.waitUntil(() -> ShadowToast.showedToast("网络连接失败，请稍后重试"));
        assertFalse(publish.isFinishing());
    }

    // ---- helpers ------------------------------------------------------------------------------

    private static List<String> texts(Activity a) {
        // Collects the visible texts under the window's decor view, so dialogs added to other
        // windows are not included.
        return TestSupport.visibleTexts(a.getWindow().getDecorView());
    }

    /** A user on the server with that school and home city; returns the account. */
    private static String user(String phone, int schoolId, int cityId) {
        // The User is the server's own object, so the school and city set below take effect on the
        // server without another withState call.
        State.User u = BackendServer.withState(s -> s.user(TestSupport.newUser(phone)));
        u.schoolId = schoolId;
        u.orignalCityId = cityId;
        return u.account;
    }

    /** The home tab's channel list: the first page of the 首页 pager. */
    private static ChannelFragment homeChannels(MainActivity main) {
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
        // position 0 gives the home tab's ChannelFragment.
        return (ChannelFragment) home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":0");
    }

    /** A "1" for each banner dot drawn selected (icon_banner_2), a "0" for each other. */
    private static String selectedDots(MainActivity main) {
        ViewGroup dots = (ViewGroup) main.findViewById(R.id.ll_point);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < dots.getChildCount(); i++) {
            // Compares the resource each dot's drawable was created from. Dots made from
            // icon_banner_2 add 1 and all others add 0, so two dots with the second selected give
            // "01".
            s.append(shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.icon_banner_2 ? 1 : 0);
        }
        return s.toString();
    }

    /** n photo posts by that account, made on the server; returns the last. */
    private static State.Post post(String account, String content, int n) {
        // Each post gets a new id, channel "1", and image p<i>.png for i from 0 to n - 1. Only the
        // last one is returned; with n of 0 the result is null.
        return BackendServer.withState(s -> {
            State.Post p = null;
            for (int i = 0; i < n; i++) {
                p = new State.Post();
                p.id = s.nextId();
                p.channelId = "1";
                p.userAccount = account;
                p.content = content;
                p.images = s.base + "/files/seed/p" + i + ".png";
                p.createTime = State.now();
                s.posts.put(p.id, p);
            }
            return p;
        });
    }

    /** A voice post (channel 3) by that account, with an image, a 3 s voice and no chat group, made on the server. */
    private static void voicePost(String account, String content) {
        // Creates the post in channel "1" through post, then moves it to channel "3" and adds a
        // three-second voice. The photo channel keeps no trace of it.
        State.Post p = post(account, content, 1);
        BackendServer.withState(s -> {
            p.channelId = "3";
            p.voice = s.base + "/files/seed/v.mp3";
            p.voiceDuration = 3;
            return null;
        });
    }

    /** The owner's edit screen of that group, as its member list opens it. */
    private static ActivityController<VoiceDynamicEditActivity> editGroup(State.Group group) {
        // The Gson round trip copies the Group into GroupData by matching JSON field names. Fields
        // that GroupData lacks are dropped.
        GroupData data = BackendServer.withState(s -> new Gson().fromJson(new Gson().toJson(group), GroupData.class));
        return Robolectric.buildActivity(VoiceDynamicEditActivity.class, new Intent().putExtra("mGroupData", data)).setup();
    }

    /** Holds the record button for that many seconds; the quiet microphone records onto mounted storage. */
    private static void record(Activity activity, int seconds) {
        // Mounted storage is needed for the recording file. The source reports zero bytes for
        // every read, so the recording is silent but still lasts the held time.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean block) {
                return 0;
            }
        });
        View button = activity.findViewById(R.id.iv_voice);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The length of the recording is the looper time that passes between down and up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Lets a second of the countdown pass, past the end of the one-second audio, then closes the screen and lets the rest pass. */
    private static void playAndClose(ActivityController<?> screen) {
        // Within 1.5 s the one-second audio has ended and the countdown has taken one step. The
        // screen is closed at that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        screen.pause().stop().destroy();
        // Five more seconds let any countdown still posted run, so a label that keeps changing
        // would show here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** The photo channel's list, opened from the home screen's first channel. */
    private static PhotoDynamicAllListActivity photoList() throws Exception {
        // Opens the list fresh from the home screen each time, so the account signed in at that
        // moment applies.
        MainActivity main = start(MainActivity.class, null);
        TestSupport.waitUntil(() -> texts(main).contains("晒照片"));
        ((RecyclerView) main.findViewById(R.id.beauty_recyclerview)).findViewHolderForAdapterPosition(1).itemView.performClick();
        PhotoDynamicAllListActivity list = start(PhotoDynamicAllListActivity.class, next(main));
        // Returns only after the first load's spinner stops, so callers read a filled feed.
        TestSupport.waitUntil(() -> !((SwipeRefreshLayout) list.findViewById(R.id.swiperefreshlayout)).isRefreshing());
        return list;
    }

    /** Puts new photos on the device, picks all of them through the "add" tile and the picker; returns their paths. */
    private static List<String> pickPhotos(Activity publish, GridView grid, int files) throws Exception {
        // The files go into the public DCIM/Camera folder, which the picker lists.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        for (int i = 0; i < files; i++) {
            BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            // Each image gets a different first pixel and a nanoTime name, so every file is
            // distinct and none overwrites another.
            image.setRGB(0, 0, 0xff0000 + i);
            ImageIO.write(image, "png", new File(dir, "IMG_" + System.nanoTime() + ".png"));
        }
        // The last grid cell is always the add tile.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        Intent toSelect = next(publish);
        assertEquals(SelectPhotoActivity.class.getName(), toSelect.getComponent().getClassName());
        Activity select = start(SelectPhotoActivity.class, toSelect);
        select.findViewById(R.id.btn_pick_photo).performClick();
        Intent toPicker = next(select);
        MediaChoseActivity picker = start(MediaChoseActivity.class, toPicker);
        // The picker's layout has no ids to use here: the content root's first child confirms the
        // choice, and its second child is the photo list.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView photos = (ListView) root.getChildAt(1);
        for (int i = 0; i < photos.getAdapter().getCount(); i++) {
            // Taps every listed photo, including any left by earlier tests. The publish screen's
            // limit then caps what it keeps.
            photos.performItemClick(null, i, i);
        }
        root.getChildAt(0).performClick();
        // Results travel back by hand from the picker to SelectPhotoActivity, which finishes, and
        // then from SelectPhotoActivity to the publish screen.
        shadowOf(select).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(select.isFinishing());
        Intent chosen = shadowOf(select).getResultIntent();
        shadowOf(publish).receiveResult(toSelect, shadowOf(select).getResultCode(), chosen);
        // Returns the paths as the publish screen received them, which is how c3 sees the limit of
        // nine.
        return chosen.getStringArrayListExtra("data");
    }

    /** Taps the list's first row, which must show that text, and waits for the detail screen it opens. */
    private static PhotoDynamicDetailActivity openFirst(PhotoDynamicAllListActivity list, String content) throws Exception {
        RecyclerView feed = (RecyclerView) list.findViewById(R.id.my_recycler_view);
        View row = feed.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(TestSupport.visibleTexts(row).contains(content));
        row.performClick();
        // peek leaves the for-result start queued, so a test can later hand the detail's result
        // back to the list.
        Intent open = shadowOf(list).peekNextStartedActivityForResult().intent;
        assertEquals(PhotoDynamicDetailActivity.class.getName(), open.getComponent().getClassName());
        PhotoDynamicDetailActivity detail = start(PhotoDynamicDetailActivity.class, open);
        // Returns as soon as the content is shown or the detail is finishing, so a post that is
        // gone does not stall the wait.
        TestSupport.waitUntil(() -> texts(detail).contains(content) || detail.isFinishing());
        return detail;
    }

    /** n users "<prefix>NN" (from number first) like the post, made on the server. */
    private static void likers(State.Post post, String prefix, int first, int n) {
        // With prefix "138060004", first 10 and n 6, users 13806000410 to 13806000415 are created
        // and each adds a like.
        for (int i = first; i < first + n; i++) {
            String account = TestSupport.newUser(prefix + i);
            BackendServer.withState(s -> s.posts.get(post.id).greats.add(new State.Great(account, State.now())));
        }
    }

    /**
     * Adds a comment on the server from that account, with the post's author as replyAccount, the
     * same shape an app-sent comment to the author takes.
     */
    private static void comment(State.Post post, String account, String content) {
        State.Comment c = new State.Comment();
        c.id = BackendServer.withState(s -> s.nextId());
        c.account = account;
        c.replyAccount = post.userAccount;
        c.content = content;
        c.time = State.now();
        BackendServer.withState(s -> post.comments.add(c));
    }

    /** The login prompt is showing; confirming it opens LoginActivity. */
    private static void assertLoginPrompt(Activity a) throws Exception {
        // The prompt must be the latest AlertDialog and be showing. Its positive button must lead
        // to LoginActivity.
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("您还没有登录，是否登录？", shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> true);
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
    }

    private static void clickText(Activity a, String text) {
        // Clicks the first touchable TextView whose text matches exactly. Labels drawn by other
        // view types are not found.
        for (View v : a.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                v.performClick();
                return;
            }
        }
        // Fails the test when no view carries the label.
        throw new AssertionError("no " + text);
    }

    /** The account's latest post on the server. */
    private static State.Post newest(String account) {
        // reduce((a, b) -> b) keeps the last match in the posts map's iteration order. get throws
        // when the account has no post.
        return BackendServer.withState(s -> s.posts.values().stream().filter(p -> account.equals(p.userAccount)).reduce((a, b) -> b).get());
    }

    /**
     * setup takes the activity through create, start, post-create, resume and visible, as a real
     * launch would.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the list's "+" (publish). */
    private static void plus(PhotoDynamicAllListActivity list) {
        ((MyTitleView) list.findViewById(R.id.discover_titleview)).getRightImage().performClick();
    }

    /**
     * getNextStartedActivity removes the Intent it returns, so each call yields the following
     * start, and a click that started nothing fails here.
     */
    private static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("no activity started", i);
        return i;
    }
}
