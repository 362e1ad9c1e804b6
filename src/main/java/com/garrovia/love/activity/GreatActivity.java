/*
 * Lists the users who liked an item, taken from the "greats" extra as a serialized list of Great.
 * Tapping a row opens that user's channel screen with their account; the data comes only from the
 * intent, and nothing is loaded here.
 */
package com.garrovia.love.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garrovia.love.R;
import com.garrovia.love.adapter.GreatRecyclerAdapter;
import com.garrovia.love.model.Great;
import com.garrovia.love.widget.MyTitleView;

import java.util.ArrayList;

/**
 * 点赞的人
 */
public class GreatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_great);
        MyTitleView titleView = (MyTitleView) findViewById(R.id.titleview);
        titleView.setTitle("赞");
        titleView.setLeftImageRes(R.drawable.icon_back);
        titleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        GreatRecyclerAdapter<Great> adapter = new GreatRecyclerAdapter<Great>(this);
        adapter.setOnItemClickLitener(new GreatRecyclerAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(Great user) {
                Intent intent = new Intent(GreatActivity.this, UserInfoChannelActivity.class);
                // The tapped user's account is the only value passed on.
                intent.putExtra("account", user.getUserAccount());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        // The extra must be an ArrayList, or this cast throws; its elements are not checked until
        // the adapter uses them.
        adapter.addAll((ArrayList<Great>) getIntent().getSerializableExtra("greats"));
    }
}
