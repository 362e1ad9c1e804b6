/*
 * Serves one screen in two modes, chosen by the launching intent's "type" extra. The values "rule"
 * and "customer" show a scroll view, set the matching title, and fetch HTML text from
 * Constants.GETRULE with a code parameter that depends on the type. Any other value hides the
 * scroll view and loads the intent's "url" extra into a WebView with JavaScript turned on. The
 * type field links findView to getRule, so it has to be set before getRule is called.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.GsonBaseData;
import com.garrovia.love.widget.MyTitleView;

public class AdActivity extends BaseActivity {

	private MyTitleView mTitleTv;

	private WebView mWebView;
	
	/**
	 * Only getRule reads these values: TYPE_RULE selects code=flowerrule and any other value
	 * selects code=eula.
	 */
	private static final int TYPE_EULA = 0;
    
    private static final int TYPE_RULE = 1;
	
    private int type;
    
    private TextView tv_rule;
    
    private ScrollView sv_rule;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_rule);

		init();
	}

	public void init() {
		findView();
	}

	public void findView() {
		mTitleTv = (MyTitleView) findViewById(R.id.titleview);
		mTitleTv.setLeftImageRes(R.drawable.icon_back);
		mTitleTv.setOnLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mWebView = (WebView) findViewById(R.id.web_view);
		
		tv_rule = (TextView)findViewById(R.id.tv_rule);
		sv_rule = (ScrollView)findViewById(R.id.sv_rule);
		
		// The intent must carry a "type" extra, because equals is called on it directly; the
		// string is read once for each branch that is checked.
		if(getIntent().getStringExtra("type").equals("rule")) {
			
			sv_rule.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
			
			mTitleTv.setTitle("活动规则");
			
			type = TYPE_RULE;
			
			getRule();
		} else if(getIntent().getStringExtra("type").equals("customer")) {
		    
		    sv_rule.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            
            mTitleTv.setTitle("用户协议");
            
            type = TYPE_EULA;
            
            getRule();
		} else {
			
			// Any type other than the two rule types falls through to this web page mode, which
			// needs a "url" extra.
			sv_rule.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			
			mTitleTv.setTitle("广告");
			
			loadAdPage();
		}
	}

	@SuppressLint("JavascriptInterface")
	public void loadAdPage() {
		// JavaScript is enabled before loadUrl so the ad page's scripts can run from the first
		// load.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}
	
	private void getRule() {
	    
        // The query is appended directly after GETRULE with no separator, so for TYPE_RULE the URL
        // becomes GETRULE followed by "code=flowerrule".
        StringBuffer sBuf = new StringBuffer(Constants.GETRULE);
        
        if(type == TYPE_RULE) {
            sBuf.append("code=flowerrule");
        } else {
            sBuf.append("code=eula");
        }

        GsonRequest<GsonBaseData> request = new GsonRequest<GsonBaseData>(Request.Method.GET,
                sBuf.toString(), GsonBaseData.class, null,
                new Response.Listener<GsonBaseData>() {

                    @Override
                    public void onResponse(GsonBaseData response) {

                        if (response.getCode() == 1) {

                            // The content is HTML and is turned into styled text by Html.fromHtml,
                            // not shown as raw markup.
                            tv_rule.setText(Html.fromHtml(response.getContent()));

                        } else {
                            MyApplication.getInstance().showToast(response.getMsg());
                        }

                        dismissProgressDialog();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        // As in the success path, a failure toast appears only when the error has
                        // a message, and the dialog is closed in every case.
                        if (volleyError.getMessage() != null) {
                            MyApplication.getInstance().showToast(R.string.network_error);
                        }

                        dismissProgressDialog();
                    }
                });

        // The request runs asynchronously on the application-wide queue, and the listeners above
        // write tv_rule once it finishes.
        MyApplication.getInstance().getRequestQueue().add(request);
    }

}
