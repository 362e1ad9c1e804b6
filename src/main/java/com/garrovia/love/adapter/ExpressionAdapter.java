/*
 * Shows each drawable name as a padded ImageView cell of fixed height. A cell is built in code
 * only when the grid offers none to recycle, and every call swaps only its image.
 */
package com.garrovia.love.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.garrovia.love.tools.DensityUtil;

import java.util.List;

/**
 * One emoji page: each item is a drawable name ("ee_1" ... or "delete_expression") and is shown
 * as that drawable. The resource argument is not used, because the cells are built here.
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

    public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is always one of the ImageViews built below, so the cast holds.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(getContext());
            imageView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(40)));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int padding = DensityUtil.dip2px(5);
            imageView.setPadding(padding, padding, padding, padding);
        }
        // The name is looked up among the app's drawables, e.g. "ee_3" gives R.drawable.ee_3.
        int resId = getContext().getResources().getIdentifier(getItem(position), "drawable",
                getContext().getPackageName());
        // getIdentifier returns 0 when no drawable has the given name.
        imageView.setImageResource(resId);
        return imageView;
    }
}
