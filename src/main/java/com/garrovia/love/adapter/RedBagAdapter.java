/*
 * Lists red-packet records (RedBagData) in a RecyclerView. Each row shows the recipient's avatar
 * and nickname, the message, the date and the formatted amount. Every position uses the same
 * redbag_item layout. addAll and clear change the backing list and refresh every row. A tap on a
 * row hands its record to the listener, if one was set before that row was bound.
 */
package com.garrovia.love.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrovia.love.R;
import com.garrovia.love.model.RedBagData;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RedBagAdapter<T> extends RecyclerView.Adapter<RedBagAdapter.ViewHolder> {
    private List<T> list = new ArrayList<>();
    private Context context;
    private OnItemClickLitener mOnItemClickLitener;
    private MyImageLoader myImageLoader;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private boolean isSend;
    private String amount;//金额
    private int total;
    public RedBagAdapter(Context context,String amount,int total,boolean isSend) {
        this.context = context;
        this.amount=amount;
        this.total=total;
        this.isSend=isSend;
        myImageLoader = new MyImageLoader(R.drawable.pic_default);
    }


    public void setOnItemClickLitener(
            OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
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
        View convertView = LayoutInflater.from(context).inflate(R.layout.redbag_item, parent,false);
        ViewHolder holder = new ViewHolder(convertView);
        holder.headUrl = (CircleImageView) convertView
                .findViewById(R.id.headUrl);
        holder.name = (TextView) convertView.findViewById(R.id.name);
        holder.create_time = (TextView) convertView.findViewById(R.id.create_time);
        holder.item_money = (TextView) convertView.findViewById(R.id.item_money);
        holder.msg= (TextView) convertView.findViewById(R.id.msg);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
            // The cast assumes every element is RedBagData, whatever T is.
            final RedBagData data = (RedBagData) list.get(position);
            myImageLoader.displayImageThump(data.getToUserPhoto(), holder.headUrl);
            holder.name.setTag(data.getToUserAccount());
            holder.name.setText(data.getToUserNickName());
            holder.msg.setText(data.getMsg());
            // Keeps only the text before the first space, i.e. the date part of a "date time"
            // stamp. If the stamp has no space, indexOf returns -1 and substring throws.
            holder.create_time.setText(data.getCreateTime().substring(0,data.getCreateTime().indexOf(" ")));
            // The amount is put into the money string resource with String.format. The resource's
            // placeholder must match the type getAmount returns.
            String moneyStr=String.format(context.getResources().getString(R.string.money),data.getAmount());
            holder.item_money.setText(moneyStr);
            // Attached only when a listener is already set. Rows bound before that keep no click
            // handler until they are bound again.
            if (mOnItemClickLitener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickLitener.onItemClick(data);
                    }
                });
            }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView headUrl;
        TextView name;
        TextView create_time;
        TextView item_money;
        TextView msg;

        public ViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Receives the record of the tapped row.
     */
    public static interface OnItemClickLitener {
        void onItemClick(RedBagData data);
    }
}
