/*
 * Shows a screen with three text fields (name, address, email) filled from a single GET request
 * that Volley sends through a GsonRequest. onCreate inflates the layout and calls init, which
 * binds the views in findView before it starts getAboutUs. The views have to be bound first,
 * because the response callback writes into those fields. Both the success callback and the error
 * callback finish by calling dismissProgressDialog.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.GsonAboutUsContent;
import com.garrovia.love.widget.MyTitleView;

public class AboutUsActivity extends BaseActivity {

    
    private MyTitleView mTitleTv;
    /**
     * These three fields stay null until findView runs, and the response listener uses them.
     */
    private TextView tv_company;
    private TextView tv_address;
    private TextView tv_email;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        
        init();
    }
    
    /**
     * The order matters here: if the request were started before findView, a fast response could
     * call setText on null fields.
     */
    public void init() {
        findView();
        getAboutUs();
    }
    
    public void findView() {
        mTitleTv = (MyTitleView)findViewById(R.id.titleview);
        mTitleTv.setTitle("关于我们");
        mTitleTv.setLeftImageRes(R.drawable.icon_back);
        mTitleTv.setOnLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        tv_company = (TextView)findViewById(R.id.tv_company);
        tv_address = (TextView)findViewById(R.id.tv_address);
        tv_email = (TextView)findViewById(R.id.tv_email);
    }
    
    /**
     * Builds a GET request for Constants.ABOUTURL that is parsed into GsonAboutUsContent, with no
     * extra headers passed as null, and puts it on the shared application queue so the callbacks
     * run later.
     */
    private void getAboutUs() {
        
        GsonRequest<GsonAboutUsContent> request = new GsonRequest<GsonAboutUsContent>(
                Request.Method.GET, Constants.ABOUTURL, GsonAboutUsContent.class, null,
                new Response.Listener<GsonAboutUsContent>() {

                    @Override
                    public void onResponse(GsonAboutUsContent response) {
                       
                        // A code of 1 counts as success; every other code is treated as a server
                        // message to show to the user.
                        if(response.getCode() == 1) {
                            
                            tv_company.setText(response.getContent().getName());
                            
                            // The cap is two thirds of windowWidth, using integer math, so a width
                            // of 1000 gives 1000/3 = 333 and then 333*2 = 666 pixels.
                            tv_company.setMaxWidth(windowWidth/3*2);
                            
                            
                            tv_address.setText(response.getContent().getAddress());
                            
                            tv_address.setMaxWidth(windowWidth/3*2);
                            
                            
                            tv_email.setText(response.getContent().getEmail());
                            
                            tv_email.setMaxWidth(windowWidth/3*2);
                            
                        } else {
                            // The server's own msg text is shown in place of the missing content.
                            MyApplication.getInstance().showToast(response.getMsg());
                        }
                        
                        // This runs on success and on failure, so the dialog closes whichever code
                        // comes back.
                        dismissProgressDialog();
                    }
                }
                , new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        
                        // The network-error toast only appears when the VolleyError has a message;
                        // errors without one just close the dialog.
                        if(volleyError.getMessage() != null) {
                            MyApplication.getInstance().showToast(R.string.network_error);
                        }
                        
                        dismissProgressDialog();
                    }
                });
        
        MyApplication.getInstance().getRequestQueue().add(request);
    }
}
