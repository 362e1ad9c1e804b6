/*
 * Lets the user compose a post of text, emoji and photos and send it to the channel passed in the
 * launching intent. Photos picked in SelectPhotoActivity are uploaded through CommonHttp, and
 * uploadImagesHandler receives each resulting URL and adds it to urlLoaclList. imageUrlList is
 * rebuilt from urlLoaclList, plus a trailing "add" placeholder, and given to the grid adapter by
 * showPicGalarry. submitDynamic posts the joined URLs with the text, and both a successful send
 * and the back key finish with result IS_PUBLISH.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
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
import com.garrovia.love.adapter.PhotoDynamicImageAdaper;
import com.garrovia.love.http.CommonHttp;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.BaseData;
import com.garrovia.love.model.GalleryData;
import com.garrovia.love.tools.DensityUtil;
import com.garrovia.love.utils.SmileUtils;
import com.garrovia.love.widget.ExpandGridView;
import com.garrovia.love.widget.GridViewInScrollView;
import com.garrovia.love.widget.MyTitleView;
import com.garrovia.love.widget.PasteEditText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoDynamicPublishActivity extends BaseActivity {
	public static final int REQUEST_IMAGE = 110;
	public static final int TO_SELECT_PHOTO = 1024;
	/**
	 * Exactly what the grid shows: the uploaded images followed by one "add" entry, rebuilt from
	 * urlLoaclList after every change.
	 */
	private List<GalleryData> imageUrlList = new ArrayList<GalleryData>();
	/**
	 * Uploaded images only, with no placeholder; every rebuild of imageUrlList starts from this
	 * list.
	 */
	private List<GalleryData> urlLoaclList = new ArrayList<GalleryData>();
	private LinearLayout dynamicContainer;
	private PasteEditText mEditTextContent;
	private MyTitleView titleView;
	private GridViewInScrollView dynamicImgGridView;
	private PhotoDynamicImageAdaper userDynamicAdaper;
	private InputMethodManager manager;
	private LinearLayout emojiIconContainer;
	private ImageView iv_emoticons_normal;
	private ViewPager expressionViewpager;

	/**
	 * uploadCount counts handler messages in the current batch, and uploadTotal is that batch's
	 * size as set in onActivityResult.
	 */
	private int uploadCount = 0;
	private int uploadTotal = 0;
	/**
	 * True while the emoji panel is shown; changeEmojiMode picks the icon from it.
	 */
	private boolean isEmoji;
	public static final int IS_PUBLISH = 3;
	private List<String> reslist;
	private String channelId;
	private String mImages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_publish);
		// Formatted into the send URL; stays null if the extra is absent.
		channelId = getIntent().getStringExtra("channelId");
		initView();
	}

	private void initView() {
		dynamicContainer = (LinearLayout) findViewById(R.id.dynamic_layout);
		titleView = (MyTitleView) findViewById(R.id.titleview);
		titleView.setLeftVisibility(View.VISIBLE);
		titleView.setLeftImageRes(R.drawable.icon_back);
		titleView.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView.setTitle("晒皂片");
		titleView.setRightTextVisibility(View.VISIBLE);
		titleView.setRightTitle("发送");
		// Send starts disabled and gray; showPicGalarry enables it once a real image exists.
		titleView.setRightTitleClickable(false);
		titleView.setRightTitleColor(getResourcesColor(R.color.item_gray));
		titleView.setOnRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (verify()){
					submitDynamic();
				}
			}
		});

		emojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		expressionViewpager = (ViewPager) findViewById(R.id.vPager);
		iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
		mEditTextContent = (PasteEditText) findViewById(R.id.dynamic_content);

		emojiIconContainer.setVisibility(View.GONE);
		iv_emoticons_normal.setVisibility(View.VISIBLE);
		// Returning false lets the touch still reach the edit text, so the cursor and keyboard
		// behave normally while the emoji panel closes.
		mEditTextContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				emojiIconContainer.setVisibility(View.GONE);
				isEmoji = false;
				changeEmojiMode();
				return false;
			}
		});

		iv_emoticons_normal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the panel hides the soft keyboard so both are not shown together.
				if (isEmoji) {
					isEmoji = false;
					emojiIconContainer.setVisibility(View.GONE);
				} else {
					isEmoji = true;
					emojiIconContainer.setVisibility(View.VISIBLE);
					hideSoftKeyboard();
				}
				changeEmojiMode();
			}
		});

		dynamicImgGridView = (GridViewInScrollView) this.findViewById(R.id.dynamic_gallary);
		int windowWidth = DensityUtil.decodeDisplayMetrics(this)[0];
		// Each grid cell is a quarter of the screen width minus 10dp.
		userDynamicAdaper = new PhotoDynamicImageAdaper(this, windowWidth/4-DensityUtil.dip2px(10),true);
		dynamicImgGridView.setAdapter(userDynamicAdaper);
		// urlLoaclList is empty here, so the grid starts with only the "add" cell.
		imageUrlList.clear();
		imageUrlList.addAll(urlLoaclList);
		showPicGalarry(imageUrlList);
		dynamicImgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Tapping "add" opens the picker, and tapping a real image removes it. An "add"
				// cell at position 9 or later goes to delGallery, which finds nothing to remove
				// and redraws the same grid.
				if(imageUrlList.get(position).getUrl().equals("add") && position<9){
					showDialog();
				}else{
					delGallery(imageUrlList.get(position));
				}
			}
		});

		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Builds names ee_1 to ee_35. Page one gets indices 0 to 19 and page two gets 20 to 34,
		// and getGridChildView adds a delete key to each page.
		reslist = getExpressionRes(35);
		List<View> views = new ArrayList<View>();
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
	}

	private void changeEmojiMode(){
		if(isEmoji) iv_emoticons_normal.setImageResource(R.drawable.icon_face_2);
		else iv_emoticons_normal.setImageResource(R.drawable.icon_face_1);
	}

	private void submitDynamic() {
		showProgressDialog();
		final String[] signAuth = MyApplication.getSignAuth();
		// signAuth[0] goes into the URL with channelId, and signAuth[1] is passed as a separate
		// constructor argument.
		GsonRequest<BaseData> gsonRequest = new GsonRequest<BaseData>(Request.Method.POST, String.format(Constants.SENDONECHANNEL, channelId, signAuth[0]), BaseData.class, signAuth[1], new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData baseData) {
				dismissProgressDialog();
				// Code 1 means success; any other code shows the server message.
				if (baseData.getCode() == 1){
					MyApplication.getInstance().showToast("发布成功");
					backControl();
				}else{
					MyApplication.getInstance().showToast(""+baseData.getMsg());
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
				Map<String, String> map = new HashMap<String, String>();
				map.put("userAccount", MyApplication.userData.getAccount());
				mImages = "";
				// Joins real URLs and skips "add". Example: ["a","b","add"] gives "a," then "a,b,"
				// (both get commas because a later index exists), and "add" adds nothing.
				for (int i = 0; i < imageUrlList.size(); i++) {
					String img = imageUrlList.get(i).getUrl();
					if (!img.equals("add")) {
						mImages += img;
						if (i < imageUrlList.size()-1){
							mImages += ",";
						}
					}
				}
				// Drops the one trailing comma left because "add" was last, so "a,b," becomes
				// "a,b"; an empty string is left as it is.
				if (mImages.lastIndexOf(",") != -1 && mImages.lastIndexOf(",") == mImages.length()-1){
					mImages = mImages.substring(0, mImages.length()-1);
				}
				map.put("images",mImages);
				map.put("content", mEditTextContent.getText().toString());
				// Fixed defaults for the fields this screen does not fill.
				map.put("voice","");
				map.put("voiceDuration", "0");
				map.put("msg","");
				map.put("amount","0.00");
				map.put("part","0");
				map.put("sex","0");
				map.put("groupId","0");
				return map;
			}
		};
		MyApplication.getInstance().getRequestQueue().add(gsonRequest);
	}

	private boolean verify() {
		String dynamicContentStr = mEditTextContent.getText().toString();
		if ((imageUrlList.isEmpty() || imageUrlList.size() == 0) && (dynamicContentStr == null || dynamicContentStr.trim().equals(""))) {
			MyApplication.getInstance().showToast("图片不能为空");
			return false;
		}
		return true;
	}

	private void showDialog() {
		Intent intent = new Intent(this,SelectPhotoActivity.class);
		intent.putExtra("isHeadImg", false);
		intent.putExtra("isNight", true);
		intent.putExtra("isMulitSeleted", true);
		intent.putExtra("maxSize", 9);
		// The picker is told how many real images exist. The size includes the "add" cell, so 3
		// images plus add gives 4 and then 3; an empty list stays 0.
		int size = imageUrlList.size();
		if (size > 0 && size < 12){
			size--;
		}else if (size == 12 && imageUrlList.get(11).getUrl().equals("add")){
			size--;
		}
		intent.putExtra("nowSize",size);
		startActivityForResult(intent, REQUEST_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker delivers no list; a null list would throw inside the try and only be
		// printed.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
				case REQUEST_IMAGE:
					try {
						ArrayList<String> imgs = data.getStringArrayListExtra("data");
						// Counters reset so the handler counts this batch from zero.
						uploadCount = 0;
						uploadTotal = imgs.size();
						showProgressDialog();
						CommonHttp.uploadImages(imgs, 3, uploadImagesHandler);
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
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Appends the placeholder to the list passed in. Callers always pass a freshly rebuilt
	 * imageUrlList, so it holds exactly one "add" entry. A size above 1 means at least one real
	 * image.
	 */
	private void showPicGalarry(List<GalleryData> list) {
		GalleryData imageLocal = new GalleryData();
		imageLocal.setUrl("add");
		list.add(imageLocal);
		if (list.size() > 1){
			titleView.setRightTitleClickable(true);
			titleView.setRightTitleColor(getResourcesColor(R.color.customer_pink));
		}else{
			titleView.setRightTitleClickable(false);
			titleView.setRightTitleColor(getResourcesColor(R.color.item_gray));
		}
		// Replaces the adapter's contents with the new list rather than appending to them.
		userDynamicAdaper.getData().clear();
		userDynamicAdaper.addAll(list);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the same IS_PUBLISH result as a successful send.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backControl();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void backControl(){
		Intent intent = this.getIntent();
		this.setResult(IS_PUBLISH, intent);
		this.finish();
	}

	public void onPhotoClick(View view) {
		showDialog();
	}

	/**
	 * Removal relies on GalleryData.equals, after which the grid is rebuilt from what remains.
	 */
	private void delGallery(GalleryData url) {
		urlLoaclList.remove(url);
		imageUrlList.clear();
		imageUrlList.addAll(urlLoaclList);
		showPicGalarry(imageUrlList);
	}

	/**
	 * Each message carries one uploaded URL in obj. The grid refreshes only on the batch's last
	 * message. Example: with uploadTotal 3, messages seen at counts 0 and 1 only append, and at
	 * count 2 the check 2 == 2 redraws and dismisses the dialog.
	 */
	Handler uploadImagesHandler = new Handler() {
		public void handleMessage(Message msg) {
			String imageUrl = (String)msg.obj;
			GalleryData galleryData = new GalleryData();
			galleryData.setUrl(imageUrl);
			urlLoaclList.add(galleryData);
			if (uploadCount == uploadTotal-1){
				dismissProgressDialog();
				imageUrlList.clear();
				imageUrlList.addAll(urlLoaclList);
				showPicGalarry(imageUrlList);
			}
			uploadCount++;
		};
	};


	private View getGridChildView(int i) {
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i == 1) {
			// Page one takes the first 20 names and page two the rest; each page ends with
			// "delete_expression".
			List<String> list1 = reslist.subList(0, 20);
			list.addAll(list1);
		} else if (i == 2) {
			list.addAll(reslist.subList(20, reslist.size()));
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1,
				list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class clz = Class
								.forName("com.garrovia.love.utils.SmileUtils");
						// The name is looked up as a public static field of SmileUtils, and that
						// field's value is passed to getSmiledText.
						Field field = clz.getField(filename);
						mEditTextContent.append(SmileUtils.getSmiledText(
								PhotoDynamicPublishActivity.this,
								(String) field.get(null)));
					} else { // 删除文字或者表情
						if (!TextUtils.isEmpty(mEditTextContent.getText())) {

							int selectionStart = mEditTextContent.getSelectionStart();// 获取光标的位置
							// Before the cursor, the text from the last "[" is checked against
							// SmileUtils keys. A match is removed whole, and otherwise one
							// character goes. Example: "hi[a]" with the cursor at 5 yields "[a]",
							// so positions 2 to 5 are deleted if it is a key.
							if (selectionStart > 0) {
								String body = mEditTextContent.getText()
										.toString();
								String tempStr = body.substring(0,
										selectionStart);
								int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
								if (i != -1) {
									CharSequence cs = tempStr.substring(i,
											selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										mEditTextContent.getEditableText()
												.delete(i, selectionStart);
									else
										mEditTextContent.getEditableText()
												.delete(selectionStart - 1,
														selectionStart);
								} else {
									mEditTextContent.getEditableText().delete(
											selectionStart - 1,
											selectionStart);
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
	 * Returns ee_1 to ee_getSum in order; a count of 0 or less gives an empty list.
	 */
	public List<String> getExpressionRes(int getSum) {
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= getSum; x++) {
			String filename = "ee_" + x;

			reslist.add(filename);

		}
		return reslist;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Makes sure the keyboard does not stay open after the screen closes.
		hideSoftKeyboard();
	}
}
