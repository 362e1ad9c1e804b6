/*
 * Keeps one Object list for BaseAdapter subclasses and answers count, item and id from it, so a
 * subclass only has to supply getView.
 */
package com.garrovia.love.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the ListView/GridView adapters: holds the item list. Subclasses cast getData()
 * elements to their own type in getView.
 */
public abstract class MyBaseAdapter extends BaseAdapter {
    /**
     * This list is never replaced, so the reference from getData always points at the list in use.
     */
    private List<Object> list = new ArrayList<Object>();

    /**
     * The context is not kept here, so subclasses store their own.
     */
    public MyBaseAdapter(Context context) {
        super();
    }

    /**
     * Returns the live list. Changes made through it need notifyDataSetChanged to show.
     */
    public List<Object> getData() {
        return list;
    }

    /**
     * A null list is ignored. Items are appended and the view is refreshed.
     */
    public void addAll(List<?> data) {
        if (data != null) {
            list.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when items are inserted before a row.
        return position;
    }
}
