/*
 * Shows one red-packet post, fetched by the channel id and post id from the launching intent, with
 * the poster's header above a list of the users who took a share. Each onResume calls
 * getDynamicDetail; a successful reply stores mDynamicItem and initData fills the header, then
 * initRedBagRush fills the list, while a failed reply closes the screen. Tapping the packet image
 * calls rushRedBag, or offers login when no user is signed in, and a successful rush opens
 * OpenRedBagActivity with the amount. Leaving returns the item to the caller with HAS_RESULT_ITEM
 * on back, or HAS_DEL_ITEM after delDynamic succeeds.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.adapter.RedBagRushAdapter;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.BaseData;
import com.garrovia.love.model.ChannelItemData;
import com.garrovia.love.model.GsonBaseData;
import com.garrovia.love.model.GsonChannelItemContent;
import com.garrovia.love.model.RedPackageData;
import com.garrovia.love.model.RedPackageDisPatch;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.utils.DateUtils;
import com.garrovia.love.utils.SmileUtils;
import com.garrovia.love.widget.MyTitleView;
import com.garrovia.love.widget.RoundCornerImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedBagDynamicDetailActivity extends BaseActivity implements OnClickListener {
	/**
	 * Result codes for setResult; both results also carry the current item under the "item" extra.
	 */
	public static final int HAS_RESULT_ITEM = 1;
	public static final int HAS_DEL_ITEM = 2;
	/**
	 * Null until the first detail response arrives, so click handlers check it before use.
	 */
	private ChannelItemData mDynamicItem;
	private ListView mCommentListView;
	/**
	 * Read from the "id" and "channelId" extras and formatted into the detail URL.
	 */
	private String mId, mChannelId;
	private RoundCornerImageView headUrl;// 用户头像
	private TextView name,// 用户昵称
			time, // 发布时间
	content; // 用户内容
	private ImageView iv_redbag;
	private RedBagRushAdapter commentAdapter;
	private List<RedPackageDisPatch> commentList = new ArrayList<RedPackageDisPatch>();
	private MyTitleView titleView;
	private MyImageLoader myImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redbag_dynamic_detail);
		// Missing extras leave these null, and String.format then writes "null" into the URL.
		mId = getIntent().getStringExtra("id");
		mChannelId = getIntent().getStringExtra("channelId");
		initView();
		// Created after initView but only used from initData, which runs after a network reply, so
		// it is always set by then.
		myImageLoader=new MyImageLoader(R.drawable.pic_default);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches on every resume, so returning from OpenRedBagActivity or the report screen
		// reloads the list of takers.
		getDynamicDetail();
	}

	private void initView() {
		titleView = (MyTitleView) findViewById(R.id.titleview);
		titleView.setLeftVisibility(View.GONE);
		titleView.setTitle("详情页");
		titleView.setLeftVisibility(View.VISIBLE);
		titleView.setLeftImageRes(R.drawable.icon_back);
		titleView.setOnLeftClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				backControl();
			}
		});
		titleView.setRightTextVisibility(View.VISIBLE);
		titleView.setRightTitle("举报");
		titleView.setRightTitleColor(getResourcesColor(R.color.color_99));
		// Does nothing until the detail has loaded, then sends the poster's account, entity
		// "dynamic" and the post id to the report dialog.
		titleView.setOnRightClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDynamicItem == null) {
					return;
				}
				Intent i = new Intent(RedBagDynamicDetailActivity.this,
						SendReportRequestDialogAcitivity.class);
				i.putExtra("reportAccount", mDynamicItem.getUserAccount());
				i.putExtra("entity", "dynamic");
				i.putExtra("entity_id", mDynamicItem.getId());
				startActivity(i);
			}
		});

		// Inflated without a parent and added as a header before setAdapter, since older Android
		// versions require headers to be added before the adapter is set.
		View header = LayoutInflater.from(this).inflate(
				R.layout.redbag_dynamic_detail_header, null);
		headUrl = (RoundCornerImageView) header.findViewById(R.id.headUrl);
		name = (TextView) header.findViewById(R.id.name);
		time = (TextView) header.findViewById(R.id.time);
		content = (TextView) header.findViewById(R.id.content);
		iv_redbag = (ImageView) header.findViewById(R.id.iv_redbag);

		mCommentListView = (ListView) findViewById(R.id.comments);
		mCommentListView.addHeaderView(header);
		commentAdapter = new RedBagRushAdapter(this);
		mCommentListView.setAdapter(commentAdapter);
		mCommentListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header, so adapter index is position minus one, e.g. position
				// 3 reads item 2; the size check skips positions beyond the data. A profile opens
				// unless the tapped user is the signed-in one.
				if(position!=0) {
					if(position-1<commentAdapter.getData().size()) {
						RedPackageDisPatch item = (RedPackageDisPatch)commentAdapter.getData().get(position-1);
						if(MyApplication.userData==null || !TextUtils.equals(item.getUserAccount(), MyApplication.userData.getAccount())){
							Intent i = new Intent(RedBagDynamicDetailActivity.this, UserInfoChannelActivity.class);
							i.putExtra("account", item.getUserAccount());
							startActivity(i);
						}
					}
				}
			}
		});
	}



	/**
	 * Returns true as soon as any dispatch's account equals the signed-in account; expects a
	 * signed-in user and a non-null dispatch list, since both are dereferenced.
	 */
	private boolean hasRush(RedPackageData rpData) {
		boolean has = false;
		for (RedPackageDisPatch rp : rpData.getRedPackageDispatches()) {
			if(rp.getUserAccount().equals(MyApplication.userData.getAccount())){
				has = true;
				break;
			}
		}
		return has;
	}
	
	
	/**
	 * Does nothing before the detail loads; the headUrl case dereferences MyApplication.userData
	 * directly, so it expects a signed-in user.
	 */
	@Override
	public void onClick(View v) {
		if(mDynamicItem!=null) {
			switch (v.getId()) {
				case R.id.headUrl:
					if(!mDynamicItem.getUserAccount().equals(MyApplication.userData.getAccount())){
						Intent i = new Intent(RedBagDynamicDetailActivity.this, UserInfoChannelActivity.class);
						i.putExtra("account", mDynamicItem.getUserAccount());
						startActivity(i);
					}
					break;
			}
		}
	}

	/**
	 * POSTs to the rush URL built from the packet id and the first value from getSignAuth; the
	 * second value goes to GsonRequest, and the account is sent as a form parameter.
	 */
	private void rushRedBag(RedPackageData rpData) {
		String[] sinAuth = MyApplication.getSignAuth();
		StringBuffer sb = new StringBuffer(String.format(Constants.RUSHREDBAG, rpData.getId(), sinAuth[0]));
		GsonRequest<GsonBaseData> req = new GsonRequest<GsonBaseData>(Method.POST, sb.toString(), GsonBaseData.class, sinAuth[1], new Listener<GsonBaseData>() {
			@Override
			public void onResponse(GsonBaseData response) {
				dismissProgressDialog();
				// Code 1 means success, and the reply's content is the amount handed to
				// OpenRedBagActivity; initData re-renders the cached item, and the next onResume
				// loads the new state.
				if (response.getCode() == 1) {
					Intent i = new Intent(RedBagDynamicDetailActivity.this,OpenRedBagActivity.class);
					i.putExtra("channelItem", mDynamicItem);
					i.putExtra("amount",response.getContent());
					startActivityForResult(i, 1);
					initData();
				} else {
					MyApplication.getInstance().showToast(response.getMsg());
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				showVolleyError(error.getMessage());

			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("account", MyApplication.userData.getAccount());
				return map;
			}
		};
		MyApplication.getInstance().getRequestQueue().add(req);
	}
	
	/**
	 * Back is consumed here so the result is always set through backControl before finishing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backControl();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Reuses the launching intent as the result data; the item is null if the detail never loaded.
	 */
	private void backControl() {
		Intent i = getIntent();
		i.putExtra("item", mDynamicItem);
		setResult(HAS_RESULT_ITEM, i);
		finish();
	}

	/**
	 * 获取动态详情
	 */
	private void getDynamicDetail() {
		// A GET request with no auth value; the URL is formatted from the channel id and post id.
		showProgressDialog();
		StringBuffer sb = new StringBuffer(String.format(
				Constants.GETONECHANNELDETAIL, mChannelId, mId));
		GsonRequest<GsonChannelItemContent> req = new GsonRequest<GsonChannelItemContent>(Method.GET, sb.toString(),
				GsonChannelItemContent.class, null, new Listener<GsonChannelItemContent>() {
			@Override
			public void onResponse(GsonChannelItemContent content) {
				dismissProgressDialog();
				// Only code 1 renders; any other code shows the server message and closes, since
				// there is nothing to show.
				if (content.getCode() == 1) {
					mDynamicItem = content.getContent();
					initData();
				} else {
					MyApplication.getInstance().showToast(content.getMsg());
					finish();
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				// Shows Volley's message when present, otherwise the generic network error string.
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

		MyApplication.getInstance().getRequestQueue().add(req);
	}

	private void initData() {
		// A successful reply with empty content closes the screen instead of rendering.
		if (mDynamicItem == null) {
			finish();
		} else {
			titleView.setRightTextVisibility(View.VISIBLE);
			myImageLoader.displayImageThump(mDynamicItem.getPhoto(), headUrl);
			headUrl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(MyApplication.userData==null||!TextUtils.equals(mDynamicItem.getUserAccount(), MyApplication.userData.getAccount())) {
						Intent i = new Intent(RedBagDynamicDetailActivity.this, UserInfoChannelActivity.class);
						i.putExtra("account", mDynamicItem.getUserAccount());
						startActivity(i);
					}
				}
			});
			name.setTag(mDynamicItem.getId());
			name.setText(mDynamicItem.getNickName());
			Spannable span;
			// With no post text, shows the packet's message, or a fixed greeting when that message
			// is empty; SmileUtils turns it into a Spannable.
			if(mDynamicItem.getContent()==null||mDynamicItem.getContent().equals("")){
				span = SmileUtils.getSmiledText(this,mDynamicItem.getRedPackage().getMsg().equals("")?"恭喜发财，大吉大利":mDynamicItem.getRedPackage().getMsg());
			}else{
				span = SmileUtils.getSmiledText(this,mDynamicItem.getContent());
			}
			content.setText(span, BufferType.SPANNABLE);
			// createTime must match "yyyy-MM-dd HH:mm" to be parsed before DateUtils formats it.
			time.setText(DateUtils.getTimeFormatText(DateUtils
					.StringToDate(mDynamicItem.getCreateTime(),
							"yyyy-MM-dd HH:mm")));
			content.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			// Status 0 shows the full wallet image; any other status shows the empty one.
			if(mDynamicItem.getRedPackage().getStatus()!=0){
				iv_redbag.setImageResource(R.drawable.pic_wallet_empty);
			}else{
				iv_redbag.setImageResource(R.drawable.pic_wallet);
			}
			
			
			// A signed-in user rushes the packet; otherwise a login dialog is shown, and
			// showLoginHandler opens LoginActivity.
			iv_redbag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(MyApplication.userData!=null){
						RedPackageData rpData=mDynamicItem.getRedPackage();
						rushRedBag(rpData);
					}else{
			         	MyApplication.getInstance().showLoginDialog(RedBagDynamicDetailActivity.this,getResourcesString(R.string.app_name),"您还没有登录，是否登录？", showLoginHandler);
					}
				}
			});
			mCommentListView.setVisibility(View.VISIBLE);
			initRedBagRush();
		}
	}

	/**
	 * 抢红包的人
	 */
	private void initRedBagRush() {
		// A null or empty list leaves a single null entry in commentList and leaves the adapter
		// untouched; otherwise the adapter data is cleared before refilling, so repeated calls
		// from onResume add no duplicate rows.
		List<RedPackageDisPatch> redDisPatch = mDynamicItem.getRedPackage().getRedPackageDispatches();
		commentList.clear();
		if (redDisPatch == null || redDisPatch.size() == 0) {
			commentList.add(null);
			mCommentListView.setVisibility(View.VISIBLE);
		} else {
			mCommentListView.setVisibility(View.VISIBLE);
			commentList.addAll(redDisPatch);
			commentAdapter.getData().clear();
			commentAdapter.addAll(commentList);
		}
	}

	/**
	 * Handed to showLoginDialog; any message it receives starts LoginActivity.
	 */
	Handler showLoginHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Intent i = new Intent(RedBagDynamicDetailActivity.this, LoginActivity.class);
            startActivity(i);
        }
    };
    
	/**
	 * Any message it receives starts the delete request.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			delDynamic();
		};
	};
	
	
	
	/**
	 * 删除动态
	 */
	private void delDynamic() {
		// DELETEs with a URL built from the signed-in account, the post id and the first sign
		// value, so it needs a signed-in user and a loaded item.
		showProgressDialog();
		String[] sinAuth = MyApplication.getSignAuth();
		StringBuffer sb = new StringBuffer(String.format(
				Constants.DYNAMICDELETE, MyApplication.userData.getAccount(), mDynamicItem.getId(), sinAuth[0]));
		GsonRequest<BaseData> req = new GsonRequest<BaseData>(Method.DELETE, sb.toString(), BaseData.class, sinAuth[1],
				new Listener<BaseData>() {
					@Override
					public void onResponse(BaseData response) {
						dismissProgressDialog();
						// On code 1 the caller receives the deleted item with HAS_DEL_ITEM; other
						// codes show the server message, and a network error only hides the
						// progress dialog.
						if (response.getCode() == 1) {
							Intent i = getIntent();
							i.putExtra("item",mDynamicItem); 
							setResult(HAS_DEL_ITEM, i);
							finish();
						} else {
							MyApplication.getInstance().showToast(response.getMsg());
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgressDialog();
					}
				});
		MyApplication.getInstance().getRequestQueue().add(req);
	}

}
