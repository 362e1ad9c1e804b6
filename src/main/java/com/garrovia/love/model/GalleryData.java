/*
 * Gallery image with its url and an in-memory Bitmap. The Bitmap comes back null after any Gson
 * round trip or Serializable copy.
 */
package com.garrovia.love.model;

import android.graphics.Bitmap;

public class GalleryData extends BaseData {
    private String url;
    // Local preview only: transient keeps it out of Gson and out of Serializable extras.
    private transient Bitmap bitmap;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
