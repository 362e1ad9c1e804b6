/*
 * Dialog-styled screen for choosing roles: it fetches the roles for one sex from the server and,
 * on confirm, copies the selected ones into the role list of MyApplication.userData. Before the
 * fetch, initData trims the user's stored roles to the first one and records that role's id in
 * checkedList. When the reply arrives, initCheck clears the selection on every role whose id is
 * not in checkedList and hands the list to RoleAdapter. Confirm replaces the stored roles with the
 * selected entries and finishes with result code 8.
 */
package com.garrovia.love.activity;

import com.garrovia.love.Constants;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.adapter.RoleAdapter;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.GsonRoleContent;
import com.garrovia.love.model.RoleData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 角色列表对话框
 */
public class RoleListDialogAcitivity extends BaseActivity {
    //角色列表
    private ListView lv_role_list;
    private RoleAdapter roleAdapter;
    /**
     * The adapter gets these same RoleData objects, so a selection flag set on them is seen here
     * at confirm.
     */
    private List<RoleData> roleList = new ArrayList<>();
    private Button cancle_request_send,ok_request_send;
    /**
     * Ids of roles allowed to stay selected; it holds at most one id, that of the first stored
     * role.
     */
    private List<String> checkedList = new ArrayList<>();
    private int mSex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_role_list);
        // Transparent decor, so only the dialog layout is drawn.
        getWindow().getDecorView().setBackgroundResource(R.color.transparent);

        // Sex defaults to 1 when the caller passes none; it becomes the sex query value.
        mSex = getIntent().getIntExtra("sex",1);
        initView();
        initData();
    }

    private void initView() {
        lv_role_list = (ListView) findViewById(R.id.lv_role_list);
        cancle_request_send = (Button) findViewById(R.id.cancle_request_send);
        cancle_request_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ok_request_send = (Button) findViewById(R.id.ok_request_send);
        ok_request_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the stored roles, or creates a list when there is none, before adding
                // the selected roles in server order.
                if (MyApplication.userData.getRoles() != null) {
                    MyApplication.userData.getRoles().clear();
                } else {
                    MyApplication.userData.setRoles(new ArrayList<RoleData>());
                }
                for (RoleData role : roleList) {
                    if (role.isSelected())
                        MyApplication.userData.getRoles().add(role);
                }
                // The starting intent goes back unchanged; the chosen roles travel through
                // MyApplication.userData, not the intent.
                setResult(8, getIntent());
                finish();
            }
        });

        roleAdapter = new RoleAdapter(this);
        lv_role_list.setAdapter(roleAdapter);


    }

    private void initData() {
        //角色：只保留第一个
        if (MyApplication.userData != null && MyApplication.userData.getRoles() != null && !MyApplication.userData.getRoles().isEmpty()) {
            // Removing an entry shifts the later ones down, so i is stepped back. For [A, B, C]:
            // i=0 records A's id, i=1 removes B leaving [A, C], then i=1 again removes C, leaving
            // [A].
            for (int i = 0; i < MyApplication.userData.getRoles().size(); i++) {
                if (i > 0) {
                    MyApplication.userData.getRoles().remove(i);
                    i--;
                } else {
                    checkedList.add(MyApplication.userData.getRoles().get(i).getId());
                }
            }
        }
        // Without user data no request is made, and the list stays empty.
        if (MyApplication.userData != null) {
            String[] auth = MyApplication.getInstance().getSignAuth();
            // auth[0] is formatted into the GETROLE pattern and the sex is appended. auth[1] goes
            // into the GsonRequest argument where the registration requests pass null.
            StringBuffer url = new StringBuffer(String.format(Constants.GETROLE, auth[0]));
            url.append("sex=").append(mSex);
            GsonRequest<GsonRoleContent> gsonRequest = new GsonRequest<GsonRoleContent>(Request.Method.GET, url.toString(), GsonRoleContent.class, auth[1], new Response.Listener<GsonRoleContent>() {
                @Override
                public void onResponse(GsonRoleContent roleContent) {
                    if (roleContent.getCode() == 1) {
                        roleList.clear();
                        roleList.addAll(roleContent.getContent());
                        initCheck();
                    } else {
                        MyApplication.getInstance().showToast(roleContent.getMsg());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // An error whose message is null shows no toast.
                    if (error.getMessage() != null) {
                        MyApplication.getInstance().showToast(R.string.network_error);
                    }
                }
            });
            MyApplication.getInstance().getRequestQueue().add(gsonRequest);
        }
    }

    private void initCheck() {
        for (Iterator<RoleData> iterator = roleList.iterator(); iterator.hasNext(); ) {
            RoleData role = iterator.next();
            // Roles outside checkedList are forced unselected, and roles in it keep the flag the
            // server sent. With checkedList ["2"], a role with id "5" that arrives selected is
            // cleared, while id "2" is left as sent.
            if (!checkedList.contains(role.getId())) {
                role.setSelected(false);
            }
        }
        // Appended to whatever the adapter already holds, then redrawn.
        roleAdapter.getData().addAll(roleList);
        roleAdapter.notifyDataSetChanged();
    }
}
