/*
 * Shows one post fetched by the id in the launching intent, and lets the user like it, comment or
 * reply, share, report or delete it; the updated post goes back to the caller on close. onCreate
 * builds the views in initView, then getDynamicDetail queues an asynchronous Volley request. Only
 * when that request succeeds is mDynamicItem set and initData run to fill the header, image grid,
 * like avatars and comment list. The like, comment and delete requests change mDynamicItem and the
 * shared lists greatList and commentList in their success callbacks and then redraw. mType and the
 * reply fields carry reply state from a tapped comment to onSendTextMesage, and backControl
 * returns isGreat and isShare.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.adapter.CommentAdapter;
import com.garrovia.love.adapter.DynamicImageStringAdaper;
import com.garrovia.love.adapter.ExpressionAdapter;
import com.garrovia.love.adapter.ExpressionPagerAdapter;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.BaseData;
import com.garrovia.love.model.Comment;
import com.garrovia.love.model.DynamicListItem;
import com.garrovia.love.model.Great;
import com.garrovia.love.model.GsonBaseData;
import com.garrovia.love.model.GsonDynamicDetailContent;
import com.garrovia.love.tools.DensityUtil;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.utils.DateUtils;
import com.garrovia.love.utils.SmileUtils;
import com.garrovia.love.utils.UMShareUtil;
import com.garrovia.love.widget.CircleImageView;
import com.garrovia.love.widget.ExpandGridView;
import com.garrovia.love.widget.GreatLayout;
import com.garrovia.love.widget.GridViewInScrollView;
import com.garrovia.love.widget.MyTitleView;
import com.garrovia.love.widget.PasteEditText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicDetailActivity extends BaseActivity implements OnClickListener {
	/**
	 * Result codes for setResult: backControl sends 1 with the possibly changed item, and
	 * delDynamic sends 2 after a successful delete, so the caller can update or drop its row.
	 */
	public static final int HAS_RESULT_ITEM = 1;// 标示给list返回条目数据对象
	public static final int HAS_DEL_ITEM = 2;// 标示给list删除条目item
	public static final int HAS_SHARE_ITEM = 3;// 分享
	private CircleImageView headUrl;
	private TextView name;
	private ImageView sex;
	private TextView age;
	private TextView school;
	private TextView time;
	private TextView content;
	private GridViewInScrollView gallerylistview;
	private TextView great;
	private TextView comment;
	private TextView share;

	private LinearLayout mGreatContainer;
	private LinearLayout mGreatLayout;

	private PasteEditText mEditTextContent;
	private InputMethodManager manager;

	private ListView mCommentListView;
	private CommentAdapter commentAdapter;

	/**
	 * Post id from the "id" intent extra; it is formatted into the detail URL and also given to
	 * the share helper.
	 */
	private String mId;

	private DynamicImageStringAdaper userDynamicAdaper;
	private List<String> reslist;

	/**
	 * Filled by splitting the post's comma-separated images string; it feeds the gallery adapter
	 * and is passed as an ArrayList extra to the full-screen image viewer.
	 */
	private List<String> imageUrlList = new ArrayList<String>();
	/**
	 * Working copy rebuilt from mDynamicItem.getComments() before each adapter refill.
	 */
	private List<Comment> commentList = new ArrayList<Comment>();
	/**
	 * Working copy of the post's likes, rebuilt from mDynamicItem.getGreats() before every
	 * showGreats call.
	 */
	private List<Great> greatList = new ArrayList<Great>();
	/**
	 * Screen width minus 20dp, set in initData and 0 before then; it sets the gallery height, the
	 * like avatar size (width / 7) and the minimum height of a text-only post (width / 3).
	 */
	private int width;

	/**
	 * Null until the detail request returns code 1; click handlers that need the post check it or
	 * are attached only after it is set.
	 */
	private DynamicListItem mDynamicItem;
	/**
	 * The current user's entry in the post's greats list, kept so that unliking can remove that
	 * same entry locally.
	 */
	private Great mGreat;
	/**
	 * 0 means a comment on the post, 1 means a reply to another user's comment; tapping a comment
	 * sets 1, and every finished comment request resets it to 0.
	 */
	private int mType = 0;
	/**
	 * Account and nickname of the comment being replied to; used only when mType is 1.
	 */
	private String mReplyAccount;
	private String mReplyNickName;
	/**
	 * Whether the current user has liked the post; it chooses the op parameter and the like icon,
	 * and is returned to the caller.
	 */
	private boolean isGreat;
	/**
	 * Set once a share is reported through shareHandler, so the caller knows the share count
	 * changed.
	 */
	private boolean isShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_detail);
		// mId must be read before getDynamicDetail formats it into the URL.
		mId = getIntent().getStringExtra("id");
		initView();
		getDynamicDetail();
		// The share helper and image loader are created after the request is queued, but Volley
		// delivers its response on the main thread after onCreate returns, so both exist before
		// initData runs.
		umSUtil = new UMShareUtil(this, this, mId, shareHandler);
		myImageLoader = new MyImageLoader(R.drawable.pic_default);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private MyTitleView titleView;
	private LinearLayout emojiIconContainer;
	private ViewPager expressionViewpager;
	private ImageView iv_emoticons_normal;
	/**
	 * True while the emoji panel is open; changeEmojiMode draws the toggle icon from it.
	 */
	private boolean isEmoji;

	private void initView() {
		titleView = (MyTitleView) findViewById(R.id.titleview);
		titleView.setLeftVisibility(View.GONE);
		titleView.setTitle(getResourcesString(R.string.app_name));
		titleView.setLeftVisibility(View.VISIBLE);
		titleView.setLeftImageRes(R.drawable.icon_back);
		titleView.setOnLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				backControl();
			}
		});
		// The right title starts as the report action; initData replaces it with a delete action
		// when the post belongs to the current user.
		titleView.setRightTextVisibility(View.VISIBLE);
		titleView.setRightTitle("举报");
		titleView.setRightTitleColor(getResourcesColor(R.color.customer_pink));
		titleView.setOnRightClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reporting needs the author account and post id, which exist only after the
				// detail has loaded.
				if (mDynamicItem == null) {
					return;
				}
				Intent intent = new Intent(DynamicDetailActivity.this, SendReportRequestDialogAcitivity.class);
				intent.putExtra("reportAccount", mDynamicItem.getUserAccount());
				intent.putExtra("entity", "dynamic");
				intent.putExtra("entity_id", mDynamicItem.getId());
				startActivity(intent);
			}
		});
		// The post itself is inflated as a ListView header, so it scrolls together with the
		// comments below it.
		View header = LayoutInflater.from(this).inflate(R.layout.dynamic_detail_header, null);
		headUrl = (CircleImageView) header.findViewById(R.id.headUrl);
		name = (TextView) header.findViewById(R.id.name);
		sex = (ImageView) header.findViewById(R.id.sex);
		age = (TextView) header.findViewById(R.id.age);
		school = (TextView) header.findViewById(R.id.school);
		time = (TextView) header.findViewById(R.id.time);
		content = (TextView) header.findViewById(R.id.signature);
		gallerylistview = (GridViewInScrollView) header.findViewById(R.id.gallerylistview);
		mGreatContainer = (LinearLayout) header.findViewById(R.id.great_container);
		mGreatLayout = (LinearLayout) header.findViewById(R.id.great_layout);
		great = (TextView) header.findViewById(R.id.great);
		comment = (TextView) header.findViewById(R.id.comment);
		share = (TextView) header.findViewById(R.id.share);
		gallerylistview = (GridViewInScrollView) header.findViewById(R.id.gallerylistview);
		userDynamicAdaper = new DynamicImageStringAdaper(this, 0);
		gallerylistview.setAdapter(userDynamicAdaper);
		gallerylistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(DynamicDetailActivity.this, DragImageActivity.class);
				// imageUrlList is created as an ArrayList, so the cast holds and the list can
				// travel as a Serializable extra.
				intent.putExtra("imgList", (ArrayList<String>) imageUrlList);
				intent.putExtra("selectPosition", position);
				startActivity(intent);
			}
		});
		mCommentListView = (ListView) this.findViewById(R.id.comments);
		// Adding a header shifts every comment row down by one, which is why the item click
		// ignores position 0 and reads position - 1.
		mCommentListView.addHeaderView(header);
		commentAdapter = new CommentAdapter(DynamicDetailActivity.this);
		mCommentListView.setAdapter(commentAdapter);
		mCommentListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position != 0) {
					Comment item = (Comment) commentAdapter.getData().get(position - 1);
					// Tapping your own comment does nothing. Otherwise the input is prefilled with
					// a reply prefix and the cursor moved to its end; for nickname "Ann" the text
					// becomes "回复Ann：" with the cursor at 6.
					if (MyApplication.userData == null || !item.getUserAccount().equals(MyApplication.userData.getAccount())) {
						String comment = "回复" + item.getUserNickName() + "：";
						mEditTextContent.setText(comment);
						mEditTextContent.setSelection(comment.length());
						mReplyAccount = item.getUserAccount();
						mReplyNickName = item.getUserNickName();
						mType = 1;
					}
				}
			}
		});
		
		// 表情部分
		emojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		expressionViewpager = (ViewPager) findViewById(R.id.vPager);
		iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
		mEditTextContent = (PasteEditText) findViewById(R.id.dynamic_content);
		emojiIconContainer.setVisibility(View.GONE);
		iv_emoticons_normal.setVisibility(View.VISIBLE);
		mEditTextContent.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				emojiIconContainer.setVisibility(View.GONE);
				isEmoji = false;
				changeEmojiMode();
				return false;
			}
		});
		mEditTextContent.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				// In reply mode the delete key is consumed once only the prefix up to the
				// full-width colon is left, so the prefix cannot be backspaced away. "回复Ann："
				// leaves "" after removing the prefix, so the key is eaten; "回复Ann：hi" leaves
				// "hi", so the key passes through.
				if (keyCode == KeyEvent.KEYCODE_DEL && mType == 1) {
					String reply = mEditTextContent.getText().toString().trim();
					String hint = reply.substring(0, reply.indexOf("：")+1);
					if(reply.replace(hint, "").equals("")){
						ret = true;
					}
				}
				return ret;
			}
		});
		iv_emoticons_normal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the emoji panel; opening it also hides the soft keyboard so the two do
				// not both take the bottom of the screen.
				if (isEmoji) {
					emojiIconContainer.setVisibility(View.GONE);
					isEmoji = false;
				} else {
					emojiIconContainer.setVisibility(View.VISIBLE);
					hideSoftKeyboard();
					isEmoji = true;
				}
				changeEmojiMode();
			}
		});
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Builds names ee_1 to ee_35. Page 1 gets the first 20 and page 2 the remaining 15, and
		// getGridChildView adds a delete key to each page.
		reslist = getExpressionRes(35);
		List<View> views = new ArrayList<View>();
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
		
		initPopupWindow();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the soft keyboard as the screen is destroyed.
		hideSoftKeyboard();
	}

	/**
	 * Draws the toggle icon from isEmoji: icon_face_2 while the panel is open, icon_face_1
	 * otherwise.
	 */
	private void changeEmojiMode() {
		if (isEmoji) {
			iv_emoticons_normal.setImageResource(R.drawable.icon_face_2);
		} else {
			iv_emoticons_normal.setImageResource(R.drawable.icon_face_1);
		}
	}

	private PopupWindow oprPopupWindow;

	private void initPopupWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.show_game_share_dialog, null);
		// Full-width popup 100dp high. A background drawable is set so that touches outside the
		// popup can dismiss it.
		oprPopupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, DensityUtil.dip2px(100), false);
		oprPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		oprPopupWindow.setOutsideTouchable(true);
		oprPopupWindow.setFocusable(true);
		TextView sharePenyouquan = (TextView) view.findViewById(R.id.share_pengyouquan);
		sharePenyouquan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each share target sends the post text. The popup opens only from the share
				// counter, whose listener initData attaches after mDynamicItem is set.
				umSUtil.wxCircleShare(mDynamicItem.getContent(), "");
				oprPopupWindow.dismiss();
			}
		});
		TextView shareWechat = (TextView) view.findViewById(R.id.share_wechat);
		shareWechat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				umSUtil.wxShare(mDynamicItem.getContent(), "");
				oprPopupWindow.dismiss();
			}
		});
		TextView shareQQ = (TextView) view.findViewById(R.id.share_qq);
		shareQQ.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				umSUtil.qqShare(mDynamicItem.getContent(), "");
				oprPopupWindow.dismiss();
			}
		});
		TextView shareQzone = (TextView) view.findViewById(R.id.share_qzone);
		shareQzone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				umSUtil.qZoneShare(mDynamicItem.getContent(), "");
				oprPopupWindow.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored before the post loads. A click on the avatar id opens the author's
		// profile unless the author is the current user.
		if (mDynamicItem != null) {
			switch (v.getId()) {
			case R.id.headUrl:
				if (!mDynamicItem.getAccount().equals(MyApplication.userData.getAccount())) {
					Intent intent = new Intent(DynamicDetailActivity.this, UserInfoChannelActivity.class);
					intent.putExtra("account", mDynamicItem.getAccount());
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open share popup. Otherwise it goes through backControl so a
			// result is set, and returns true so the default back handling does not run as well.
			if (oprPopupWindow.isShowing()) {
				oprPopupWindow.dismiss();
			} else {
				backControl();
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private void backControl() {
		// The launching intent is reused as result data. A result is set only when the post
		// loaded, so a failed load leaves the caller with the default result.
		Intent intent = getIntent();
		intent.putExtra("item", mDynamicItem);
		intent.putExtra("isGreat", isGreat);
		intent.putExtra("isShare", isShare);
		if (mDynamicItem != null) {
			setResult(HAS_RESULT_ITEM, intent);
		}
		finish();
	}

	private void getDynamicDetail() {
		// The progress dialog shown here is dismissed in both callbacks. Code 1 means success; any
		// other code shows the server message and closes the screen.
		showProgressDialog();
		StringBuffer sb = new StringBuffer(String.format(
				Constants.GETONEDYNAMIC, mId));
		GsonRequest<GsonDynamicDetailContent> request = new GsonRequest<GsonDynamicDetailContent>(
				Method.GET, sb.toString(), GsonDynamicDetailContent.class, null,
				new Listener<GsonDynamicDetailContent>() {
					@Override
					public void onResponse(GsonDynamicDetailContent gsonDynamicDetailContent) {
						dismissProgressDialog();
						if (gsonDynamicDetailContent.getCode() == 1) {
							mDynamicItem = gsonDynamicDetailContent.getContent();
							initData();
						} else {
							MyApplication.getInstance().showToast(gsonDynamicDetailContent.getMsg());
							finish();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissProgressDialog();
						// A Volley error shows its own message if it has one, or a generic network
						// error; the screen stays open with an empty header.
						if (volleyError.getMessage() != null) {
							if (volleyError.getCause() != null) {
								volleyError.getCause().printStackTrace();
							}
							MyApplication.getInstance().showToast(volleyError.getMessage());
						} else {
							MyApplication.getInstance().showToast(R.string.network_error);
						}
					}
				});
		MyApplication.getInstance().getRequestQueue().add(request);
	}

	private MyImageLoader myImageLoader;

	/**
	 * Called only from the detail response, after mDynamicItem is set. It fills every header view
	 * from the post and attaches the listeners that need the loaded post.
	 */
	private void initData() {
		if (mDynamicItem == null) {
			finish();
		} else {
			width = DensityUtil.decodeDisplayMetrics(this)[0] - DensityUtil.dip2px(20);
			// The post's author gets a delete action behind a confirmation dialog. On confirm, the
			// dialog messages handler, which calls delDynamic.
			if (MyApplication.userData != null) {
				if (mDynamicItem.getUserAccount().equals(MyApplication.userData.getAccount())) {
					titleView.setRightTextVisibility(View.VISIBLE);
					titleView.setRightTitleColor(getResourcesColor(R.color.customer_pink));
					titleView.setRightTitle("删除");
					titleView.setOnRightClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MyApplication.getInstance().showDialog(DynamicDetailActivity.this, "删除确认", "您确认删除这条动态吗？", handler);
						}
					});
				} else {
					titleView.setRightTextVisibility(View.GONE);
				}
			} else {
				titleView.setRightTextVisibility(View.GONE);
			}
			// The right title is made visible again in every case, so for other users it still
			// offers the report action set up in initView.
			titleView.setRightTextVisibility(View.VISIBLE);
			myImageLoader.displayImageThump(mDynamicItem.getPhoto(), headUrl);
			headUrl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on your own avatar does nothing; any other avatar opens that user's
					// profile.
					if ((MyApplication.userData != null) && mDynamicItem.getUserAccount().equals(
							MyApplication.userData.getAccount())) {

					} else {
						Intent intent = new Intent(DynamicDetailActivity.this, UserInfoChannelActivity.class);
						intent.putExtra("account", mDynamicItem.getUserAccount());
						startActivity(intent);
					}
				}
			});
			name.setTag(mDynamicItem.getId());
			name.setText(mDynamicItem.getNickName());
			// Sex value 2 shows the female icon; every other value shows the male icon.
			if (mDynamicItem.getSex() == 2) {
				sex.setImageResource(R.drawable.icon_female_s);
			} else {
				sex.setImageResource(R.drawable.icon_male_s);
			}
			age.setText((mDynamicItem.getAge() + "岁"));
			school.setText(mDynamicItem.getSchool());
			Spannable span = SmileUtils.getSmiledText(this, mDynamicItem.getContent());
			// 设置内容
			content.setText(span, TextView.BufferType.SPANNABLE);
			// The create time is parsed with the pattern "yyyy-MM-dd HH:mm" and then formatted for
			// display by DateUtils.
			time.setText(DateUtils.getTimeFormatText(DateUtils
					.StringToDate(mDynamicItem.getCreateTime(), "yyyy-MM-dd HH:mm")));
			great.setText("" + mDynamicItem.getGreatNum());
			great.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Liking needs a logged-in user; otherwise a login dialog appears, and its
					// handler opens LoginActivity.
					if (MyApplication.userData != null) {
						dynamicGreat(mDynamicItem);
					} else {
						MyApplication.getInstance().showLoginDialog(DynamicDetailActivity.this, getResourcesString(R.string.app_name),
								"您还没有登录，是否登录？", showLoginHandler);
					}
				}
			});
			// A post without images is drawn as a full-width colored card with white, centered
			// text and a minimum height of a third of width. The color comes from the post's
			// background string through Color.parseColor, or else from randromColorLocal.
			if ((mDynamicItem.getImages() == null) || mDynamicItem.getImages().equals("")) {
				LayoutParams largeImageParm = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				content.setLayoutParams(largeImageParm);
				content.setPadding(10, 10, 10, 10);
				content.setTextColor(getResourcesColor(R.color.white));
				if ((mDynamicItem.getBackground() != null) && !mDynamicItem.getBackground().equals("")) {
					content.setBackgroundColor(Color.parseColor(mDynamicItem.getBackground()));
				} else {
					content.setBackgroundColor(MyApplication.getInstance().randromColorLocal());
				}
				content.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				content.setMinHeight(width / 3);
			} else {
				// Posts with images get left-aligned text and no minimum height, undoing the card
				// layout.
				content.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				content.setMinHeight(0);
			}
			comment.setText("" + mDynamicItem.getCommentNum());
			share.setText("" + mDynamicItem.getShareNum());
			share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The share popup is anchored at the bottom of the window.
					oprPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				}
			});
			// 图片操作
			imageUrlList.clear();
			// A null or empty images string hides the grid. Otherwise the string is split on
			// commas, so "a.jpg,b.jpg" gives two URLs.
			if ((mDynamicItem.getImages() != null) && !mDynamicItem.getImages().isEmpty()) {
				if (mDynamicItem.getImages().isEmpty() && mDynamicItem.getImages().equals("")) {
					gallerylistview.setVisibility(View.GONE);
				} else {
					gallerylistview.setVisibility(View.VISIBLE);
					String[] arr = mDynamicItem.getImages().split(",");
					for (String str : arr) {
						imageUrlList.add(str);
					}
				}
			} else {
				gallerylistview.setVisibility(View.GONE);
			}
			// Called in both cases, so the adapter is always reset to the current URL list, even
			// an empty one.
			showPicGalarry(imageUrlList);
			greatList.clear();
			greatList.addAll(mDynamicItem.getGreats());
			showGreats((ArrayList<Great>) greatList);
			commentList.clear();
			// With no comments, commentList holds a single null entry and the adapter is not
			// refilled.
			if ((mDynamicItem.getComments() == null) || (mDynamicItem.getComments().size() == 0)) {
				commentList.add(null);
				mCommentListView.setVisibility(View.VISIBLE);
			} else {
				// With comments, the adapter data is cleared and refilled from the post's comment
				// list.
				mCommentListView.setVisibility(View.VISIBLE);
				commentList.addAll(mDynamicItem.getComments());
				commentAdapter.getData().clear();
				commentAdapter.addAll(commentList);
			}
			// Scans the likes for the current user's account, remembering that entry in mGreat and
			// setting isGreat; changeGreatState redraws the icon from the result.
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
	}

	private void changeGreatState() {
		Drawable leftDrawable;
		if (isGreat) {
			leftDrawable = getResourcesDrawable(R.drawable.icon_zan);
		} else {
			leftDrawable = getResourcesDrawable(R.drawable.icon_zan_1);
		}
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// natural size first.
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
		great.setCompoundDrawables(leftDrawable, null, null, null);
	}

	private void showPicGalarry(List<String> list) {
		// The grid height equals width, giving a square area. A single image gets one column and
		// more images get three.
		LayoutParams largeImageParm = new LayoutParams(LayoutParams.MATCH_PARENT, width);
		gallerylistview.setLayoutParams(largeImageParm);
		if (list.size() == 1) {
			gallerylistview.setNumColumns(1);
		} else {
			gallerylistview.setNumColumns(3);
		}
		userDynamicAdaper.getData().clear();
		userDynamicAdaper.addAll(list);
	}

	private void showGreats(final ArrayList<Great> list) {
		// Old avatars are removed first, so the repeated calls after each like toggle do not stack
		// duplicates.
		mGreatLayout.removeAllViews();
		if ((list != null) && (list.size() != 0)) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width / 7, width / 7);
			params.leftMargin = 10;
			// The loop runs i up to list.size() inclusive. With fewer than 6 likes every like gets
			// an avatar and the extra step adds nothing. With 8 likes, indices 0 to 5 become
			// avatars, index 6 adds nothing, and at index 7 a "more" icon that opens GreatActivity
			// with the full list is added before returning. With exactly 6 likes the loop ends at
			// 6 and no icon is added.
			for (int i = 0; i <= list.size(); i++) {
				if (list.size() < 6) {
					if (i != list.size()) {
						Great data = list.get(i);
						GreatLayout layout = new GreatLayout(this);
						layout.setPadding(10, 0, 0, 0);
						layout.setPhoto(data);
						mGreatLayout.addView(layout, params);
					}
				} else {
					if (i < 6) {
						Great data = list.get(i);
						GreatLayout layout = new GreatLayout(this);
						layout.setPadding(10, 0, 0, 0);
						layout.setPhoto(data);
						mGreatLayout.addView(layout, params);
					} else if (i == 7) {
						GreatLayout layout = new GreatLayout(this);
						layout.setPadding(10, 0, 0, 0);
						layout.setIcon();
						layout.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(DynamicDetailActivity.this, GreatActivity.class);
								intent.putExtra("greats", list);
								startActivity(intent);
							}
						});
						mGreatLayout.addView(layout, params);
						return;
					}
				}
			}
		}
	}

	/**
	 * One endpoint both likes and unlikes. getParams sends op "0" when isGreat is already true and
	 * "1" otherwise; isGreat changes only in the success callback, so op matches the state when
	 * the request was sent.
	 */
	private void dynamicGreat(final DynamicListItem item) {
		showProgressDialog();
		// The two parts from getSignAuth are used as given: the first is formatted into the URL
		// and the second is passed to GsonRequest.
		String[] signAuth = MyApplication.getSignAuth();
		GsonRequest<BaseData> gsonRequest = new GsonRequest<BaseData>(Method.POST, String.format(
				Constants.DYNAMICGREAT, item.getId(),
				signAuth[0]), BaseData.class, signAuth[1], new Listener<BaseData>() {
			@Override
			public void onResponse(BaseData baseData) {
				dismissProgressDialog();
				if (baseData.getCode() == 1) {
					// On success the local state is flipped instead of refetched. Unliking lowers
					// the count, clears greatTime and removes mGreat; liking raises the count,
					// sets the "isgreat" marker and adds a new Great built from the current user's
					// profile.
					if (isGreat) {
						item.setGreatNum(item.getGreatNum() - 1);
						item.setGreatTime(null);
						mDynamicItem.getGreats().remove(mGreat);
						mGreat = null;
						isGreat = false;
					} else {
						item.setGreatNum(item.getGreatNum() + 1);
						item.setGreatTime("isgreat");
						Great great = new Great();
						great.setPhoto(MyApplication.userData.getPhoto());
						great.setNickName(MyApplication.userData.getNickName());
						great.setUserAccount(MyApplication.userData.getAccount());
						mDynamicItem.getGreats().add(great);
						mGreat = great;
						isGreat = true;
					}
					// Qualified so that it names the like counter TextView field, not a Great
					// variable called great.
					DynamicDetailActivity.this.great.setText("" + item.getGreatNum());
					changeGreatState();
					greatList.clear();
					greatList.addAll(mDynamicItem.getGreats());
					showGreats((ArrayList<Great>) greatList);
				} else {
					MyApplication.getInstance().showToast(baseData.getMsg());
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// A failed like request only closes the dialog; the count, icon and avatars stay
				// unchanged.
				dismissProgressDialog();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("account", MyApplication.userData.getAccount());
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
	 * Posts one comment or reply and, on success, shows it locally without refetching the post.
	 */
	private void dynamicComment(final Comment item) {
		showProgressDialog();
		String[] signAuth = MyApplication.getSignAuth();
		GsonRequest<GsonBaseData> gsonRequest = new GsonRequest<GsonBaseData>(
				Method.POST,
				String.format(
						Constants.DYNAMICCOMMENT,
						mDynamicItem.getId(), signAuth[0]), GsonBaseData.class, signAuth[1],
				new Listener<GsonBaseData>() {
					@Override
					public void onResponse(GsonBaseData baseData) {
						dismissProgressDialog();
						if (baseData.getCode() == 1) {
							// The server returns the new comment's id in content. The comment is
							// added to the post's list, which is created if null, then the adapter
							// and counter are refreshed.
							item.setId(baseData.getContent());
							commentList.clear();
							if (mDynamicItem.getComments() == null) {
								mDynamicItem.setComments(new ArrayList<Comment>());
							}
							mDynamicItem.getComments().add(item);
							commentList.addAll(mDynamicItem.getComments());
							commentAdapter.getData().clear();
							commentAdapter.addAll(commentList);
							mDynamicItem.setCommentNum(mDynamicItem.getCommentNum() + 1);
							comment.setText("" + mDynamicItem.getCommentNum());
						} else {
							MyApplication.getInstance().showToast(baseData.getMsg());
						}
						// The input is cleared and the mode reset to a plain comment after any
						// response, and the error listener does the same.
						mEditTextContent.setText("");
						mType = 0;
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissProgressDialog();
						mEditTextContent.setText("");
						mType = 0;
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("account", MyApplication.userData.getAccount());
				map.put("replyAccount", item.getReplyAccount());
				// For replies the text up to and including the first full-width colon is stripped
				// before sending, so "回复Ann：hi" sends "hi" while the local copy keeps the full
				// text. For plain comments the prefix is computed but unused.
				String hint = item.getContent().substring(0, item.getContent().indexOf("：")+1);
				map.put("content", item.getType() == 1 ? item.getContent().replace(hint, "") : item.getContent());
				map.put("type", "" + item.getType());
				return map;
			}
		};
		MyApplication.getInstance().getRequestQueue().add(gsonRequest);
	}

	private void delDynamic() {
		showProgressDialog();
		String[] signAuth = MyApplication.getSignAuth();
		// DELETE request whose URL carries the current account, the post id and the signature
		// part.
		GsonRequest<BaseData> gsonRequest = new GsonRequest<BaseData>(Method.DELETE, String.format(
				Constants.DYNAMICDELETE,
				MyApplication.userData.getAccount(), mDynamicItem.getId(), signAuth[0]),
				BaseData.class, signAuth[1], new Listener<BaseData>() {
					@Override
					public void onResponse(BaseData baseData) {
						dismissProgressDialog();
						// On success the deleted item goes back with HAS_DEL_ITEM so the caller
						// can drop it, and the screen closes; a failure only shows the server
						// message.
						if (baseData.getCode() == 1) {
							Intent intent = getIntent();
							intent.putExtra("item", mDynamicItem);
							setResult(HAS_DEL_ITEM, intent);
							finish();
						} else {
							MyApplication.getInstance().showToast(baseData.getMsg());
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissProgressDialog();
					}
				});
		MyApplication.getInstance().getRequestQueue().add(gsonRequest);
	}

	/**
	 * 发送消息按钮点击事件
	 * 
	 * @param view
	 */
	public void onSendTextMesage(View view) {
		// Needs a logged-in user and a loaded post; without a login a login dialog appears
		// instead.
		if (MyApplication.userData != null) {
			if (mDynamicItem == null) {
				return;
			}
			String reply = mEditTextContent.getText().toString().trim();
			if (!(mEditTextContent.getText().toString().trim().equals(null)) && !(mEditTextContent.getText().toString().trim().equals(""))) {
				// In reply mode, text that is only the prefix is rejected. "回复Ann：" leaves "" and
				// shows the empty-content toast; "回复Ann：hi" goes on to be sent.
				if(mType==1 && reply.replace(reply.substring(0, reply.indexOf("：")+1), "").equals("")){
					MyApplication.getInstance().showToast("回复内容不能为空");
				}else{
					// The comment is filled from the current user's profile so it can be displayed
					// locally right after the server accepts it.
					Comment comment = new Comment();
					comment.setUserAccount(MyApplication.userData.getAccount());
					comment.setUserNickName(MyApplication.userData.getNickName());
					comment.setUserAge(MyApplication.userData.getAge());
					comment.setUserCity(MyApplication.userData.getOrignalCity());
					comment.setUserPhoto(MyApplication.userData.getPhoto());
					comment.setUserSchool(MyApplication.userData.getSchool());
					comment.setUserSex(MyApplication.userData.getSex());
					comment.setContent(mEditTextContent.getText().toString().trim());
					comment.setType(mType);
					comment.setCreateTime(DateUtils.date2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
					// A plain comment targets the post's author; a reply targets the account and
					// nickname saved when the comment was tapped.
					if (mType == 0) {
						comment.setReplyAccount(mDynamicItem.getUserAccount());
						comment.setReplyNickName(mDynamicItem.getNickName());
					} else {
						comment.setReplyAccount(mReplyAccount);
						comment.setReplyNickName(mReplyNickName);
					}
					dynamicComment(comment);
				}
			} else {
				MyApplication.getInstance().showToast("回复内容不能为空");
			}
		} else {
			MyApplication.getInstance().showLoginDialog(this, getResourcesString(R.string.app_name), "您还没有登录，是否登录？", showLoginHandler);
		}
	}

	// ================调用handler===============
	// 显示登录界面
	Handler showLoginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages from the login dialog open the login screen.
			Intent intent = new Intent(DynamicDetailActivity.this, LoginActivity.class);
			startActivity(intent);
		}
	};
	// 分享
	Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages sent to this handler count as a completed share: the count is raised and
			// isShare is set for the result.
			mDynamicItem.setShareNum(mDynamicItem.getShareNum() + 1);
			share.setText("" + mDynamicItem.getShareNum());
			isShare = true;
		}
	};
	// ===================分享相关===========================
	private UMShareUtil umSUtil = null;

	// ===================删除动态===========================
	// 删除确认后的回调
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 删除动态
			delDynamic();
		}
	};

	/**
	 * 获取表情的gridview的子view
	 * 
	 * @param i
	 * @return
	 */
	private View getGridChildView(int i) {
		// Builds one emoji page: page 1 holds reslist entries 0 to 19, page 2 holds entries 20 to
		// the end, and each ends with a delete key.
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i == 1) {
			List<String> list1 = reslist.subList(0, 20);
			list.addAll(list1);
		} else if (i == 2) {
			list.addAll(reslist.subList(20, reslist.size()));
		}

		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class<?> clz = Class.forName("com.garrovia.love.utils.SmileUtils");
						Field field = clz.getField(filename);
						mEditTextContent.append(SmileUtils.getSmiledText(DynamicDetailActivity.this,
								(String) field.get(null)));
					} else { // 删除文字或者表情
						// The delete key acts on the text before the cursor. If the span from the
						// last "[" up to the cursor is a SmileUtils key, the whole emoji token is
						// removed; otherwise one character is removed. Nothing happens when the
						// cursor is at 0 or the text is empty.
						if (!TextUtils.isEmpty(mEditTextContent.getText())) {

							int selectionStart = mEditTextContent.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String body = mEditTextContent.getText().toString()
										.substring(0, selectionStart);
								int tempPos = body.lastIndexOf("[");// 获取最后一个表情的位置
								if (tempPos != -1) {
									CharSequence cs = body.substring(tempPos, selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										mEditTextContent.getEditableText().delete(tempPos, selectionStart);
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

	// 生成表情资源名 ee_1 ... ee_getSum
	public List<String> getExpressionRes(int getSum) {
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= getSum; x++) {
			String filename = "ee_" + x;

			reslist.add(filename);

		}
		return reslist;

	}
}
