/*
 * Shows roles as a single-choice list of radio buttons whose checked state lives in each
 * RoleData's selected flag, not in the views. Each bind copies that flag to the button, labels it
 * and gives it the role id as its view id. A click toggles the flag, clears every other selected
 * role, and redraws the whole list through notifyDataSetChanged.
 */
package com.garrovia.love.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garrovia.love.R;
import com.garrovia.love.model.RoleData;

import java.util.ArrayList;
import java.util.List;

public class RoleAdapter<T> extends MyBaseAdapter {

    private List<T> list = new ArrayList<T>();
    private List<Integer> checkIds = new ArrayList<Integer>();
    private List<RoleData> checkedList;
    private Context context;
    ViewHolder viewHolder;

    public RoleAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_role_list, null);
            viewHolder = new ViewHolder();
            viewHolder.cb_role = (RadioButton) convertView.findViewById(R.id.cb_role);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The button state is always taken from the model, so a recycled button never keeps the
        // check of the row it showed before.
        final RoleData roleData = (RoleData) getData().get(position);
        if (roleData.isSelected())
            viewHolder.cb_role.setChecked(true);
        else {
            viewHolder.cb_role.setChecked(false);
        }
        viewHolder.cb_role.setText(roleData.getName());
        // Role ids must be numeric strings, since the parsed id becomes the button's view id and
        // the click handler compares against it.
        viewHolder.cb_role.setId(Integer.parseInt(roleData.getId()));
        viewHolder.cb_role.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Tapping a selected role clears it and leaves none selected; tapping id 2 while id
               // 1 is selected sets 2, and the loop clears 1 because 1 differs from the clicked
               // view id 2.
               if (roleData.isSelected()){
                   roleData.setSelected(false);
               }else {
                   roleData.setSelected(true);
                   for (int i=0;i<getData().size();i++){
                       RoleData role = (RoleData) getData().get(i);
                       if (role.isSelected() && Integer.parseInt(role.getId()) != v.getId()){
                           role.setSelected(false);
                       }
                   }
               }
                // Needed because the loop changes other rows' flags, which only show after every
                // visible row is bound again.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    static class ViewHolder {
        RadioButton cb_role;
        TextView tv_role_name;
    }
}
