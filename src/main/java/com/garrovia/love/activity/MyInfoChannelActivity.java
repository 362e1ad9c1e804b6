/*
 * Shows the signed-in user's own profile page, with a header and a paged list that shows either
 * their channel posts or their category/dynamic posts. onCreate fetches the profile with
 * getUserInfo, whose success callback runs initData to build the RecyclerView and load the first
 * page. Scrolling to the end loads further pages through the shared start offset and the
 * isLoadingMore flag. Adapter callbacks drive gallery and background image uploads (through
 * onActivityResult and Handlers), deletions confirmed by a dialog, voice playback with a
 * one-second countdown, and entry into group chats on background threads.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.adapter.MyInfoChannelHeaderAdapter;
import com.garrovia.love.http.CommonHttp;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.BaseData;
import com.garrovia.love.model.ChannelItemData;
import com.garrovia.love.model.DynamicListItem;
import com.garrovia.love.model.GalleryData;
import com.garrovia.love.model.GsonBaseData;
import com.garrovia.love.model.GsonChannelItemListContent;
import com.garrovia.love.model.GsonDynamicListItemContent;
import com.garrovia.love.model.GsonUserData;
import com.garrovia.love.model.UserData;
import com.garrovia.love.tools.DividerItemDecoration;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.utils.CommonUtils;
import com.garrovia.love.widget.MyTitleView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements both adapter listener interfaces so that header buttons and list rows created by
 * MyInfoChannelHeaderAdapter call back into this activity.
 */
public class MyInfoChannelActivity extends BaseActivity implements MyInfoChannelHeaderAdapter.OnOperateClickLitener, MyInfoChannelHeaderAdapter.OnItemClickLitener {

    /**
     * Page size sent as the limit query parameter on both list requests.
     */
    private static final int limit = 10;

    /**
     * Holds only the most recent page received; each successful load replaces it, while the
     * adapter keeps the accumulated rows.
     */
    private ArrayList<DynamicListItem> dynamicList = new ArrayList<DynamicListItem>();
    private List<ChannelItemData> channelList = new ArrayList<ChannelItemData>();

    /**
     * Offset of the next page to request, grown by the size of each non-empty page: starting at 0,
     * a page of 10 makes it 10, and a following page of 4 makes it 14. Every "first page" load
     * sets it back to 0.
     */
    private int start = 0;


    private RecyclerView recyclerView;

    private MyImageLoader myImageLoader;
    private MyInfoChannelHeaderAdapter userInfoRecyclerAdapter;

    private MyTitleView titleView;
    private UserData myInfo;

    /**
     * Set by the scroll listener before a load-more request and cleared by both the success and
     * error callbacks of the list loaders, so only one page request runs at a time.
     */
    private boolean isLoadingMore = false;

    private TextView addDyInfoTextView;

    public static final int REQUEST_IMAGE = 110;

    /**
     * uploadCount counts gallery-add responses received; uploadTotal is the number of images
     * picked. The two are compared to decide when the batch has finished.
     */
    private int uploadCount = 0;
    private int uploadTotal = 0;

    /**
     * Selects which list the scroll listener pages through: TYPE_CHANNEL uses getChannelOne, and
     * anything else uses getDynamicOne.
     */
    private int type = 0;
    private static final int TYPE_CHANNEL = 0;
    private static final int TYPE_CATEGORY = 1;

    /**
     * Channel row last chosen for group chat; joinGroupRunnable reads its group id, so it must be
     * set before that runnable starts.
     */
    private ChannelItemData mChannelItemData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo_channel);

        myImageLoader = new MyImageLoader(R.drawable.pic_default);
        initView();

        // Nothing else is built here: the list and its first page only appear after getUserInfo
        // succeeds and calls initData.
        start = 0;
        getUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sets up the title bar. The right button passes myInfo to the detail screen with request code
     * 7, and onActivityResult answers that code by replacing myInfo and rebuilding the list.
     */
    private void initView() {
        titleView = (MyTitleView) findViewById(R.id.titleview);
        titleView.setLeftVisibility(View.GONE);
        titleView.setTitle("我的主页");
        titleView.setLeftVisibility(View.VISIBLE);
        titleView.setLeftImageRes(R.drawable.icon_back);
        titleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setRightVisibility(View.VISIBLE);
        titleView.setRightImageRes(R.drawable.icon_details);
        titleView.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyInfoChannelActivity.this, UserInfoDetailActivity.class);
                intent.putExtra("user", myInfo);
                startActivityForResult(intent, 7);
            }
        });

    }

    /**
     * Needs myInfo to be loaded. If it is null the activity closes; otherwise it finds the list
     * views, creates the adapter around myInfo, wires the listeners and loads the first page of
     * the current type. The list loaders use addDyInfoTextView and the adapter, so they rely on
     * this method having run.
     */
    private void initData() {
        if (myInfo == null) {
            finish();

        } else {
            addDyInfoTextView = (TextView) findViewById(R.id.add_dynamic_info);

            recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

            userInfoRecyclerAdapter = new MyInfoChannelHeaderAdapter(this, myInfo);

            userInfoRecyclerAdapter.setOnItemClickLitener(this);
            recyclerView.setAdapter(userInfoRecyclerAdapter);

            // Runs a load-more request when the user scrolls down and the last row is visible.
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    // dy>0 表示向下滑动
                    if (lastVisibleItem >= totalItemCount - 1 && dy > 0) {
                        if (!isLoadingMore) {
                            isLoadingMore = true;

                            if (type == TYPE_CHANNEL) {
                                getChannelOne(true);
                            } else {
                                getDynamicOne(true);
                            }
                        }
                    }
                    super.onScrolled(recyclerView, dx, dy);
                }
            });

            userInfoRecyclerAdapter.setOnOperateClickLitener(this);

            // Loads the first page (loaderMore false), which replaces the adapter contents rather
            // than appending to them.
            if (type == TYPE_CHANNEL) {
                start = 0;
                getChannelOne(false);
            } else {
                start = 0;
                getDynamicOne(false);
            }
        }
    }

    /**
     * URL of an uploaded background image. uploadBGHandler sets it just before calling setPicBg,
     * which both sends it and stores it in myInfo on success.
     */
    private String mPicBg;

    /**
     * Posts mPicBg as the new profile background. The URL comes from Constants.SETPICBG filled
     * with the account and the first getSignAuth element; the second element goes to GsonRequest.
     * Nothing happens unless a user is signed in.
     */
    private void setPicBg() {
        if (MyApplication.userData != null) {
            showProgressDialog();
            String[] signAuth = MyApplication.getInstance().getSignAuth();
            UserData userData = MyApplication.getInstance().getUserInfoPreference();
            StringBuffer sb = new StringBuffer(String.format(Constants.SETPICBG,
                    userData.getAccount(), signAuth[0]));

            GsonRequest<BaseData> request = new GsonRequest<BaseData>(
                    Request.Method.POST, sb.toString(), BaseData.class, signAuth[1],
                    new Response.Listener<BaseData>() {
                        @Override
                        public void onResponse(BaseData baseData) {
                            dismissProgressDialog();
                            // Only code 1 counts as success; then the cached profile and the
                            // adapter header are updated in place, with no reload.
                            if (baseData.getCode() == 1) {
                                myInfo.setBackground(mPicBg);
                                userInfoRecyclerAdapter.setmUserInfo(myInfo);
                                userInfoRecyclerAdapter.setBg(mPicBg);
                            } else {
                                MyApplication.getInstance().showToast(baseData.getMsg());
                                // A non-1 code shows the server message and closes the whole
                                // activity.
                                finish();

                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    dismissProgressDialog();
                    showVolleyError(volleyError.getMessage());
                }
            }) {
                // The image URL is sent as the form field "image" in the POST body, not in the
                // URL.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> hashMap = new HashMap<String, String>();//创建一个HashMap对象
                    hashMap.put("image", mPicBg);//将数据放入HashMap中
                    return hashMap;//直接返回即可
                }
            };

            MyApplication.getInstance().getRequestQueue().add(request);
        }
    }

    /**
     * Fetches the signed-in user's profile. On code 1 it stores it in myInfo and calls initData.
     * Any other code only shows a toast, so the page stays empty. The progress dialog shown here
     * is dismissed on every path.
     */
    private void getUserInfo() {
        if (MyApplication.userData != null) {
            showProgressDialog();
            String[] signAuth = MyApplication.getInstance().getSignAuth();

            StringBuffer sb = new StringBuffer(String.format(Constants.GETUSERINFO,
                    MyApplication.userData.getAccount(), signAuth[0]));
            // The format string's result is used as a prefix, and the account query parameter is
            // appended directly after it.
            sb.append("account=").append(MyApplication.userData.getAccount());

            GsonRequest<GsonUserData> gsonRequest = new GsonRequest<GsonUserData>(
                    Request.Method.GET, sb.toString(), GsonUserData.class, signAuth[1],
                    new Response.Listener<GsonUserData>() {
                        @Override
                        public void onResponse(GsonUserData gsonUserData) {
                            if (gsonUserData.getCode() == 1) {

                                // Besides keeping the profile locally, three fields are copied
                                // into the global MyApplication.userData so that other screens see
                                // the fresh values.
                                myInfo = gsonUserData.getContent();
                                MyApplication.userData.setEntranceTime(myInfo.getEntranceTime());
                                MyApplication.userData.setRoles(myInfo.getRoles());
                                MyApplication.userData.setConstellation(myInfo.getConstellation());

                                initData();
                            } else {
                                MyApplication.getInstance().showToast(gsonUserData.getMsg());
                            }
                            dismissProgressDialog();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // The network-error toast appears only when Volley gives a message. The dialog
                    // is dismissed either way.
                    if (volleyError.getMessage() != null) {
                        isLoadingMore = false;
                        MyApplication.getInstance().showToast(R.string.network_error);
                    }
                    dismissProgressDialog();
                }
            });
            MyApplication.getInstance().getRequestQueue().add(gsonRequest);
        }
    }


    /**
     * Requests one page of category/dynamic items from start with size limit. When loaderMore is
     * false the page replaces the list; when true it is appended. Nothing is sent if no user is
     * signed in, and the format uses myInfo's account, so myInfo must already be loaded.
     */
    private void getDynamicOne(final boolean loaderMore) {
        if (MyApplication.userData != null) {

            String[] signAuth = MyApplication.getInstance().getSignAuth();

            StringBuffer sb = new StringBuffer(String.format(Constants.DYNAMICABOUTONE,
                    myInfo.getAccount(), signAuth[0]));
            sb.append("account=").append(MyApplication.userData.getAccount())
                    .append("&start=").append(start)
                    .append("&limit=").append(limit);

            GsonRequest<GsonDynamicListItemContent> gsonRequest = new GsonRequest<GsonDynamicListItemContent>(
                    Request.Method.GET, sb.toString(), GsonDynamicListItemContent.class, signAuth[1],
                    new Response.Listener<GsonDynamicListItemContent>() {
                        @Override
                        public void onResponse(GsonDynamicListItemContent dynamicContent) {
                            isLoadingMore = false;
                            if (dynamicContent.getCode() == 1) {

                                // An empty first page clears the list and shows the prompt to
                                // publish. An empty load-more page only hides the prompt, and
                                // start stays the same, so later scrolls ask for the same offset
                                // again.
                                if (dynamicContent.getContent().getList().size() <= 0) {
                                    if (!loaderMore) {
                                        userInfoRecyclerAdapter.clear();
                                        addDyInfoTextView.setText("您还没有发布过扎堆信息，马上发布吧!");
                                        addDyInfoTextView.setVisibility(View.VISIBLE);
                                    } else {
                                        addDyInfoTextView.setVisibility(View.GONE);
                                    }

                                } else {
                                    addDyInfoTextView.setVisibility(View.GONE);
                                    // The offset grows before the rows are added. After a first
                                    // page of 10 the next scroll asks for start=10.
                                    start = start + dynamicContent.getContent().getList().size();
                                    if (!loaderMore) {
                                        userInfoRecyclerAdapter.clear();
                                    }

                                    // Both first-page and load-more results go through addAll; the
                                    // earlier clear is what turns a first page into a replacement.
                                    dynamicList = dynamicContent.getContent().getList();
                                    userInfoRecyclerAdapter.addAll(dynamicList);
                                }

                            } else {
                                MyApplication.getInstance().showToast(dynamicContent.getMsg());
                            }
                            dismissProgressDialog();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    isLoadingMore = false;
                    if (volleyError.getMessage() != null) {
                        MyApplication.getInstance().showToast(R.string.network_error);
                    }
                    dismissProgressDialog();
                }
            });
            MyApplication.getInstance().getRequestQueue().add(gsonRequest);
        }
    }


    /**
     * Same paging flow as getDynamicOne, but against the channel endpoint. Here the response
     * content is the item list itself, and the empty-state prompt text differs.
     */
    private void getChannelOne(final boolean loaderMore) {
        if (MyApplication.userData != null) {
            String[] signAuth = MyApplication.getInstance().getSignAuth();

            StringBuffer sb = new StringBuffer(String.format(Constants.GETUSERCHANNEL,
                    myInfo.getAccount(), signAuth[0]));
            sb.append("account=").append(MyApplication.userData.getAccount())
                    .append("&start=").append(start)
                    .append("&limit=").append(limit);

            GsonRequest<GsonChannelItemListContent> gsonRequest = new GsonRequest<GsonChannelItemListContent>(
                    Request.Method.GET, sb.toString(), GsonChannelItemListContent.class, signAuth[1],
                    new Response.Listener<GsonChannelItemListContent>() {
                        @Override
                        public void onResponse(GsonChannelItemListContent channelContent) {
                            isLoadingMore = false;
                            if (channelContent.getCode() == 1) {

                                // Same empty-page rules as the dynamic list: the prompt appears
                                // only when the very first page is empty.
                                if (channelContent.getContent().size() <= 0) {
                                    if (!loaderMore) {
                                        userInfoRecyclerAdapter.clear();
                                        addDyInfoTextView.setText("您还没有发布过频道信息，马上发布吧!");
                                        addDyInfoTextView.setVisibility(View.VISIBLE);
                                    } else {
                                        addDyInfoTextView.setVisibility(View.GONE);
                                    }

                                } else {
                                    addDyInfoTextView.setVisibility(View.GONE);
                                    start = start + channelContent.getContent().size();
                                    if (!loaderMore) {
                                        userInfoRecyclerAdapter.clear();
                                    }

                                    channelList = channelContent.getContent();
                                    userInfoRecyclerAdapter.addAll(channelList);
                                }

                            } else {
                                MyApplication.getInstance().showToast(channelContent.getMsg());
                            }
                            dismissProgressDialog();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    isLoadingMore = false;
                    if (volleyError.getMessage() != null) {
                        MyApplication.getInstance().showToast(R.string.network_error);
                    }
                    dismissProgressDialog();
                }
            });
            MyApplication.getInstance().getRequestQueue().add(gsonRequest);

        }


    }

    /**
     * Handles only results that were not cancelled. Code 7 brings back an edited profile, and
     * REQUEST_IMAGE brings back picked image paths. Other codes, such as 1, 3 and 0 used elsewhere
     * here, fall through to the superclass only.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 7:
                    // The edited profile replaces myInfo, and initData rebuilds the list and
                    // reloads its first page.
                    myInfo = (UserData) data.getSerializableExtra("user");
                    initData();
                    break;
                case REQUEST_IMAGE:
                    try {
                        ArrayList<String> imgs = data.getStringArrayListExtra("data");
                        uploadCount = 0;
                        uploadTotal = imgs.size();
                        showProgressDialog();
                        // Only the picker opened from onSetBgClick adds the "type" extra, so its
                        // upload result goes to uploadBGHandler; gallery picks go to
                        // uploadImagesHandler.
                        if (data.hasExtra("type")) {

                            CommonHttp.uploadImages(imgs, 1, uploadBGHandler);
                        } else {
                            CommonHttp.uploadImages(imgs, 1, uploadImagesHandler);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        MyApplication.getInstance().showToast("上传图片太大了");
                    }
                    break;

                default:
                    break;
            }
        }
        // The superclass is called for every result, including cancelled ones.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Each message carries one uploaded image URL in msg.obj, which is registered in the gallery
     * through addGallery.
     */
    Handler uploadImagesHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            GalleryData galleryData = new GalleryData();
            galleryData.setUrl((String) msg.obj);
            addGallery(galleryData);
        }
    };

    /**
     * Receives the uploaded background URL in msg.obj and saves it with setPicBg.
     */
    Handler uploadBGHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mPicBg = (String) msg.obj;
            setPicBg();
        }
    };


    /**
     * Registers one uploaded photo URL in the profile gallery. Once the server accepts it, the id
     * it returns is stored on the GalleryData and the item is added to myInfo's gallery list.
     */
    private void addGallery(final GalleryData galleryData) {
        String[] signAuth = MyApplication.getSignAuth();
        final String photoUrl = galleryData.getUrl();

        GsonRequest<GsonBaseData> gsonRequest = new GsonRequest<GsonBaseData>(
                Request.Method.POST, String.format(Constants.GALLERYADD,
                myInfo.getAccount(), signAuth[0]), GsonBaseData.class, signAuth[1],
                new Response.Listener<GsonBaseData>() {
                    @Override
                    public void onResponse(GsonBaseData gsonBaseData) {
                        // Counted before the code check, so rejected photos still count toward
                        // finishing the batch.
                        uploadCount = uploadCount + 1;
                        // The gallery list is created lazily so that add never runs on null.
                        if (myInfo.getGalleries() == null) {
                            myInfo.setGalleries(new ArrayList<GalleryData>());
                        }
                        if (gsonBaseData.getCode() == 1) {

                            galleryData.setId(gsonBaseData.getContent());
                            galleryData.setUrl(photoUrl);


                            myInfo.getGalleries().add(galleryData);
                        } else {
                            MyApplication.getInstance().showToast("" + gsonBaseData.getMsg());
                        }
                        // The dialog and the gallery refresh wait until every image has a
                        // response. With 3 images, uploadTotal is 3 and the refresh runs on the
                        // third successful callback.
                        if (uploadCount == uploadTotal) {
                            dismissProgressDialog();
                            userInfoRecyclerAdapter.refreshGalarry(myInfo.getGalleries());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();
                showVolleyError(volleyError.getMessage());
            }
        }) {
            // The photo URL is sent as the form field "photo".
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();

                map.put("photo", photoUrl);
                return map;
            }
        };
        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }


    /**
     * Opens the multi-select picker, passing the current gallery size as nowSize and 12 as
     * maxSize, and asks for the result under REQUEST_IMAGE.
     */
    @Override
    public void onAddGallery(int size) {
        Intent intent = new Intent(this, SelectPhotoActivity.class);
        intent.putExtra("isHeadImg", false);
        intent.putExtra("isNight", true);
        intent.putExtra("isMulitSeleted", true);
        intent.putExtra("nowSize", size);
        intent.putExtra("maxSize", 12);
        startActivityForResult(intent, REQUEST_IMAGE);

    }

    @Override
    public void onDelGallery(GalleryData galleryData) {

    }

    /**
     * Public and taking a View, so it is meant to be called from a click handler. It opens the
     * publish screen with request code 3, which onActivityResult does not handle.
     */
    public void addDynic(View view) {

        Intent intent = new Intent(this, CategoryPublishActivity.class);
        startActivityForResult(intent, 3);
    }

    /**
     * Rows of type 0 open the category's full list, keyed by category id and name; other rows open
     * the single item's detail, keyed by dynamic id. Ids are passed as strings.
     */
    @Override
    public void onItemClick(DynamicListItem data, int position) {
        if (data.getType() == 0) {
            Intent intent = new Intent(this, DynamicAllListActivity.class);
            intent.putExtra("categoryId", "" + data.getCategoryId());
            intent.putExtra("categoryName", data.getName());
            startActivityForResult(intent, 1);
        } else {
            Intent intent = new Intent(this, DynamicDetailActivity.class);
            intent.putExtra("id", "" + data.getDynamicId());
            startActivityForResult(intent, 1);
        }
    }

    /**
     * deleteData and deletePosition hold the row awaiting confirmation; onDelClick sets them
     * before the dialog is shown, and handler reads them.
     */
    private DynamicListItem deleteData;

    private int deletePosition;

    /**
     * Only stores the row and asks for confirmation, with dialog wording that depends on the row
     * type. The deletion itself starts from handler.
     */
    @Override
    public void onDelClick(DynamicListItem data, int position) {
        deleteData = data;
        deletePosition = position;
        if (data.getType() == 0) {
            MyApplication.getInstance().showDialog(this, "删除确认", "您确认删除这条扎堆吗？", handler);
        } else {
            MyApplication.getInstance().showDialog(this, "删除确认", "您确认删除这条动态吗？", handler);
        }
    }

    /**
     * Called when the confirm dialog is accepted. It uses the same type-0 test as onDelClick to
     * choose between deleting a category and deleting a dynamic.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (deleteData.getType() == 0) {
                delCategory(deleteData, deletePosition);
            } else {
                delDynamic(deleteData, deletePosition);
            }
        }
    };


    /**
     * Deletes a category. On success it sets MyApplication.hasDel, clears the list and reloads the
     * dynamic list from offset 0, instead of removing a single row.
     */
    private void delCategory(final DynamicListItem data, final int position) {
        showProgressDialog();
        String[] signAuth = MyApplication.getSignAuth();
        GsonRequest<BaseData> gsonRequest = new GsonRequest<BaseData>(
                Request.Method.DELETE, String.format(Constants.CATEGORYELETE,
                MyApplication.userData.getAccount(), data.getCategoryId(), signAuth[0]), BaseData.class, signAuth[1],
                new Response.Listener<BaseData>() {
                    @Override
                    public void onResponse(BaseData baseData) {
                        dismissProgressDialog();
                        if (baseData.getCode() == 1) {
                            MyApplication.hasDel = true;
                            start = 0;
                            userInfoRecyclerAdapter.clear();
                            getDynamicOne(false);
                        } else {
                            MyApplication.getInstance().showToast(baseData.getMsg());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();
            }
        });
        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }


    /**
     * Deletes one dynamic. On success it removes the row from the adapter's data locally, without
     * reloading.
     */
    private void delDynamic(final DynamicListItem data, final int position) {
        showProgressDialog();
        String[] signAuth = MyApplication.getSignAuth();
        GsonRequest<BaseData> gsonRequest = new GsonRequest<BaseData>(
                Request.Method.DELETE, String.format(Constants.DYNAMICDELETE,
                MyApplication.userData.getAccount(), data.getDynamicId(), signAuth[0]), BaseData.class, signAuth[1],
                new Response.Listener<BaseData>() {
                    @Override
                    public void onResponse(BaseData baseData) {
                        dismissProgressDialog();
                        if (baseData.getCode() == 1) {
                            MyApplication.hasDel = true;
                            // The data index is taken as position minus one, so the click position
                            // passed in must be at least 1.
                            userInfoRecyclerAdapter.getData().remove(position - 1);
                            userInfoRecyclerAdapter.notifyItemRemoved(position - 1);
                            userInfoRecyclerAdapter.notifyDataSetChanged();
                        } else {
                            MyApplication.getInstance().showToast(baseData.getMsg());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();
            }
        });
        MyApplication.getInstance().getRequestQueue().add(gsonRequest);
    }


    /**
     * Routes a channel row by its channelId string: "1" and "2" each open their own screen, and
     * every other id goes into the row's chat group, which needs a signed-in user.
     */
    @Override
    public void onItemClick(ChannelItemData data) {
        if (data.getChannelId().equals("1")) {
            Intent intent = new Intent(this, PhotoDynamicDetailActivity.class);
            intent.putExtra("id", data.getId());
            intent.putExtra("channelId", data.getChannelId());
            startActivityForResult(intent, 1);
        } else if (data.getChannelId().equals("2")) {
            Intent intent = new Intent(this, RedBagRecyclerActivity.class);
            intent.putExtra("id", data.getId());
            intent.putExtra("channelId", data.getChannelId());
            intent.putExtra("channelItem", data);
            startActivityForResult(intent, 1);
        } else {
            // Stored before the sign-in check, because joinGroupRunnable reads it later.
            mChannelItemData = data;
            if (MyApplication.userData != null) {
                updateGroup(data);
            } else {
                MyApplication.getInstance().showLoginDialog(this, getResourcesString(R.string.app_name),
                        "您还没有登录，是否登录？", showLoginHandler);
            }
        }

    }

    /**
     * Runs when the login prompt is confirmed and opens the login screen.
     */
    Handler showLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent(MyInfoChannelActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Runs the group lookup on a new thread because it calls the chat server. The result is saved
     * locally, then control moves to the UI thread to decide between opening the chat and joining
     * first.
     */
    protected void updateGroup(final ChannelItemData data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // getGroupFromServer throws when the group cannot be fetched; the catch below
                    // turns that into the "group dissolved" toast.
                    final EMGroup returnGroup = EMGroupManager.getInstance()
                            .getGroupFromServer(data.getGroupId());

                    // 更新本地数据
                    EMGroupManager.getInstance().createOrUpdateLocalGroup(
                            returnGroup);

                    // The membership check and the chat launch run on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The owner of the channel row goes straight into the chat. Other
                            // users are checked against the group's member list first.
                            if (!MyApplication.userData.getAccount().equals(data.getUserAccount())) {
                                //不是自己创建的，先查看是否在过群组
                                boolean isMember = false;
                                for (String memId : returnGroup.getMembers()) {
                                    if (MyApplication.userData.getAccount().equals(memId)) {
                                        isMember = true;
                                        break;
                                    }
                                }
                                // Joining is a blocking call, so it runs on yet another thread
                                // rather than on the UI thread.
                                if (!isMember) {
                                    new Thread(joinGroupRunnable).start();
                                } else {
                                    //已在群中
                                    Intent intent = new Intent(MyInfoChannelActivity.this, ChatActivity.class);
                                    intent.putExtra("chatType", 2);

                                    intent.putExtra("groupId", data.getGroupId());
                                    startActivityForResult(intent, 0);
                                }
                            } else {
                                //是自己则直接进入
                                Intent intent = new Intent(MyInfoChannelActivity.this, ChatActivity.class);
                                intent.putExtra("chatType", 2);

                                intent.putExtra("groupId", data.getGroupId());
                                startActivityForResult(intent, 0);
                            }
                        }
                    });
                } catch (Exception e) {
                    // The message goes through a Handler created on the main thread, so the toast
                    // is shown there even though this catch runs on the worker thread.
                    groupNoExitHandler.sendEmptyMessage(0);
                    e.printStackTrace();
                }

            }
        }).start();
    }


    /**
     * Joins the group of mChannelItemData, sends a group text through CommonUtils, notifies the
     * app server, and then opens the group chat. These calls run in order on the calling thread,
     * and an exception stops the remaining steps.
     */
    Runnable joinGroupRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                EMGroupManager.getInstance().joinGroup(mChannelItemData.getGroupId());// 需异步处理
                CommonUtils.sendGroupText(mChannelItemData.getGroupId());//进房后，发送一段消息
                CommonHttp.joinGroupServer(mChannelItemData.getGroupId());

                Intent intent = new Intent(MyInfoChannelActivity.this, ChatActivity.class);
                intent.putExtra("chatType", 2);

                intent.putExtra("groupId", mChannelItemData.getGroupId());
                startActivityForResult(intent, 0);

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    };

    /**
     * Shown whenever updateGroup fails to fetch or save the group, whatever the cause.
     */
    Handler groupNoExitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MyApplication.getInstance().showToast("群组已被创建者解散");
        }
    };

    /**
     * Playback state shared by onPlayClick, startPlay, stopPlay and the uiHandle countdown.
     * textView is the button being updated and timeUsedInsec is the number of seconds left.
     */
    private boolean isPlaying = false;

    private MediaPlayer mPlayer = null;
    private int totalTime;
    private TextView textView;
    private String timeUsed;
    private int timeUsedInsec;

    /**
     * Toggles playback using the single isPlaying flag. totalTime and textView are replaced on
     * every click, so the countdown always updates the most recently clicked button.
     */
    @Override
    public void onPlayClick(View view, ChannelItemData data) {
        totalTime = data.getVoiceDuration();
        textView = (TextView) view;
        if (isPlaying) {
            stopPlay(textView);
        } else {
            startPlay(textView, data);
        }
    }

    /**
     * Switches the list to category/dynamic items and reloads from offset 0; the scroll listener
     * then pages this type.
     */
    @Override
    public void onCategoryClick() {
        type = TYPE_CATEGORY;
        start = 0;
        getDynamicOne(false);
    }

    /**
     * Switches back to channel items and reloads from offset 0.
     */
    @Override
    public void onChannelClick() {
        type = TYPE_CHANNEL;
        start = 0;
        getChannelOne(false);
    }

    /**
     * Shows the full duration, switches to the stop icon, and prepares and starts the voice URL
     * synchronously. If an IOException occurs the countdown is not scheduled, but isPlaying is
     * still set.
     */
    private void startPlay(final TextView tv, ChannelItemData data) {
        timeUsedInsec = totalTime;
        mPlayer = new MediaPlayer();
        tv.setText(totalTime + "″");
        tv.setBackgroundResource(R.drawable.btn_stop_second);
        try {
            mPlayer.setDataSource(data.getVoice());


            mPlayer.prepare();

            mPlayer.start();
            // Any pending tick is removed before a new one is scheduled, so only one countdown
            // chain is running.
            uiHandle.removeMessages(MSG_PLAYING);
            startPlayVoice();
        } catch (IOException e) {
            // playback errors are ignored
        }

        isPlaying = true;

    }

    /**
     * Schedules the first countdown tick one second ahead.
     */
    private void startPlayVoice() {

        uiHandle.sendEmptyMessageDelayed(MSG_PLAYING, 1000);
    }


    /**
     * Releases the player, cancels pending ticks, and puts the button back to the play icon
     * showing the full duration. It requires mPlayer to be set.
     */
    private void stopPlay(final TextView tv) {
        mPlayer.release();
        mPlayer = null;
        uiHandle.removeMessages(MSG_PLAYING);
        isPlaying = false;
        tv.setText(totalTime + "″");
        tv.setBackgroundResource(R.drawable.btn_play);

    }


    private final static int MSG_PLAYING = 2;

    /**
     * Countdown tick: while seconds remain it decrements, shows the value and schedules the next
     * tick. With totalTime 3 the label reads 3, then 2, 1 and 0 at one-second steps; the next tick
     * finds 0 and stopPlay resets it to 3.
     */
    private Handler uiHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {

                case MSG_PLAYING:
                    if (timeUsedInsec > 0) {

                        delTimeUsed();
                        updatePlayUI(textView);
                        uiHandle.sendEmptyMessageDelayed(MSG_PLAYING, 1000);
                    } else {

                        stopPlay(textView);
                    }

                    break;

                default:
                    break;

            }
        }
    };

    /**
     * Decrements the seconds left and formats the remainder within a minute into timeUsed, which
     * updatePlayUI does not read.
     */
    public void delTimeUsed() {
        timeUsedInsec = (timeUsedInsec - 1);
        timeUsed = getSec() + "″";
    }

    /**
     * Returns the seconds left modulo 60, for example 75 gives "15".
     */
    public CharSequence getSec() {
        int sec = timeUsedInsec % 60;
        return String.valueOf(sec);

    }

    /**
     * Shows the raw remaining seconds, with no wrap at 60.
     */
    private void updatePlayUI(final TextView view) {

        view.setText((timeUsedInsec) + "″");

    }

    /**
     * Opens the picker limited to one image and adds the "type" extra, which onActivityResult uses
     * to send the upload to the background handler instead of the gallery.
     */
    @Override
    public void onSetBgClick() {
        Intent intent = new Intent();
        intent.setClass(this, SelectPhotoActivity.class);
        intent.putExtra("isHeadImg", false);
        intent.putExtra("isNight", true);
        intent.putExtra("isMulitSeleted", true);
        intent.putExtra("maxSize", 1);
        intent.putExtra("nowSize", 0);
        intent.putExtra("type", "bg");
        startActivityForResult(intent, REQUEST_IMAGE);
    }
}
