/*
 * Keeps its own list of items for a RecyclerView and shows each one as a dealdetail_list_item row
 * with date, type, amount and balance. addAll and clear change the list and then call
 * notifyDataSetChanged, so the whole list is rebound each time. onCreateViewHolder looks up the
 * four text views once per holder, and onBindViewHolder only fills them in. Items are cast to
 * DealListItem when bound, so T has to be DealListItem or a subclass, or binding throws
 * ClassCastException.
 */
package com.garrovia.love.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrovia.love.R;
import com.garrovia.love.model.DealListItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DealDetailRecyclerAdapter<T> extends RecyclerView.Adapter<DealDetailRecyclerAdapter.ViewHolder>{

  /**
   * Created up front, so getData and getItemCount never meet a null list.
   */
  private List<T> list = new ArrayList<>();
  private Context context;
  
  public DealDetailRecyclerAdapter(Context context){
    this.context = context;
  }
  
  public void addAll(Collection<? extends T> collection) {
     // A null collection is ignored without a refresh. Duplicate items are appended again.
     if (collection != null) {
            this.list.addAll(collection);
            notifyDataSetChanged();
           }
     }
  
  /**
   * Returns the live list, and changes made through it do not trigger a refresh.
   */
  public  List<T> getData() {
          return list;
      }

  public  void clear() {
          this.list.clear();
          notifyDataSetChanged();
      }
  
  public static class ViewHolder extends RecyclerView.ViewHolder {
    /**
     * Assigned by onCreateViewHolder right after construction, not by the constructor.
     */
    TextView  deal_date, deal_type, deal_amount, deal_balance;
    
    public ViewHolder(View v) {
      super(v);
    }
    
  }
  
  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Passing the parent with attachToRoot false gives the row the parent's layout params while
    // leaving the attaching to RecyclerView.
    View convertView = LayoutInflater.from(context).inflate(R.layout.dealdetail_list_item, parent, false);
    ViewHolder holder = new ViewHolder(convertView);
    holder.deal_date = (TextView) convertView.findViewById(R.id.deal_date);
    holder.deal_type =(TextView) convertView.findViewById(R.id.deal_type);
    holder.deal_amount =(TextView) convertView.findViewById(R.id.deal_amount);
    holder.deal_balance =(TextView) convertView.findViewById(R.id.deal_balance);
    return holder;
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, final int position) {
    final DealListItem data = (DealListItem) list.get(position);  
    holder.deal_date.setText(data.getCreateTime());
    // The type column shows the item's remark text.
    holder.deal_type.setText(data.getRemark());
    holder.deal_amount.setText(data.getAmount());
    holder.deal_balance.setText(data.getBalance());
  }

  @Override
  public int getItemCount() {
    // The row count tracks the list, so it is 0 after clear.
    return list.size();
  }
}
