/*
 * Shows withdrawal history as rows of the item_withdraw_history layout, each with time, amount and
 * state, striped by position. Items are appended with addAll or dropped with clear, and each call
 * redraws the whole list. Every element is cast to GsonWithDraw when bound.
 */
package com.garrovia.love.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrovia.love.R;
import com.garrovia.love.model.GsonWithDraw;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WithDrawHistoryRecyclerAdapter<T> extends RecyclerView.Adapter<WithDrawHistoryRecyclerAdapter.ViewHolder> {

    private List<T> list = new ArrayList<>();
    private Context context;

    public WithDrawHistoryRecyclerAdapter(Context context) {
        this.context = context;
    }

    public void addAll(final Collection<? extends T> collection) {
        if (collection != null) {
            list.addAll(collection);
            notifyDataSetChanged();
        }
    }

    public List<T> getData() {
        // Returns the backing list itself, so changes made through it are not announced to the
        // RecyclerView.
        return list;
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_withdraw_history, parent, false);
        ViewHolder holder = new ViewHolder(convertView);
        holder.ll_withdraw = (LinearLayout) convertView.findViewById(R.id.ll_withdraw);
        holder.withdraw_time = (TextView) convertView.findViewById(R.id.withdraw_time);
        holder.withdraw_money = (TextView) convertView.findViewById(R.id.withdraw_money);
        holder.withdraw_state = (TextView) convertView.findViewById(R.id.withdraw_state);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The cast relies on callers adding only GsonWithDraw items, whatever the generic
        // parameter says.
        GsonWithDraw data = (GsonWithDraw) list.get(position);
        // Even positions (0, 2, 4…) get a light green background and 14sp text, and odd ones get
        // white with 12sp. Both branches set every property, so a recycled holder never keeps the
        // other row's style.
        if (position % 2 == 0) {
            holder.ll_withdraw.setBackgroundColor(context.getResources().getColor(R.color.color_green_light));
            holder.withdraw_time.setTextSize(14f);
            holder.withdraw_money.setTextSize(14f);
            holder.withdraw_state.setTextSize(14f);
        } else {
            holder.ll_withdraw.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.withdraw_time.setTextSize(12f);
            holder.withdraw_money.setTextSize(12f);
            holder.withdraw_state.setTextSize(12f);
        }
        // The text fields are rewritten on every bind for the same recycling reason.
        holder.withdraw_time.setText(data.getTime());
        holder.withdraw_money.setText(data.getMoney());
        holder.withdraw_state.setText(data.getState());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_withdraw;
        TextView withdraw_time;
        TextView withdraw_money;
        TextView withdraw_state;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
