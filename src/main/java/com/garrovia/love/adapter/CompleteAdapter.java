/*
 * Shows CompleteInfoData rows by name and narrows them by the typed text. Two lists are kept:
 * allList holds every row, and the superclass list holds the rows on screen. clear and addAll
 * update both lists, while NameFilter rebuilds only the shown list from allList, so an empty query
 * brings every row back.
 */
package com.garrovia.love.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.garrovia.love.R;
import com.garrovia.love.model.CompleteInfoData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Rows of provinces, cities, schools or constellations, each showing the name; the sidebar finds
 * rows by their pinyin header. The filter keeps the rows whose name contains the typed text.
 */
public class CompleteAdapter extends ArrayAdapter<CompleteInfoData> {
    private int res;
    // Every item added, unfiltered. The rows shown are the filtered ones.
    private List<CompleteInfoData> allList;
    private NameFilter nameFilter;

    public CompleteAdapter(Context context, int resource, List<CompleteInfoData> objects) {
        // The adapter keeps its own copies: the caller refills its list and then hands it to
        // addAll, which would add the rows twice if both shared one list.
        super(context, resource, new ArrayList<CompleteInfoData>(objects));
        // This layout is inflated for every row and must contain an R.id.tv_name TextView.
        this.res = resource;
        allList = new ArrayList<CompleteInfoData>(objects);
    }

    @Override
    public void clear() {
        allList.clear();
        super.clear();
    }

    @Override
    public void addAll(Collection<? extends CompleteInfoData> collection) {
        // super.addAll appends to the rows on screen whatever the current query is, so new rows
        // stay visible until the next filter pass.
        allList.addAll(collection);
        super.addAll(collection);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, which is why the name is set again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(res, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        name.setText(getItem(position).getName());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // The filter is created lazily and reused, so every search runs against the same allList.
        if (nameFilter == null) {
            nameFilter = new NameFilter();
        }
        return nameFilter;
    }

    private class NameFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<CompleteInfoData> values = new ArrayList<CompleteInfoData>();
            // A null constraint counts as empty, and spaces at either end are dropped. The match
            // is a plain substring test: "州" keeps "广州" and "杭州".
            String query = constraint == null ? "" : constraint.toString().trim();
            for (CompleteInfoData data : allList) {
                if (query.length() == 0 || data.getName().contains(query)) {
                    values.add(data);
                }
            }
            FilterResults results = new FilterResults();
            results.values = values;
            results.count = values.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The shown rows change, allList does not.
            CompleteAdapter.super.clear();
            // Calling the super methods skips this class's overrides, which would also empty
            // allList and lose the unfiltered rows.
            CompleteAdapter.super.addAll((List<CompleteInfoData>) results.values);
        }
    }
}
