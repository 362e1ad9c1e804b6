/*
 * Shows a grid of gallery pictures in a RecyclerView and, when edit mode is on, lets the user tick
 * pictures into a selection list. Callers fill the adapter with addAll and read the ticks through
 * getCheckedList, while setEdit rebinds every row so the checkboxes appear or hide. Each bound
 * cell opens DragImageActivity with the URLs of all items and the tapped index. Items are cast to
 * GalleryData when bound, so T must hold GalleryData objects at run time.
 */
package com.garrovia.love.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.garrovia.love.R;
import com.garrovia.love.activity.DragImageActivity;
import com.garrovia.love.model.GalleryData;
import com.garrovia.love.tools.MyImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Gallery grid adapter; in edit mode each item shows a checkbox for selecting pictures.
 */
public class GalleyAdapter<T> extends RecyclerView.Adapter<GalleyAdapter.ViewHolder>{
	private Context context;
	private List<T> list = new ArrayList<T>();
	private MyImageLoader myImageLoader;
	private List<Integer> checkIds = new ArrayList<Integer>();
	private boolean edit = false;
	/**
	 * Holds the selected pictures and stays null until the first checkbox is ticked, so
	 * getCheckedList returns null before then; lookup and removal use GalleryData.equals.
	 */
	private List<GalleryData> checkedList;
	//选中按钮监听
	private OnCheckBoxClickListener onCheckClickListener;
	
	public GalleyAdapter(Context context) {
		this.context = context;
		myImageLoader = new MyImageLoader(R.drawable.pic_default);
	}
			
    /**
     * Appends rather than replaces, and a null collection is ignored with no refresh sent; call
     * clear first to reload.
     */
    @SuppressWarnings("unchecked") 
    public void addAll(Collection<? extends T> collection) { 
        if(collection != null){ 
            list.addAll(collection); 
            this.notifyDataSetChanged(); 
        } 
    } 
	
    /**
     * Returns the live backing list, so changes made through it are not shown until the adapter is
     * notified.
     */
    public List<T> getData() {
    	return list;
    }
    
    public void clear() { 
        list.clear(); 
        this.notifyDataSetChanged(); 
    } 
    
	public List<GalleryData> getCheckedList() {
		return checkedList;
	}
	
    /**
     * A full refresh is needed because checkbox visibility is decided for each row in
     * onBindViewHolder.
     */
    public void setEdit(boolean edit) {
		this.edit = edit;
		notifyDataSetChanged();
	}
    
	public boolean isEdit() {
		return edit;
	}
	
	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView imageView;
		CheckBox checkBox;

		public ViewHolder(View v) {
			super(v);
		}
	}
    
	@SuppressWarnings("unchecked")
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.galley_list_item,parent, false);
		ViewHolder holder = new ViewHolder(convertView);
		holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
		holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
		return holder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		final GalleryData galleryData = (GalleryData) list.get(position);
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends every item's URL in list order plus the bound position, so the viewer can
				// page through all pictures; with three items, tapping the second sends three URLs
				// and selectPosition 1.
				Intent intent = new Intent(context, DragImageActivity.class);
				ArrayList<String> imgs = new ArrayList<String>();
				for (int i = 0; i < list.size(); i++) {
					imgs.add(((GalleryData) list.get(i)).getUrl());
				}
				intent.putExtra("imgList", imgs);
				intent.putExtra("selectPosition", position);
				context.startActivity(intent);
			}
		});
		myImageLoader.displayImageThump(galleryData.getUrl(), holder.imageView);
		if (edit) {
			holder.checkBox.setVisibility(View.VISIBLE);
			// Checked state comes from checkedList, not from the recycled view, so a reused cell
			// shows the selection of the item now bound. The match uses GalleryData.equals. The
			// listener of the item bound before is dropped first, so setting the state does not
			// change that item's selection.
			holder.checkBox.setOnCheckedChangeListener(null);
			if (checkedList != null && checkedList.contains(galleryData)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (checkedList == null) {
						checkedList = new ArrayList<GalleryData>();
					}
					// Ticking adds the item and unticking removes one equal item; the adapter's
					// own list is never changed here.
					if (isChecked) {
						checkedList.add(galleryData);
					} else {
						checkedList.remove(galleryData);
					}
					// The listener is told only that the selection changed and reads the new
					// contents through getCheckedList.
					if (onCheckClickListener != null) {
						onCheckClickListener.onClick();
					}
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the checkbox's layout space, so cells keep the same
			// size in both modes.
			holder.checkBox.setVisibility(View.INVISIBLE);
		}
	}

	public void setOnCheckClickListener(OnCheckBoxClickListener onClickListener) {
		this.onCheckClickListener = onClickListener;
	}
	
	@Override
	public int getItemCount() {
		return list.size();
	}

	public interface OnCheckBoxClickListener {
		public void onClick();
	}
}
