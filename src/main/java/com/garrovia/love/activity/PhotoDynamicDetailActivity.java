/*
 * Shows one channel item loaded by the "channelId" and "id" intent extras, with its author,
 * images, like avatars and comments, and lets the viewer like it, comment, reply, share, report it
 * or delete their own. onCreate builds the views, then getDynamicDetail sends a GET request whose
 * callback stores mDynamicItem and runs initData to fill the header. Until that happens every
 * action returns early on a null item. Like, comment and delete requests patch mDynamicItem,
 * greatList and commentList in place instead of fetching again. Leaving through back hands the
 * updated item to the caller through setResult.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.adapter.CommentAdapter;
import com.garrovia.love.adapter.ExpressionAdapter;
import com.garrovia.love.adapter.ExpressionPagerAdapter;
import com.garrovia.love.adapter.RoundImageStringAdaper;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.BaseData;
import com.garrovia.love.model.ChannelItemData;
import com.garrovia.love.model.Comment;
import com.garrovia.love.model.Great;
import com.garrovia.love.model.GsonBaseData;
import com.garrovia.love.model.GsonChannelItemContent;
import com.garrovia.love.tools.DensityUtil;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.utils.DateUtils;
import com.garrovia.love.utils.SmileUtils;
import com.garrovia.love.utils.UMShareUtil;
import com.garrovia.love.widget.ExpandGridView;
import com.garrovia.love.widget.GreatLayout;
import com.garrovia.love.widget.GridViewInScrollView;
import com.garrovia.love.widget.MyTitleView;
import com.garrovia.love.widget.PasteEditText;
import com.garrovia.love.widget.RoundCornerImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener for onClick below; windowWidth, showProgressDialog,
 * hideSoftKeyboard and the getResources* helpers are inherited, since this class does not declare
 * them.
 */
public class PhotoDynamicDetailActivity extends BaseActivity implements View.OnClickListener{

    private ListView mCommentListView;
    private CommentAdapter commentAdapter;

    /**
     * Item id from the "id" extra; it goes into the detail, great and comment URLs and into the
     * share helper, while the delete URL uses mDynamicItem.getId() instead.
     */
    private String mId;

    private ImageView iv_emoticons_normal;

    /**
     * True while the emoji panel is shown; every change is followed by changeEmojiMode so the
     * toggle icon matches.
     */
    private boolean isEmoji;

    private ViewPager expressionViewpager;

    private LinearLayout emojiIconContainer;

    /**
     * Share popup built once by initPopupWindow; the back key dismisses it before leaving the
     * page.
     */
    private PopupWindow oprPopupWindow;

    /**
     * Working copy of mDynamicItem's comments that is pushed into commentAdapter; when the item
     * has no comments initData puts a single null here and leaves the adapter untouched.
     */
    private List<Comment> commentList = new ArrayList<>();
    /**
     * Copy of mDynamicItem.getGreats() rebuilt before each showGreats call; the cast to ArrayList
     * there holds because the field is created as an ArrayList.
     */
    private List<Great> greatList = new ArrayList<>();
    /**
     * Whether the logged-in user has liked the item: set in initData when a Great carries the
     * user's account, flipped by a successful dynamicGreat, and used to pick the "op" parameter,
     * the icon and the "isGreat" result extra.
     */
    private boolean isGreat;
    private boolean isShare;

    /**
     * The user's own Great instance, kept so an unlike removes exactly that object from
     * mDynamicItem.getGreats(); null whenever isGreat is false.
     */
    private Great mGreat;

    /**
     * Author of the comment tapped for a reply; copied into the new Comment by onSendTextMesage
     * only when mType is 1.
     */
    private String mReplyAccount;
    private String mReplyNickName;

    //评论的类型，用来区分是直接评论还是回复评论 0  评论 1 回复
    private int mType = 0;

    //评论框
    private PasteEditText mEditTextContent;

    /**
     * 屏幕宽度减去边距
     */
    private int width;

    /**
     * Result codes passed to setResult: HAS_RESULT_ITEM on a normal exit through backControl,
     * HAS_DEL_ITEM after the server confirms a delete.
     */
    public static final int HAS_RESULT_ITEM = 1;
    public static final int HAS_DEL_ITEM = 2;
    public static final int HAS_SHARE_ITEM = 3;

    private MyTitleView titleView;

    //点赞的容器
    private LinearLayout mGreatContainer;
    private LinearLayout mGreatLayout;

    //当前动态的item
    private ChannelItemData mDynamicItem;
    /**
     * Channel id from the "channelId" extra; it is the first path value in the detail, great and
     * comment URLs.
     */
    private String mChannelId;

    /**
     * Built in onCreate with the item id and shareHandler; the share buttons in the popup call it.
     */
    private UMShareUtil umSUtil = null;

    private InputMethodManager manager;

    private RoundCornerImageView headUrl;
    private TextView name;
    private TextView time;
    private TextView content;

    private TextView great;
    private TextView comment;
    private TextView share;

    private MyImageLoader myImageLoader;
    private GridViewInScrollView gallerylistview;

    private List<String> imageUrlList = new ArrayList<String>();

    /**
     * The 35 emoji names from getExpressionRes; getGridChildView splits them across two pages at
     * index 20.
     */
    private List<String> reslist;

    private RoundImageStringAdaper userDynamicAdaper;

    /**
     * initView must run before getDynamicDetail, because the response callback fills the header
     * views that initView finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_dynamic_detail);
        mId = getIntent().getStringExtra("id");
        mChannelId = getIntent().getStringExtra("channelId");

        initView();

        // The request is asynchronous and Volley delivers its response on the main thread only
        // after onCreate returns, so myImageLoader, assigned below, is ready when initData uses
        // it.
        getDynamicDetail();

        umSUtil = new UMShareUtil(this,this,mId,shareHandler);

        myImageLoader = new MyImageLoader(R.drawable.pic_default);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Wires the title bar, the list header, reply-on-tap for comments, the emoji panel and the
     * share popup; none of these read mDynamicItem until a click happens.
     */
    private void initView() {
        titleView = (MyTitleView) findViewById(R.id.titleview);
        titleView.setLeftVisibility(View.GONE);
        titleView.setTitle("详情页");
        titleView.setLeftVisibility(View.VISIBLE);
        titleView.setLeftImageRes(R.drawable.icon_back);
        titleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backControl();
            }
        });

        titleView.setRightTextVisibility(View.VISIBLE);
        titleView.setRightTitle("举报");
        titleView.setRightTitleColor(getResourcesColor(R.color.color_99));
        // The right title starts as the report action and is skipped until the item has loaded,
        // because it needs the author account and item id; initData swaps it for delete when the
        // viewer is the author.
        titleView.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDynamicItem == null) {
                    return;
                }
                Intent intent = new Intent(PhotoDynamicDetailActivity.this,SendReportRequestDialogAcitivity.class);
                intent.putExtra("reportAccount",mDynamicItem.getUserAccount());
                intent.putExtra("entity","dynamic");
                intent.putExtra("entity_id",mDynamicItem.getId());
                startActivity(intent);
            }
        });

        // The header is inflated without a parent and added with addHeaderView so it scrolls with
        // the comments, which shifts every comment row to list position index + 1.
        View header = LayoutInflater.from(this).inflate(R.layout.photo_dynamic_detail_header,null);
        headUrl = (RoundCornerImageView) header.findViewById(R.id.headUrl);

        name = (TextView) header.findViewById(R.id.name);
        time = (TextView) header.findViewById(R.id.time);
        content = (TextView) header.findViewById(R.id.content);
        mGreatContainer = (LinearLayout) header.findViewById(R.id.great_container);
        mGreatLayout = (LinearLayout) header.findViewById(R.id.great_layout);
        great = (TextView) header.findViewById(R.id.great);
        comment = (TextView) header.findViewById(R.id.comment);
        share = (TextView) header.findViewById(R.id.share);

        gallerylistview = (GridViewInScrollView)header.findViewById(R.id.gallerylistview);
        gallerylistview = (GridViewInScrollView)header.findViewById(R.id.gallerylistview);
        // The width passed here is the same windowWidth minus 40dp that showPicGalarry uses for
        // the square grid.
        userDynamicAdaper = new RoundImageStringAdaper(this,windowWidth - DensityUtil.dip2px(40),2);
        gallerylistview.setAdapter(userDynamicAdaper);
        gallerylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(PhotoDynamicDetailActivity.this, DragImageActivity.class);
                // The full URL list goes as a serializable ArrayList along with the tapped index,
                // so DragImageActivity can page through all images starting at that one.
                intent.putExtra("imgList", (ArrayList) imageUrlList);
                intent.putExtra("selectPosition", position);
                startActivity(intent);
            }
        });

        mCommentListView = (ListView) findViewById(R.id.comments);
        mCommentListView.addHeaderView(header);
        commentAdapter = new CommentAdapter(this);
        mCommentListView.setAdapter(commentAdapter);
        mCommentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Position 0 is the header, so comment rows start at 1 and map to adapter index
                // position - 1; tapping the first comment gives position 1 and data index 0.
                if (position != 0) {
                    Comment item = (Comment) commentAdapter.getData().get(position - 1);

                    // Tapping one's own comment does nothing; any other comment prefills the box
                    // with "回复<nickname>：", puts the cursor at the end and switches mType to 1 so
                    // the send becomes a reply.
                    if (MyApplication.userData != null
                                && item.getUserAccount().equals(MyApplication.userData.getAccount()))
                            return;
                    String com = "回复" + item.getUserNickName() + "：";
                    mEditTextContent.setText(com);
                    mEditTextContent.setSelection(com.length());

                    mReplyAccount = item.getUserAccount();
                    mReplyNickName = item.getUserNickName();

                    mType = 1;
                }
            }
        });

        emojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
        expressionViewpager = (ViewPager) findViewById(R.id.vPager);
        iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
        mEditTextContent = (PasteEditText) findViewById(R.id.dynamic_content);

        emojiIconContainer.setVisibility(View.GONE);
        iv_emoticons_normal.setVisibility(View.VISIBLE);

        // A touch on the input closes the emoji panel; returning false lets the EditText still
        // handle the touch itself (focus and keyboard).
        mEditTextContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emojiIconContainer.setVisibility(View.GONE);
                isEmoji = false;

                changeEmojiMode();

                return false;
            }
        });

        // In reply mode DEL is swallowed once only the prefix is left, so the prefix cannot be
        // erased by key: for "回复Ann：" the rest is "" and DEL is consumed, while for "回复Ann：hi" the
        // rest is "hi" and DEL goes through.
        mEditTextContent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;

                if (keyCode == KeyEvent.KEYCODE_DEL && mType == 1) {
                    String com = mEditTextContent.getText().toString().trim();
                    // If there is no full-width colon, indexOf gives -1 and the cut is
                    // substring(0, 0), so nothing is stripped and DEL is blocked only when the
                    // whole box is empty.
                    String reply = com.substring(0,com.indexOf("：") + 1);
                    com = com.replace(reply,"");
                    if (com.equals("")) {
                        result = true;
                    }
                }

                return result;
            }
        });

        // Toggles the emoji panel; showing it also hides the soft keyboard so the two do not cover
        // each other.
        iv_emoticons_normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEmoji) {
                    emojiIconContainer.setVisibility(View.GONE);
                    isEmoji = false;
                }else{
                    emojiIconContainer.setVisibility(View.VISIBLE);
                    hideSoftKeyboard();
                    isEmoji = true;
                }

                changeEmojiMode();
            }
        });

        manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));

        // Produces "ee_1" to "ee_35"; getGridChildView needs at least 20 names for its first
        // subList.
        reslist = getExpressionRes(35);

        //增加表情页面
        List<View> views = new ArrayList<View>();
        // Page 1 holds the first 20 emojis and page 2 the remaining 15, each followed by a delete
        // key.
        View gv1 = getGridChildView(1);
        View gv2 = getGridChildView(2);
        views.add(gv1);
        views.add(gv2);

        expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));

        initPopupWindow();
    }

    /**
     * icon_face_2 while the panel is open and icon_face_1 otherwise.
     */
    private void changeEmojiMode(){
        if (isEmoji) {
            iv_emoticons_normal.setImageResource(R.drawable.icon_face_2);
        }else{
            iv_emoticons_normal.setImageResource(R.drawable.icon_face_1);
        }
    }

    /**
     * 初始化分享的PopupWindow
     */
    private void initPopupWindow() {
        // The popup content offers four share targets, each calling a different UMShareUtil
        // method.
        View view = LayoutInflater.from(this).inflate(R.layout.show_game_share_dialog, null);
        // Full width and 100dp tall; it is built not focusable and then made focusable so it takes
        // key and touch input while shown.
        oprPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(100), false);
        // A background drawable is set because PopupWindow needs one for setOutsideTouchable to
        // dismiss it on an outside tap.
        oprPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        oprPopupWindow.setOutsideTouchable(true);
        oprPopupWindow.setFocusable(true);

        TextView sharePenyouquan = (TextView) view.findViewById(R.id.share_pengyouquan);
        // These buttons read mDynamicItem without a null check, which holds because the popup is
        // only opened from the share listener that initData sets after the item has loaded.
        sharePenyouquan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                umSUtil.wxCircleShare(mDynamicItem.getContent(),"");
                oprPopupWindow.dismiss();
            }
        });

        TextView shareWechat = (TextView) view.findViewById(R.id.share_wechat);
        shareWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                umSUtil.wxShare(mDynamicItem.getContent(),"");
                oprPopupWindow.dismiss();
            }
        });

        TextView shareQQ = (TextView) view.findViewById(R.id.share_qq);
        shareQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                umSUtil.qqShare(mDynamicItem.getContent(),"");
                oprPopupWindow.dismiss();
            }
        });

        TextView shareQzone = (TextView) view.findViewById(R.id.share_qzone);
        shareQzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                umSUtil.qZoneShare(mDynamicItem.getContent(),"");
                oprPopupWindow.dismiss();
            }
        });
    }

    /**
     * Given to UMShareUtil as its callback; every message it receives is ignored.
     */
    Handler shareHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Handles only the headUrl id: it opens the author's profile unless the author is the
     * logged-in user, and does nothing before the item has loaded.
     */
    @Override
    public void onClick(View v) {
        if (null == mDynamicItem) {
            return;
        }

        switch (v.getId()) {
            case R.id.headUrl://点头像
                if (!mDynamicItem.getUserAccount().equals(MyApplication.userData.getAccount())) {
                    Intent intent = new Intent(this,UserInfoChannelActivity.class);
                    intent.putExtra("account", mDynamicItem.getUserAccount());
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Every back press is consumed: it closes the share popup first, otherwise it leaves through
     * backControl so the caller always gets a result; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (oprPopupWindow.isShowing()) {
                oprPopupWindow.dismiss();
            } else {
                backControl();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Reuses the launching intent as the result, so the original "id" and "channelId" extras go
     * back along with item, isGreat and isShare; item is null if the page closes before the load
     * finishes.
     */
    private void backControl() {
        Intent intent = getIntent();
        intent.putExtra("item", mDynamicItem);
        intent.putExtra("isGreat", isGreat);
        intent.putExtra("isShare", isShare);
        setResult(HAS_RESULT_ITEM, intent);
        finish();
    }

    /**
     * With channel "7" and id "42" the URL is BASEURL + "channel/7/item/42?", with no auth or
     * body; only code 1 counts as success, any other code shows the message and closes the page.
     */
    private void getDynamicDetail() {
        showProgressDialog();

        StringBuffer sb = new StringBuffer(String.format(Constants.BASEURL + "channel/%s/item/%s",mChannelId,mId) + "?");

        GsonRequest<GsonChannelItemContent> gsonRequest = new GsonRequest<GsonChannelItemContent>(Request.Method.GET,sb.toString(),
                GsonChannelItemContent.class,null,
                new Response.Listener<GsonChannelItemContent>() {
                    @Override
                    public void onResponse(GsonChannelItemContent gsonDynamicDetailContent) {
                        dismissProgressDialog();
                        // Only this branch runs initData, so on a failed code the header stays
                        // empty and the page closes.
                        if (gsonDynamicDetailContent.getCode() == 1) {
                            mDynamicItem = gsonDynamicDetailContent.getContent();
                            initData();
                        } else {
                            MyApplication.getInstance().showToast(gsonDynamicDetailContent.getMsg());
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();

                // Shows the exception message when there is one, printing its cause, and otherwise
                // falls back to the network_error string; the page stays open with every action
                // held back by the null-item guards.
                if (error.getMessage() != null) {
                    if (error.getCause() != null) {
                        error.getCause().printStackTrace();
                    }
                    MyApplication.getInstance().showToast(error.getMessage());
                } else {
                    MyApplication.getInstance().showToast(R.string.network_error);
                }
            }
        });

        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

    /**
     * Hides the keyboard on destroy so it does not stay up over the previous screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideSoftKeyboard();
    }

    /**
     * Runs once per successful load to fill the header; a null content closes the page right away.
     */
    private void initData() {
        if (null == mDynamicItem) {
            finish();
            return;
        }

        // Avatar row width: the first value from decodeDisplayMetrics minus dip2px(20); if these
        // give 1080 and 60, width is 1020 and showGreats makes each avatar 1020 / 7 = 145 px.
        width =  (DensityUtil.decodeDisplayMetrics(this))[0] - DensityUtil.dip2px(20);
        titleView.setRightTextVisibility(View.VISIBLE);
        // For the author the report action is replaced by delete, which first shows a confirm
        // dialog; the dialog's handler triggers delDynamic.
        if (MyApplication.userData != null && mDynamicItem.getUserAccount().equals(MyApplication.userData.getAccount())) {
            titleView.setRightTitle("删除");
            titleView.setRightTitleColor(getResourcesColor(R.color.customer_pink));
            titleView.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyApplication.getInstance().showDialog(PhotoDynamicDetailActivity.this, "删除确认", "您确认删除这条动态吗？", handler);
                }
            });
        }

        myImageLoader.displayImageThump(mDynamicItem.getPhoto(),headUrl);
        // Guests, with userData null, can always open the profile; logged-in users can open it
        // only when they are not the author.
        headUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyApplication.userData == null
                        || !mDynamicItem.getUserAccount().equals(MyApplication.userData.getAccount())) {
                    Intent intent = new Intent(PhotoDynamicDetailActivity.this,UserInfoChannelActivity.class);
                    intent.putExtra("account", mDynamicItem.getUserAccount());
                    startActivity(intent);
                }
            }
        });

        name.setTag(mDynamicItem.getId());
        name.setText(mDynamicItem.getNickName());

        // SmileUtils renders emoji tokens in the text as image spans, so the text is set as
        // SPANNABLE.
        Spannable span = SmileUtils.getSmiledText(this, mDynamicItem.getContent());
        content.setText(span, TextView.BufferType.SPANNABLE);

        // createTime is parsed with the "yyyy-MM-dd HH:mm" pattern before DateUtils formats it for
        // display.
        time.setText(DateUtils.getTimeFormatText(DateUtils.StringToDate(mDynamicItem.getCreateTime(), "yyyy-MM-dd HH:mm")));

        great.setText(mDynamicItem.getGreatNum() + "");
        // Liking needs a logged-in user; guests get a login dialog whose handler opens
        // LoginActivity.
        great.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyApplication.userData != null) {
                    dynamicGreat(mDynamicItem);
                }else{
                    MyApplication.getInstance().showLoginDialog(PhotoDynamicDetailActivity.this,
                            getResourcesString(R.string.app_name),"您还没有登录，是否登录？",showLoginHandler);
                }
            }
        });

        content.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        comment.setText(mDynamicItem.getCommentNum() + "");
        // The share popup is shown at the bottom of the window holding the tapped view.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oprPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            }
        });

        //显示图片
        imageUrlList.clear();

        // Images arrive as one comma-separated string: null or empty hides the grid, and
        // "a.jpg,b.jpg" becomes two list entries.
        if(mDynamicItem.getImages() == null || mDynamicItem.getImages().isEmpty()){
            gallerylistview.setVisibility(View.GONE);
        }else{
            if(mDynamicItem.getImages().isEmpty() && mDynamicItem.getImages().equals("")){
                gallerylistview.setVisibility(View.GONE);
            }else{
                gallerylistview.setVisibility(View.VISIBLE);
                String[] arr = mDynamicItem.getImages().split(",");
                for(String str : arr){
                    imageUrlList.add(str);
                }
            }
        }

        // This runs even with an empty list, so the grid adapter is cleared whenever an item
        // loads.
        showPicGalarry(imageUrlList);
        //显示信息

        greatList.clear();
        // getGreats() must be non-null here, because both addAll and the loop below dereference
        // it.
        greatList.addAll(mDynamicItem.getGreats());
        showGreats((ArrayList<Great>) greatList);

        commentList.clear();
        // With no comments the adapter is left as it is and only commentList gets its null entry;
        // otherwise the adapter's data is replaced with the server list.
        if (mDynamicItem.getComments() == null || mDynamicItem.getComments().size() == 0) {
            commentList.add(null);
            mCommentListView.setVisibility(View.VISIBLE);
        } else {
            mCommentListView.setVisibility(View.VISIBLE);
            commentList.addAll(mDynamicItem.getComments());
            commentAdapter.getData().clear();
            commentAdapter.addAll(commentList);
        }

        // Finds the user's own Great by account to set mGreat and isGreat; changeGreatState runs
        // once per Great, so the icon is refreshed here only when at least one like exists.
        for (Great great : mDynamicItem.getGreats()) {
            if (MyApplication.userData != null) {
                if (great.getUserAccount().equals(MyApplication.userData.getAccount())) {
                    mGreat = great;
                    isGreat = true;
                }
            }

            changeGreatState();
        }
    }

    /**
     * Chooses icon_zan when liked and icon_zan_1 when not, then puts it to the left of the like
     * count.
     */
    private void changeGreatState() {
        Drawable leftDrawable;
        if (isGreat) {
            leftDrawable = getResourcesDrawable(R.drawable.icon_zan);
        } else {
            leftDrawable = getResourcesDrawable(R.drawable.icon_zan_1);
        }
        // setCompoundDrawables uses the drawable's own bounds, unlike the WithIntrinsicBounds
        // variant, so the bounds are set from the minimum size first.
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        great.setCompoundDrawables(leftDrawable, null, null, null);
    }

    /**
     * Sizes the grid as a square of windowWidth minus 40dp with 10dp side margins, then replaces
     * the adapter data with the given URLs.
     */
    private void showPicGalarry(List<String> list){
        int width = windowWidth - DensityUtil.dip2px(40);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,width);
        layoutParams.setMargins(DensityUtil.dip2px(10),0,DensityUtil.dip2px(10),0);
        gallerylistview.setLayoutParams(layoutParams);

        // One image gets a single column filling the square; two or more images get 3 columns.
        if(list.size() == 1){
            gallerylistview.setNumColumns(1);
        }else{
            gallerylistview.setNumColumns(3);
        }


        userDynamicAdaper.getData().clear();
        userDynamicAdaper.addAll(list);
    }

    /**
     * Rebuilds the row of like avatars from scratch and returns early on a null or empty list.
     */
    private void showGreats(final ArrayList<Great> list) {
        mGreatLayout.removeAllViews();

        if (list == null || list.size() == 0) {
            return;
        }

        // All avatars share these params: squares of width / 7, where width comes from initData,
        // with a 10 px left margin.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width / 7, width / 7);
        layoutParams.leftMargin = 10;

        // Traced: 4 likes give 4 avatars; 6 likes give 6 avatars and nothing else, since index 6
        // adds nothing; 10 likes give 6 avatars and then, at index 7, a "more" icon before
        // returning.
        for (int i = 0;i <= list.size();i++) {
            if(list.size() < 6){
                if(i != list.size()){
                    Great data = list.get(i);
                    final GreatLayout layout = new GreatLayout(this);
                    layout.setPadding(10,0,0,0);
                    layout.setPhoto(data);
                    mGreatLayout.addView(layout, layoutParams);
                }
            }else{
                if( i < 6){
                    Great data = list.get(i);
                    final GreatLayout layout = new GreatLayout(this);
                    layout.setPadding(10,0,0,0);
                    layout.setPhoto(data);
                    mGreatLayout.addView(layout, layoutParams);
                }else if(i == 7){
                    GreatLayout moreLayout = new GreatLayout(this);
                    moreLayout.setPadding(10,0,0,0);
                    moreLayout.setIcon();
                    moreLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(PhotoDynamicDetailActivity.this,GreatActivity.class);
                            // The whole list is passed as a serializable ArrayList, which is why
                            // the parameter is typed ArrayList.
                            intent.putExtra("greats", list);
                            startActivity(intent);
                        }
                    });
                    mGreatLayout.addView(moreLayout, layoutParams);
                    return;
                }
            }
        }
    }


    /**
     * Passed to showLoginDialog; any message it receives opens LoginActivity.
     */
    Handler showLoginHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent(PhotoDynamicDetailActivity.this,LoginActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Toggles the like with a signed POST to channel/<channelId>/item/<id>/great: signAuth[0] goes
     * in the "sin" query value and signAuth[1] goes to GsonRequest. Only code 1 changes local
     * state, other codes show a toast, and a network error just dismisses the progress dialog.
     */
    private void dynamicGreat(final ChannelItemData item) {
        showProgressDialog();

        String[] signAuth = MyApplication.getSignAuth();
        GsonRequest<BaseData> gsonRequest = new GsonRequest<BaseData>(Request.Method.POST,
                String.format(Constants.BASEURL + "channel/%s/item/%s/great",mChannelId,mId) + "?sin=" + signAuth[0] +"&",
                BaseData.class,signAuth[1],
                new Response.Listener<BaseData>() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onResponse(BaseData baseData) {
                        dismissProgressDialog();

                        if (baseData.getCode() == 1) {
                            // Mirrors the op that was sent: it updates the count, adds or removes
                            // the user's Great and flips the flag, so the avatars and icon refresh
                            // without a new request.
                            if (isGreat) {
                                item.setGreatNum(item.getGreatNum() - 1);
                                mDynamicItem.getGreats().remove(mGreat);
                                mGreat = null;
                                isGreat = false;
                            } else {
                                item.setGreatNum(item.getGreatNum() + 1);
                                // The Great is built from the user's profile; keeping it in mGreat
                                // lets a later unlike remove this same instance.
                                Great great = new Great();
                                great.setPhoto(MyApplication.userData.getPhoto());
                                great.setNickName(MyApplication.userData.getNickName());
                                great.setUserAccount(MyApplication.userData.getAccount());
                                mDynamicItem.getGreats().add(great);
                                mGreat = great;
                                isGreat = true;
                            }

                            great.setText(item.getGreatNum() + "");

                            changeGreatState();
                            greatList.clear();
                            greatList.addAll(mDynamicItem.getGreats());
                            showGreats((ArrayList<Great>) greatList);
                        } else {
                            MyApplication.getInstance().showToast(baseData.getMsg());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
            }
        }) {
            // Reads userData without a null check, which relies on the like listener sending only
            // for logged-in users.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();

                map.put("account", MyApplication.userData.getAccount());

                // "0" asks to unlike and "1" to like; Volley builds the body before onResponse
                // flips isGreat, so op matches what the user saw when tapping.
                if (isGreat) {
                    map.put("op", "0");
                } else {
                    map.put("op", "1");
                }

                return map;
            }
        };

        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

    /**
     * Sends a comment or reply with a signed POST to the comment endpoint. On code 1 the id
     * returned in the content becomes the comment's id, it is inserted at the top and the count
     * goes up by one. Success or failure, the input is cleared and mType goes back to 0.
     */
    private void dynamicComment(final Comment item) {
        showProgressDialog();

        String[] signAuth = MyApplication.getSignAuth();
        GsonRequest<GsonBaseData> gsonRequest = new GsonRequest<GsonBaseData>(Request.Method.POST, String.format(Constants.BASEURL + "channel/%s/item/%s/comment",
                mChannelId,mId) + "?sin=" + signAuth[0] +"&",
                GsonBaseData.class,signAuth[1],
                new Response.Listener<GsonBaseData>() {
                    @Override
                    public void onResponse(GsonBaseData baseData) {
                        dismissProgressDialog();
                        if (baseData.getCode() == 1) {
                            // The server returns the new comment's id, so the Comment built
                            // locally can be shown without reloading the item.
                            item.setId(baseData.getContent());
                            commentList.clear();
                            if (mDynamicItem.getComments() == null) {
                                mDynamicItem.setComments(new ArrayList<Comment>());
                            }
                            // Creates the comments list if the item had none, then inserts at
                            // index 0 so the newest comment appears first.
                            mDynamicItem.getComments().add(0, item);
                            commentList.addAll(mDynamicItem.getComments());
                            commentAdapter.getData().clear();
                            commentAdapter.addAll(commentList);

                            mDynamicItem.setCommentNum(mDynamicItem.getCommentNum() + 1);
                            comment.setText(mDynamicItem.getCommentNum() + "");
                        } else {
                            MyApplication.getInstance().showToast(baseData.getMsg());
                        }

                        mEditTextContent.setText("");
                        mType = 0;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                mEditTextContent.setText("");
                mType = 0;
            }
        }) {
            // type is 0 for a comment and 1 for a reply, and replyAccount is the author or the
            // replied user as chosen in onSendTextMesage.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("userAccount", MyApplication.userData.getAccount());
                map.put("replyAccount", item.getReplyAccount());
                map.put("content", item.getContent());
                map.put("type", item.getType() + "");
                return map;
            }
        };
        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

    /**
     * Deletes through the user-scoped path user/<account>/dynamic/<item id>; on code 1 the page
     * closes with HAS_DEL_ITEM and the item so the caller can drop it, and other codes only show a
     * toast.
     */
    private void delDynamic() {
        showProgressDialog();

        String[] signAuth = MyApplication.getSignAuth();
        GsonRequest<BaseData> gsonRequest = new GsonRequest<BaseData>(Request.Method.DELETE,
                String.format(Constants.BASEURL + "user/%s/dynamic/%s",MyApplication.userData.getAccount(),mDynamicItem.getId()) + "?sin=" + signAuth[0] +"&",
                BaseData.class,signAuth[1],
                new Response.Listener<BaseData>() {
                    @Override
                    public void onResponse(BaseData baseData) {
                        dismissProgressDialog();
                        if (baseData.getCode() == 1) {
                            // As in backControl, the launching intent is reused as the result, now
                            // carrying the deleted item.
                            Intent intent = getIntent();
                            intent.putExtra("item", mDynamicItem);
                            setResult(HAS_DEL_ITEM, intent);
                            finish();
                        } else {
                            MyApplication.getInstance().showToast(baseData.getMsg());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
            }
        });

        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

    /**
     * Passed to the delete confirm dialog; any message it receives triggers delDynamic.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            delDynamic();
        }
    };

    /**
     * The (View) signature fits a layout's android:onClick attribute. It validates the text,
     * builds a Comment from the user's profile and passes it to dynamicComment; guests get the
     * login dialog instead.
     */
    public void onSendTextMesage(View view) {
        if (mDynamicItem == null) {
            return;
        }
        if (MyApplication.userData != null) {
            String com = mEditTextContent.getText().toString().trim();
            // Empty text is rejected, and so is a reply that is only the prefix: "回复Ann：" leaves
            // "" after the prefix is cut and shows the same toast.
            if ((mEditTextContent.getText().toString().trim()) == null || mEditTextContent.getText().toString().trim().equals("")) {
                MyApplication.getInstance().showToast("回复内容不能为空");
            }else if(mType == 1
                    && com.replace(com.substring(0,com.indexOf("：") + 1),"").equals("")){
                MyApplication.getInstance().showToast("回复内容不能为空");
            } else {
                // The Comment carries the viewer's profile and a local "yyyy-MM-dd HH:mm:ss" time
                // so it can go straight into the list once the server accepts it.
                Comment item = new Comment();
                item.setUserAccount(MyApplication.userData.getAccount());
                item.setUserNickName(MyApplication.userData.getNickName());
                item.setUserAge(MyApplication.userData.getAge());
                item.setUserCity(MyApplication.userData.getOrignalCity());
                item.setUserPhoto(MyApplication.userData.getPhoto());
                item.setUserSchool(MyApplication.userData.getSchool());
                item.setUserSex(MyApplication.userData.getSex());
                item.setType(mType);
                item.setCreateTime(DateUtils.date2String(new Date(),"yyyy-MM-dd HH:mm:ss"));

                String now = mEditTextContent.getText().toString().trim();
                // Strips the reply prefix up to the first full-width colon: "回复Ann：thanks" is sent
                // as "thanks".
                if (mType == 1 && now.contains("：")) {
                    now = now.substring(now.indexOf("：") + 1,now.length());
                }
                item.setContent(now);

                // A comment targets the item's author; a reply targets the account captured when a
                // comment row was tapped.
                if (mType == 0) {//评论
                    item.setReplyAccount(mDynamicItem.getUserAccount());
                    item.setReplyNickName(mDynamicItem.getNickName());
                } else {//回复
                    item.setReplyAccount(mReplyAccount);
                    item.setReplyNickName(mReplyNickName);
                }

                dynamicComment(item);
            }
        }else{
            MyApplication.getInstance().showLoginDialog(this,getResourcesString(R.string.app_name),"您还没有登录，是否登录？",showLoginHandler);
        }
    }

    /**
     * 根据表情数量以及每个gridview显示的表情数量来拆分grid数组
     * 创建表情的布局文件
     */
    private View getGridChildView(int i) {
        // Each emoji page is a grid whose last cell is the delete key.
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        // Page 1 is reslist[0, 20) and page 2 is reslist[20, end); any other page number gets only
        // the delete key.
        if (i == 1) {
            List<String> list1 = reslist.subList(0, 20);
            list.addAll(list1);
        } else if (i == 2) {
            list.addAll(reslist.subList(20, reslist.size()));
        }
        // This marker is appended to both pages, and the click handler checks for it to tell
        // delete apart from an emoji.
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                String filename = expressionAdapter.getItem(position);
                try {
                    // Each emoji name is read by reflection as a public static field of
                    // SmileUtils, and its String value is rendered through getSmiledText before
                    // being appended.
                    if (filename != "delete_expression") { // 不是删除键，显示表情
                        // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                        Class<?> clz = Class.forName("com.garrovia.love.utils.SmileUtils");
                        Field field = clz.getField(filename);
                        mEditTextContent.append(SmileUtils.getSmiledText(
                                PhotoDynamicDetailActivity.this, (String) field.get(null)));
                    } else { // 删除文字或者表情
                        // Delete does nothing on empty text or with the cursor at 0.
                        if (!TextUtils.isEmpty(mEditTextContent.getText())) {

                            int selectionStart = mEditTextContent.getSelectionStart();// 获取光标的位置
                            if (selectionStart > 0) {
                                String body = mEditTextContent.getText().toString().substring(0, selectionStart);

                                // If the text from the last "[" before the cursor up to the cursor
                                // is a SmileUtils key, the whole token is removed; otherwise, or
                                // when there is no "[", only the single character before the
                                // cursor goes.
                                int lastIndexOf = body.lastIndexOf("[");// 获取最后一个表情的位置
                                if (lastIndexOf != -1) {
                                    CharSequence cs = body.substring(lastIndexOf, selectionStart);
                                    if (SmileUtils.containsKey(cs.toString()))
                                        mEditTextContent.getEditableText().delete(lastIndexOf, selectionStart);
                                    else
                                        mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
                                } else {
                                    mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        return view;
    }

    /**
     * Returns "ee_1" to "ee_<getSum>" in order, and an empty list when getSum is zero or negative.
     */
    public List<String> getExpressionRes(int getSum) {
        List<String> reslist = new ArrayList<String>();
        for (int x = 1; x <= getSum; x++) {
            String filename = "ee_" + x;

            reslist.add(filename);

        }
        return reslist;
    }

}
