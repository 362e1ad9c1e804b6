/*
 * Lists recommendation groups (GsonListJiaoWang) in a RecyclerView. Each row shows a title, a
 * description, an icon and a nested grid of member photos. Each holder keeps its own
 * DynamicImageStringAdaper and URL list, and every bind rebuilds that list from the group's
 * UserData entries in order, so grid cell i matches data.getList().get(i) in the click handler.
 * Tapping a photo opens that user's profile unless it is the logged-in account. addAll and clear
 * change the backing list and refresh every row.
 */
package com.garrovia.love.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.activity.UserInfoChannelActivity;
import com.garrovia.love.model.GsonListJiaoWang;
import com.garrovia.love.model.UserData;
import com.garrovia.love.tools.DensityUtil;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.widget.GridViewInScrollView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecommendRecyclerAdapter<T> extends RecyclerView.Adapter<RecommendRecyclerAdapter.ViewHolder> {
    private List<T> list = new ArrayList<>();
    private Context context;
    private int width;
    private MyImageLoader myImageLoader;

    public RecommendRecyclerAdapter(Context context) {
        this.context = context;
        myImageLoader = new MyImageLoader(R.drawable.pic_default);
        // Grid height is the first value from decodeDisplayMetrics minus DensityUtil.dip2px(20).
        // If that call returns 60 on a 1080px screen, the grid is 1020px tall. The context must be
        // an Activity.
        width = DensityUtil.decodeDisplayMetrics((Activity) context)[0]
                - DensityUtil.dip2px(20);
    }

    public void addAll(Collection<? extends T> collection) {
        if (collection != null) {
            list.addAll(collection);
            notifyDataSetChanged();
        }

    }

    public List<T> getData() {
        return list;
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the inflater applies no layout params from the item root's XML
        // attributes.
        View convertView = LayoutInflater.from(context).inflate(R.layout.activity_recommend, null,false);
        ViewHolder holder = new ViewHolder(convertView);
        holder.imageUrlList = new ArrayList<>();
        holder.gallerylistview = (GridViewInScrollView) convertView.findViewById(R.id.recommend_gv);
        holder.userDynamicAdaper = new DynamicImageStringAdaper(context, 0);
        holder.gallerylistview.setAdapter(holder.userDynamicAdaper);
        holder.recommend_title = (TextView) convertView.findViewById(R.id.recommend_title);
        holder.recommend_info = (TextView) convertView.findViewById(R.id.recommend_info);
        holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final GsonListJiaoWang data = (GsonListJiaoWang) list.get(position);
        // The position here indexes the grid. It lines up with data.getList() because imageUrlList
        // is built from that list in the same order.
        holder.gallerylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The profile opens when nobody is logged in or the tapped user is someone else.
                // Tapping your own photo does nothing.
                if (MyApplication.userData == null
                        || !data.getList().get(position).getAccount().equals(MyApplication.userData.getAccount())) {
                    Intent intent=new Intent(context,UserInfoChannelActivity.class);
                    intent.putExtra("account",data.getList().get(position).getAccount());
                    context.startActivity(intent);
                }
            }
        });

        holder.recommend_title.setText(data.getTitle());
        holder.recommend_info.setText(data.getDesc());

        // Holders are reused, so the list is cleared first; otherwise the previous group's photos
        // would be appended.
        holder.imageUrlList.clear();
        holder.gallerylistview.setVisibility(View.GONE);
        holder.gallerylistview.setVisibility(View.VISIBLE);
        // One grid cell per user, using that user's photo URL. An empty user list gives an empty
        // grid.
        for (UserData userData:data.getList()) {
            holder.imageUrlList.add(userData.getPhoto());
        }

        myImageLoader.displayImage(data.getImage(),holder.iv_icon);

        showPicGalarry(holder, holder.imageUrlList);
    }

    private void showPicGalarry(ViewHolder holder, List<String> list) {
        // The grid spans the parent width, is width pixels tall and has 5dp side margins. Fresh
        // params are set on every bind.
        LinearLayout.LayoutParams largeImageParm = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, width);
        largeImageParm.setMargins(DensityUtil.dip2px(5), 0, DensityUtil.dip2px(5), 0);
        holder.gallerylistview.setLayoutParams(largeImageParm);


        // One photo gets one column. Any other count, zero included, gets three.
        if (list.size() == 1)
            holder.gallerylistview.setNumColumns(1);
        else
            holder.gallerylistview.setNumColumns(3);
        // The nested list is cleared directly and then refilled through the nested adapter's
        // addAll.
        holder.userDynamicAdaper.getData().clear();
        holder.userDynamicAdaper.addAll(list);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        GridViewInScrollView gallerylistview;
        List<String> imageUrlList;
        DynamicImageStringAdaper userDynamicAdaper;
        TextView recommend_title;
        TextView recommend_info;
        ImageView iv_icon;

        public ViewHolder(View v) {
            super(v);
        }
    }
}
