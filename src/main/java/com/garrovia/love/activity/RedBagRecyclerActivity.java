/*
 * Shows one channel item that carries a red packet and lets the user switch a single list between
 * red-packet claims and comments, grab the packet, and post comments or replies. onResume calls
 * getDynamicDetail; when that succeeds it stores mDynamicItem and calls initData, which builds the
 * RecyclerView adapter around the item and fills it according to type. The adapter's tab callbacks
 * set type and refill the list from mDynamicItem without a new request. Sending goes from
 * onSendTextMesage, which builds a Comment from the logged-in user and the mType or reply fields,
 * to dynamicComment, which posts it and puts it first in the item's comment list. An emoji panel
 * of two grid pages appends smiley text to the input box or deletes from it.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.adapter.ExpressionAdapter;
import com.garrovia.love.adapter.ExpressionPagerAdapter;
import com.garrovia.love.adapter.RedBagRecyclerAdapter;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.ChannelItemData;
import com.garrovia.love.model.Comment;
import com.garrovia.love.model.DynamicListItem;
import com.garrovia.love.model.GsonBaseData;
import com.garrovia.love.model.GsonChannelItemContent;
import com.garrovia.love.model.RedPackageData;
import com.garrovia.love.model.RedPackageDisPatch;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.utils.DateUtils;
import com.garrovia.love.utils.SmileUtils;
import com.garrovia.love.widget.ExpandGridView;
import com.garrovia.love.widget.MyTitleView;
import com.garrovia.love.widget.PasteEditText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapter's tab buttons reach this class through OnOperateClickLitener, as onCommentTabClick
 * and onRushTabClick.
 */
public class RedBagRecyclerActivity extends BaseActivity implements
		RedBagRecyclerAdapter.OnOperateClickLitener {

	public static final String TAG = "UserInfoActivity";

	/**
	 * Values of mType, which is also sent as the comment "type" parameter. TYPE_PEOPLE comments on
	 * the item's author, and TYPE_COMMENT replies to the commenter stored in mReplyAccount.
	 */
	private static final int TYPE_PEOPLE = 0;
	private static final int TYPE_COMMENT = 1;

	private MyTitleView titleView;

	private LinearLayout emojiIconContainer;
	private ViewPager expressionViewpager;

	private ImageView iv_emoticons_normal;
	/**
	 * True while the emoji panel is shown. changeEmojiMode picks the face icon from it, so every
	 * place that flips it also calls changeEmojiMode.
	 */
	private boolean isEmoji;

	private PasteEditText mEditTextContent;
	/**
	 * 动态
     * */
	private ChannelItemData mDynamicItem;
	/**
	 * 动态id
     */
	private String mId;
	/**
	 * 频道id
     */
	private String mChannelId;
	/**
	 * 评论区回复人的信息
	 */
	private String mReplyAccount;
	/**
	 * Set only when another user's comment row is tapped. Read only when mType is TYPE_COMMENT.
	 */
	private String mReplyNickName;
	/**
	 * 当前输入模式
     */
	private int mType = TYPE_PEOPLE;

	private MyImageLoader myImageLoader;
	/**
	 * 显示数据
     */
	private RecyclerView recyclerView;
	private RedBagRecyclerAdapter redBagAdapter;
	private ArrayList<DynamicListItem> dynamicList = new ArrayList<DynamicListItem>();

	private InputMethodManager manager;
	/**
	 * Emoji names ee_1 to ee_35 from getExpressionRes. getGridChildView splits them over two pages
	 * by index.
	 */
	private List<String> reslist;
	private List<ChannelItemData> channelList = new ArrayList<ChannelItemData>();
	
	//显示红包领取，评论
	private int type = 0;

	/**
	 * Passed to the login dialog. Any message it handles opens LoginActivity, whatever its what or
	 * arguments.
	 */
	Handler showLoginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(RedBagRecyclerActivity.this, LoginActivity.class);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redbag_recycler);
		myImageLoader = new MyImageLoader(R.drawable.pic_default);
		// Item and channel ids used to build the detail and comment request URLs.
		mId = getIntent().getStringExtra("id");
		mChannelId = getIntent().getStringExtra("channelId");
		initView();
		myImageLoader = new MyImageLoader(R.drawable.pic_default);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The detail is fetched again on every resume, including the return from
		// OpenRedBagActivity or LoginActivity. Each success calls initData, which replaces the
		// adapter.
		getDynamicDetail();
	}

	/**
	 * Sets up the title bar, the input box and the emoji pages. The list is not touched here
	 * because it needs mDynamicItem, which comes only from the detail request.
	 */
	private void initView() {
		// 标题栏
		titleView = (MyTitleView) findViewById(R.id.titleview);
		titleView.setLeftVisibility(View.GONE);
		titleView.setTitle("详情页");
		titleView.setLeftVisibility(View.VISIBLE);
		titleView.setLeftImageRes(R.drawable.icon_back);
		titleView.setOnLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backControl();
			}
		});
		titleView.setRightTextVisibility(View.VISIBLE);
		titleView.setRightTitle("举报");
		titleView.setRightTitleColor(getResourcesColor(R.color.color_99));
		titleView.setOnRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Report taps do nothing until the detail has loaded.
				if (mDynamicItem == null) {
					return;
				}
				Intent intent = new Intent(RedBagRecyclerActivity.this, SendReportRequestDialogAcitivity.class);
				intent.putExtra("reportAccount", mDynamicItem.getUserAccount());
				intent.putExtra("entity", "dynamic");	//举报的是动态
				intent.putExtra("entity_id", mDynamicItem.getId());	// 动态id
				startActivity(intent);
			}
		});

		emojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		expressionViewpager = (ViewPager) findViewById(R.id.vPager);

		// 表情按钮
		iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
		mEditTextContent = (PasteEditText) findViewById(R.id.dynamic_content);

		emojiIconContainer.setVisibility(View.GONE);
		iv_emoticons_normal.setVisibility(View.VISIBLE);

		// Touching the input closes the emoji panel. Returning false lets the EditText still
		// handle the touch, so it takes focus and its keyboard.
		mEditTextContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				emojiIconContainer.setVisibility(View.GONE);
				isEmoji = false;
				changeEmojiMode();
				return false;
			}
		});

		// Returning true consumes the delete key. This happens when the box is empty or holds only
		// a "回复X：" prefix, so that prefix cannot be erased key by key.
		mEditTextContent.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					String reply = mEditTextContent.getText().toString().trim();
					// Keep only the text after the first full-width colon of a "回复X：" prefix. For
					// example "回复Tom：hi" gives replyPrefix "回复Tom：" and content "hi". With no colon,
					// indexOf gives -1, so replyPrefix is empty and content is the whole text.
					String replyPrefix = reply.substring(0, reply.indexOf("：") + 1);
					String content = reply.replace(replyPrefix, "");
					if (content.equals("")) {
						ret = true;
					}
				}
				return ret;
			}
		});

		// Toggles the emoji panel. Opening it also hides the soft keyboard so the two do not
		// overlap.
		iv_emoticons_normal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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

		manager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Page one gets names 0 to 19 of these 35 and page two the remaining 15. Each page also
		// gets a delete cell.
		reslist = getExpressionRes(35);

		List<View> views = new ArrayList<View>();

		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);

		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
	}

	private void changeEmojiMode() {
		if (isEmoji) {
			iv_emoticons_normal.setImageResource(R.drawable.icon_face_2);
		} else {
			iv_emoticons_normal.setImageResource(R.drawable.icon_face_1);
		}
	}

	/**
	 * Called after each successful detail load and after each successful grab. Setting type to 0
	 * means the list always restarts on the red-packet tab, with a new adapter built around the
	 * current mDynamicItem.
	 */
	private void initData() {
		type = 0;
		recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		redBagAdapter = new RedBagRecyclerAdapter<>(this, mDynamicItem);
		redBagAdapter
				.setOnItemClickLitener(new RedBagRecyclerAdapter.OnItemClickLitener() {
					@Override
					public void onItemClick(RedPackageDisPatch data) {
						// Tapping a claim row opens that user's profile unless it is the logged-in
						// user. A logged-out user always gets the profile.
						if (MyApplication.userData == null
								|| !TextUtils.equals(data.getUserAccount(), MyApplication.userData.getAccount())) {
							Intent intent = new Intent(RedBagRecyclerActivity.this, UserInfoChannelActivity.class);
							intent.putExtra("account", data.getUserAccount());
							startActivity(intent);
						}
					}

					@Override
					public void onItemClick(Comment item) {
						// Tapping someone else's comment, or any comment when logged out, prefills
						// "回复nick：" with the cursor at the end and switches to reply mode. For
						// example, nickname Tom gives "回复Tom：" and selection 5.
						if (MyApplication.userData == null
								|| !item.getUserAccount().equals(
								MyApplication.userData.getAccount())) {
							String comment = "回复" + item.getUserNickName()
									+ "：";
							mEditTextContent.setText(comment);
							mEditTextContent.setSelection(comment.length());

							mReplyAccount = item.getUserAccount();
							mReplyNickName = item.getUserNickName();
							mType = TYPE_COMMENT;
						}
					}

					@Override
					public void onRedBagClick(ChannelItemData data) {
						// 抢红包
						if (MyApplication.userData != null) {
							// The packet comes from mDynamicItem, not from the data argument.
							RedPackageData redPackageData = mDynamicItem.getRedPackage();
							rushRedBag(redPackageData);
						} else {
							MyApplication
									.getInstance()
									.showLoginDialog(
											RedBagRecyclerActivity.this,
											getResourcesString(R.string.app_name),
											"您还没有登录，是否登录？", showLoginHandler);
						}
					}
				});

		recyclerView.setAdapter(redBagAdapter);
		redBagAdapter.setOnOperateClickLitener(this);

		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				//最后一个可见的item的位置
				int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
				//所有的条目数
				int allItemCounts = recyclerView.getLayoutManager().getItemCount();
				super.onScrolled(recyclerView, dx, dy);
			}
		});

		if (type == 0) {
			initRedBagRush();
		} else {
			initComment();
		}
	}

	/**
	 * Replaces the adapter contents with the packet's claim list. A null or empty list leaves the
	 * list empty, and it is still redrawn.
	 */
	private void initRedBagRush() {
		List<RedPackageDisPatch> redPackageDisPatches = mDynamicItem.getRedPackage().getRedPackageDispatches();
		redBagAdapter.getData().clear();
		if (redPackageDisPatches != null && redPackageDisPatches.size() != 0) {
			redBagAdapter.addAll(redPackageDisPatches);
		}
		redBagAdapter.notifyDataSetChanged();
	}

	/**
	 * Same as initRedBagRush, but with the item's comments.
	 */
	private void initComment() {
		redBagAdapter.getData().clear();
		if (mDynamicItem.getComments() != null && mDynamicItem.getComments().size() != 0) {
			redBagAdapter.addAll(mDynamicItem.getComments());
		}
		redBagAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCommentTabClick() {
		//评论
		type = 1;
		initComment();
	}

	@Override
	public void onRushTabClick() {
		//红包
		type = 0;
		initRedBagRush();
	}

	/**
	 * auth[0] is formatted into the URL with the packet id, and auth[1] is the fourth GsonRequest
	 * argument. On code 1 it opens OpenRedBagActivity with the item and the returned content as
	 * "amount", then rebuilds the list from the mDynamicItem it already holds. Fresh data arrives
	 * only with the next onResume fetch.
	 */
	private void rushRedBag(RedPackageData redPackageData) {
		String[] auth = MyApplication.getSignAuth();

		StringBuffer sb = new StringBuffer(String.format(Constants.RUSHREDBAG,
				redPackageData.getId(), auth[0]));

		GsonRequest<GsonBaseData> gsonRequest = new GsonRequest<GsonBaseData>(
				Request.Method.POST, sb.toString(), GsonBaseData.class,
				auth[1], new Response.Listener<GsonBaseData>() {
			@Override
			public void onResponse(GsonBaseData baseData) {
				dismissProgressDialog();
				if (baseData.getCode() == 1) {
					Intent intent = new Intent(RedBagRecyclerActivity.this, OpenRedBagActivity.class);
					intent.putExtra("channelItem", mDynamicItem);
					intent.putExtra("amount", baseData.getContent());
					startActivityForResult(intent, 1);
					initData();
				} else {
					MyApplication.getInstance().showToast(baseData.getMsg());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dismissProgressDialog();
				showVolleyError(volleyError.getMessage());
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Reads userData when the request is sent. This path starts only after
				// onRedBagClick found a logged-in user.
				params.put("account", MyApplication.userData.getAccount());
				return params;
			}
		};
		MyApplication.getInstance().getRequestQueue().add(gsonRequest);
	}

	/**
	 * Back goes through backControl so the caller gets the item back. Other keys keep their
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backControl();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Returns result code 1 with the current item under "item", added to the intent that started
	 * this screen. The item is null if the detail never loaded.
	 */
	private void backControl() {
		Intent intent = getIntent();
		intent.putExtra("item", mDynamicItem);
		this.setResult(1, intent);
		finish();
	}

	/**
	 * 获取动态详细内容
	 */
	private void getDynamicDetail() {
		// GET with the channel and item ids and no auth value. Code 1 stores the item and rebuilds
		// the list. Any other code shows the server message and closes the screen. A network error
		// shows a message and leaves the screen open.
		showProgressDialog();

		StringBuffer sb = new StringBuffer(String.format(
				Constants.GETONECHANNELDETAIL, mChannelId, mId));

		GsonRequest<GsonChannelItemContent> gsonRequest = new GsonRequest<GsonChannelItemContent>(
				Request.Method.GET, sb.toString(),
				GsonChannelItemContent.class, null,
				new Response.Listener<GsonChannelItemContent>() {
					@Override
					public void onResponse(
							GsonChannelItemContent gsonDynamicDetailContent) {
						dismissProgressDialog();
						if (gsonDynamicDetailContent.getCode() == 1) {
							mDynamicItem = gsonDynamicDetailContent
									.getContent();
							initData();
						} else {
							MyApplication.getInstance().showToast(
									gsonDynamicDetailContent.getMsg());
							finish();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgressDialog();
						// Prefers Volley's own message and falls back to the generic network_error
						// string when it has none.
						if (error.getMessage() != null) {
							if (error.getCause() != null) {
								error.getCause().printStackTrace();
							}
							MyApplication.getInstance().showToast(
									error.getMessage());
						} else {
							MyApplication.getInstance().showToast(
									R.string.network_error);
						}
					}
				});
		MyApplication.getInstance().getRequestQueue().add(gsonRequest);
	}

	/**
	 * 发送文本消息
	 * 
	 * @param view
	 */
	public void onSendTextMesage(View view) {
		// Sending is ignored until the detail has loaded, because the comment needs the item's
		// author.
		if (mDynamicItem == null) {
			return;
		}
		// Logged-out users get the login dialog instead of a post.
		if (MyApplication.userData != null) {
			String reply =  mEditTextContent.getText().toString().trim();
			String replyPrefix = reply.substring(0, reply.indexOf("：") + 1);
			String content = reply.replace(replyPrefix, "");
			if (mEditTextContent.getText().toString().trim() != null
					&& ! mEditTextContent.getText().toString().trim().equals("")) {
				// Reply mode also rejects a box that holds only the prefix. "回复Tom：" gives empty
				// content and the toast, while "回复Tom：hi" passes.
				if (mType == TYPE_COMMENT && content.equals("")) {
					MyApplication.getInstance().showToast("回复内容不能为空");
				} else {
					Comment comment = new Comment();
					comment.setUserAccount(MyApplication.userData.getAccount());
					comment.setUserNickName(MyApplication.userData
							.getNickName());
					comment.setUserAge(MyApplication.userData.getAge());
					comment.setUserCity(MyApplication.userData
							.getOrignalCity());
					comment.setUserPhoto(MyApplication.userData.getPhoto());
					comment.setUserSchool(MyApplication.userData.getSchool());
					comment.setUserSex(MyApplication.userData.getSex());
					// The mode decides whom the server treats as the addressee, and it is sent as
					// the "type" parameter.
					comment.setType(mType);
						
					// The creation time is the device clock, formatted locally for the list row.
					comment.setCreateTime(DateUtils.date2String(new Date(),
							"yyyy-MM-dd HH:mm:ss"));

					// In reply mode everything up to and including the first full-width colon (the
					// "回复X：" prefix) is dropped: "回复Tom：hi" is sent as "hi". A plain comment
					// "a：b" is sent whole.
					content = mEditTextContent.getText().toString().trim();
					if (mType == TYPE_COMMENT && content.contains("：")) {
						content = content.substring(
								content.indexOf("：") + 1, content.length());
					}
					comment.setContent(content);

					// A plain comment addresses the item's author, and a reply addresses the
					// stored commenter.
					if (mType == TYPE_PEOPLE) {
						comment.setReplyAccount(mDynamicItem.getUserAccount());
						comment.setReplyNickName(mDynamicItem.getNickName());
					} else {
						comment.setReplyAccount(mReplyAccount);
						comment.setReplyNickName(mReplyNickName);
					}

					// The comment enters the list only once the server accepts it, in
					// dynamicComment.
					dynamicComment(comment);
				}
			} else {
				MyApplication.getInstance().showToast("回复内容不能为空");
			}
		} else {
			MyApplication
					.getInstance()
					.showLoginDialog(this, getResourcesString(R.string.app_name),
							"您还没有登录，是否登录？", showLoginHandler);
		}
	}

	/**
	 * 动态评论
	 * 
	 * @param item
	 */
	private void dynamicComment(final Comment item) {
		// POSTs to the comment URL built from the channel id, item id and auth[0]. The form
		// carries the user, addressee, content and type. Volley calls getParams when it sends, so
		// the fields are read from the final item.
		showProgressDialog();

		String auth[] = MyApplication.getSignAuth();

		GsonRequest<GsonBaseData> gsonRequest = new GsonRequest<GsonBaseData>(
				Request.Method.POST, String.format(Constants.CHANNELCOMMENT,
						mChannelId, mId, auth[0]), GsonBaseData.class, auth[1],
				new Response.Listener<GsonBaseData>() {
					@Override
					public void onResponse(GsonBaseData baseData) {
						dismissProgressDialog();
						if (baseData.getCode() == 1) {
							// The server's content is kept as the new comment's id.
							item.setId(baseData.getContent());
							// The adapter is refilled with the item's comments, newest at index 0,
							// even if the red-packet tab was showing. The comment count goes up by
							// one locally, with no new detail request.
							redBagAdapter.clear();
							if (mDynamicItem.getComments() == null) {
								mDynamicItem.setComments(new ArrayList<Comment>());
							}
							mDynamicItem.getComments().add(0, item);
							redBagAdapter.addAll(mDynamicItem
									.getComments());
							mDynamicItem.setCommentNum(mDynamicItem
									.getCommentNum() + 1);							
						} else {
							MyApplication.getInstance().showToast(
									baseData.getMsg());
						}
						// The input is cleared and the mode goes back to commenting on the item on
						// success and on a server error code alike. A network failure keeps both.
						mEditTextContent.setText("");
						mType = TYPE_PEOPLE;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgressDialog();
						showVolleyError(error.getMessage());
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// userData is non-null here, because onSendTextMesage builds a comment only for a
				// logged-in user.
				params.put("userAccount", MyApplication.userData.getAccount());
				params.put("replyAccount", item.getReplyAccount());
				params.put("content", item.getContent());
				params.put("type", "" + item.getType());
				return params;
			}
		};
		MyApplication.getInstance().getRequestQueue().add(gsonRequest);
	}

	/**
	 * 显示表情
	 * 
	 * @param i
	 *            ：页数
	 * @return
	 */
	private View getGridChildView(int i) {
		// Page 1 takes reslist[0..20) and page 2 takes reslist[20..size). Any other page number
		// gets only the delete cell, which ends every page.
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i == 1) {
			list.addAll(reslist.subList(0, 20));
		} else if (i == 2) {
			list.addAll(reslist.subList(20, reslist.size()));
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this,
				1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					if (filename != "delete_expression") {
						// The emoji name is read as a public static field of SmileUtils. Its
						// string value becomes smiley text appended to the end of the input. A
						// missing field throws, is caught below and is printed.
						Class clz = Class.forName("com.garrovia.love.utils.SmileUtils");
						Field field = clz.getField(filename);
						mEditTextContent.append(SmileUtils.getSmiledText(
								RedBagRecyclerActivity.this,
								(String) field.get(null)));
					} else {
						// The delete cell works on the text before the cursor. If the text from
						// the last "[" to the cursor is a SmileUtils key, that whole token goes.
						// Otherwise one character goes. For "ab[x]" with the cursor at 5, "[x]" is
						// removed only if "[x]" is a key, and otherwise just "]".
						if (!TextUtils.isEmpty( mEditTextContent.getText())) {
							int selectionStart =  mEditTextContent.getSelectionStart();
							// With the cursor at position 0 nothing is deleted.
							if (selectionStart > 0) {
								String body =  mEditTextContent.getText().toString().substring(0, selectionStart);
								int i = body.lastIndexOf("[");
								if (i != -1) {
									CharSequence cs = body.substring(i,
											selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										mEditTextContent.getEditableText().delete(i, selectionStart);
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
	 * 获取表情的文件名列表
	 * 
	 * @param getSum
	 * @return
	 */
	public List<String> getExpressionRes(int getSum) {
		// Builds names ee_1 to ee_getSum in order. A getSum of 0 or less gives an empty list.
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= getSum; x++) {
			String filename = "ee_" + x;
			reslist.add(filename);
		}
		return reslist;
	}

}
