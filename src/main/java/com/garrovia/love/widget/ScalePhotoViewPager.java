/*
 * Lets a ViewPager hold pinch-zoomable pages without crashing: an IllegalArgumentException from
 * the pager's intercept check is swallowed. In that case the event stays with the page.
 */
package com.garrovia.love.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager for zoomable PhotoView pages: a pinch can hand the pager pointer indexes it no
 * longer tracks, which ViewPager reports with IllegalArgumentException; such events are ignored.
 */
public class ScalePhotoViewPager extends ViewPager {

    public ScalePhotoViewPager(Context context) {
        super(context);
    }

    public ScalePhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false means the pager does not take this event, so the touched page keeps
            // the gesture.
            return false;
        }
    }
}
