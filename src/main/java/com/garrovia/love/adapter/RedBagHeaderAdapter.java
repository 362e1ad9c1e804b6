/*
 * Shows a red-packet summary list: row 0 is a header about the signed-in user from
 * MyApplication.userData, with the total count and amount given to the constructor. Every later
 * row binds one RedBagData from the backing list. The isSend flag is fixed at construction. When
 * true, each row shows the recipient's photo, account and nickname, and when false the sender's.
 * The same flag picks the header wording and whether ll_redhead is shown. Callers fill the list
 * with addAll or clear, both of which refresh the whole adapter, and may register a listener that
 * receives the tapped RedBagData.
 */
package com.garrovia.love.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.model.RedBagData;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * T is only the container's element type: onBindViewHolder casts every element to RedBagData, so
 * elements of any other class fail with ClassCastException when their row is bound.
 */
public class RedBagHeaderAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<T> list=new ArrayList<T>();
    private Context context;
    private MyImageLoader myImageLoader;
    private OnItemClickLitener mOnItemClickLitener;
    private static final int TYPE_HEADER = 0;  //说明是带有Header的
    private static final int TYPE_ITEM = 1;  //说明是不带有header和footer的
    /**
     * Header-only values: amount goes as-is into the total_redbag_money format, and total goes
     * into the info text next to the user's nickname.
     */
    private String amount;
    private int total;
    private boolean isSend;
    public RedBagHeaderAdapter(Context context,String amount,int total,boolean isSend) {
        this.context = context;
        this.amount=amount;
        this.total=total;
        this.isSend=isSend;
        // pic_default is handed to the loader that draws every avatar in this adapter, header and
        // rows alike.
        myImageLoader=new MyImageLoader(R.drawable.pic_default);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // viewType comes from getItemViewType, so only position 0 gets the header layout; the
        // final branch throws for any other value.
        if( viewType== TYPE_ITEM) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.redbag_item, parent,
                    false);

            holder = new VHItem(convertView);
            ((VHItem) holder).headUrl = (CircleImageView) convertView.findViewById(R.id.headUrl);
            ((VHItem) holder).name = (TextView) convertView.findViewById(R.id.name);
            ((VHItem) holder).create_time = (TextView) convertView.findViewById(R.id.create_time);
            ((VHItem) holder).item_money = (TextView) convertView.findViewById(R.id.item_money);
            ((VHItem) holder).msg=(TextView)convertView.findViewById(R.id.msg);
        } else if(viewType==TYPE_HEADER) {
            View header = LayoutInflater.from(context).inflate(R.layout.red_bag_header, parent, false);
            holder = new VHHeader(header);
            ((VHHeader) holder).ll_redhead = (LinearLayout) header.findViewById(R.id.ll_redhead);
            ((VHHeader) holder).headUrl = (CircleImageView) header.findViewById(R.id.headUrl);
            ((VHHeader) holder).info = (TextView) header.findViewById(R.id.info);
            ((VHHeader) holder).money = (TextView) header.findViewById(R.id.total_money);
        }else{
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return holder;
    }

    /**
     * Set each time the header row is bound, holding that header's holder.
     */
    VHHeader vhHeader;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        //根据不同的类型将数据填充到每个View中，position减1对应数据集合的下标
        final int type=this.getItemViewType(position);
        if( type== TYPE_ITEM) {
            final VHItem itemHolder = (VHItem)holder;
            // The data index is position - 1 because the header takes adapter position 0; for
            // example, adapter position 3 reads list.get(2).
            final RedBagData data=(RedBagData)list.get(position-1);
            if (isSend) {
                //发红包
                myImageLoader.displayImageThump(data.getToUserPhoto(), itemHolder.headUrl);
                itemHolder.name.setTag(data.getToUserAccount());
                itemHolder.name.setText(data.getToUserNickName());
                itemHolder.msg.setText(data.getMsg());
                // Keeps only the text before the first space of the creation time; the value must
                // contain a space, since indexOf returning -1 makes substring(0, -1) throw.
                itemHolder.create_time.setText(data.getCreateTime().substring(0,data.getCreateTime().indexOf(" ")));
                // In the sent view an empty amount is shown as "0"; the received branch below
                // passes the amount through unchanged.
                String moneyStr = String.format(context.getResources().getString(R.string.money),data.getAmount().equals("")?"0":data.getAmount());
                itemHolder.item_money.setText(moneyStr);
            } else {
                //领红包
                myImageLoader.displayImageThump(data.getFromUserPhoto(), itemHolder.headUrl);
                itemHolder.name.setTag(data.getFromUserAccount());
                itemHolder.name.setText(data.getFromUserNickName());
                itemHolder.msg.setText(data.getMsg());
                itemHolder.create_time.setText(data.getCreateTime().substring(0,data.getCreateTime().indexOf(" ")));
                itemHolder.item_money.setText(String.format(context.getResources().getString(R.string.money), data.getAmount()));
            }
            // The listener is read at bind time, so a row bound before setOnItemClickLitener is
            // called gets no click handler until it is bound again.
            if(mOnItemClickLitener!=null) {
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickLitener.onItemClick(data);
                    }
                });
            }
        } else if(type==TYPE_HEADER) {
            vhHeader = (VHHeader) holder;
            // The header always uses the signed-in user's photo, account and nickname, so
            // MyApplication.userData must be non-null when position 0 is bound.
            myImageLoader.displayImageThump(MyApplication.userData.getPhoto(), vhHeader.headUrl);
            vhHeader.info.setTag(MyApplication.userData.getAccount());
            if (isSend) {
                //发红包
                vhHeader.info.setText(String.format(context.getResources().getString(R.string.total_redbag_info_send), MyApplication.userData.getNickName(),total));
            } else {
                //领红包
                vhHeader.info.setText(String.format(context.getResources().getString(R.string.total_redbag_info_received), MyApplication.userData.getNickName(), total));
            }
            vhHeader.money.setText(String.format(context.getResources().getString(R.string.total_redbag_money),amount));

            // ll_redhead is hidden for sent summaries and shown for received ones.
            if (isSend){
                vhHeader.ll_redhead.setVisibility(View.GONE);
            }else {
                vhHeader.ll_redhead.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra position for the header; with an empty list the adapter still shows the header
        // alone.
        return list.size()+1;
    }
    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }
    class VHHeader extends RecyclerView.ViewHolder {
        LinearLayout ll_redhead;
        CircleImageView headUrl;
        TextView info;
        TextView money;
        public VHHeader(View itemView) {
            super(itemView);
        }
    }
    class VHItem extends RecyclerView.ViewHolder {
        CircleImageView headUrl;
        TextView name;
        TextView create_time;
        TextView item_money;
        TextView msg;
        public VHItem(View itemView) {
            super(itemView);
        }
    }
    private boolean isPositionHeader(int position) {
        return position == 0;
    }
    /**
     * Takes a raw list index with no header offset, unlike the position - 1 mapping used when
     * binding.
     */
    private T getItem(int position) {
        return list.get(position);
    }
    /**
     * A null collection is ignored; otherwise the elements are appended and every row, header
     * included, is rebound.
     */
    public void addAll(Collection<? extends T> collection) {
        if (collection != null) {
            list.addAll(collection);
            notifyDataSetChanged();
        }
    }
    /**
     * Returns the adapter's own list rather than a copy, so direct edits show up only after a
     * notify call.
     */
    public List<T> getData() {
        return list;
    }


    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Receives the RedBagData of a tapped data row; the header row never calls it.
     */
    public interface OnItemClickLitener
    {
        void onItemClick(RedBagData data);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
}
