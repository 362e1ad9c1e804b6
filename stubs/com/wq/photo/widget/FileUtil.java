// Stand-in for the com.wq.photo picker library's widget.FileUtil (the library is not served).
package com.wq.photo.widget;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Media-store helpers of the photo picker.
 */
public class FileUtil {
    private final Context context;

    public FileUtil(Context context) {
        this.context = context;
    }

    /** The id of the newest image in the media store, or 0 when there is none. */
    public int getLatestImageId() {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media._ID + " DESC");
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
