/*
 * Wraps a ListView in a PopupWindow that drops down under an anchor view. The list shows the items
 * list through an ArrayAdapter built on that same list object, so addItems only has to append and
 * notify. The popup is sized to a fixed width in dp and its content height, and it closes on
 * outside touches.
 */
package com.garrovia.love.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * A drop-down menu: a popup holding a list of text items.
 */
public class PPCPopMenu extends PopupWindow {
    /**
     * Backs the adapter directly: the adapter was built on this list object, so any change here
     * must be followed by notifyDataSetChanged.
     */
    private final ArrayList<String> items = new ArrayList<String>();
    private final ArrayAdapter<String> adapter;
    private final ListView listView;

    public PPCPopMenu(Context context) {
        super(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items);
        listView = new ListView(context);
        listView.setAdapter(adapter);
        setContentView(listView);
        // 140dp in pixels: with a density of 2.0 this gives 280 pixels.
        setWidth((int) (140 * context.getResources().getDisplayMetrics().density));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A PopupWindow needs a background drawable for outside touches and the back key to
        // dismiss it on older platform versions.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * Appends to what is already there; nothing is ever removed, and duplicates are kept.
     */
    public void addItems(ArrayList<String> newItems) {
        items.addAll(newItems);
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /** Drops down below the anchor, yOff pixels further down. */
    public void showAsDropDown(View anchor, int yOff) {
        // Passes an x offset of 0, so the popup's left edge lines up with the anchor's left edge.
        showAsDropDown(anchor, 0, yOff);
    }
}
