/*
 * Adds pull-to-refresh and load-more to a ListView by driving two extra rows. The header row is
 * grown by changing its TextView's height, and the footer row is stretched by changing its bottom
 * padding. onTouchEvent turns finger movement into those sizes through the two setters. On release
 * it either starts the action, if the pull passed triggerHeight, or collapses the row. The
 * refreshing and loading flags block repeats until the caller ends the work with stopRefresh or
 * stopLoadMore, after the listener's onRefresh or onLoadMore. Touch handling never consumes events
 * itself, so normal list scrolling always runs as well.
 */
package com.garrovia.love.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-down-to-refresh in a header row and load-more in a footer row. The header
 * row always counts as position 0. Load-more runs on a click on the footer or, while pulling is
 * enabled (setPullIsEnable), on pulling up past the end of the list.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * The row grows by the finger movement divided by this rate: a 90-pixel drag changes it by 50
     * pixels.
     */
    private static final float PULL_RATE = 1.8f;

    private TextView headerText;
    private LinearLayout footerLayout;
    private TextView footerText;
    /**
     * 60dp: how far a row must be pulled before a release starts the action; also the height of
     * the header while refreshing.
     */
    private int triggerHeight;
    private IXListViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = false;
    private boolean pullIsEnable = true;
    private boolean refreshing = false;
    private boolean loading = false;
    /**
     * -1 marks that no drag is being tracked; it is reset when a gesture ends so the next one does
     * not measure from a stale position.
     */
    private float lastY = -1;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        triggerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

        LinearLayout headerLayout = new LinearLayout(context);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setText("下拉刷新");
        // Height 0 hides the header until it is pulled or a refresh starts; setHeaderHeight later
        // changes this same LayoutParams object.
        headerLayout.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Added as a non-selectable header, so it takes position 0 and cannot be clicked as an
        // item.
        addHeaderView(headerLayout, null, false);

        footerLayout = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setText("查看更多");
        // Hidden until setPullLoadEnable(true) shows it.
        footerText.setVisibility(View.GONE);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The footer text is 45dp high, three quarters of triggerHeight.
        footerLayout.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, triggerHeight * 3 / 4));
        addFooterView(footerLayout, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Visibility follows the flag, so a disabled footer neither shows nor can be clicked.
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /** Whether pulling up past the end of the list loads more. */
    public void setPullIsEnable(boolean enable) {
        pullIsEnable = enable;
    }

    /** Shows the header as refreshing and asks the listener to refresh. */
    public void startRefresh() {
        // Repeated calls during a refresh are ignored, so the listener gets one onRefresh per
        // refresh.
        if (refreshing) {
            return;
        }
        refreshing = true;
        // Runs while refreshing is already true, so setHeaderHeight leaves the header text alone
        // and the refreshing text set next stays.
        setHeaderHeight(triggerHeight);
        headerText.setText("正在刷新...");
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void stopRefresh() {
        // The flag is cleared first so that setHeaderHeight(0) also sets the header text back to
        // the pull hint.
        refreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footerText.setText("查看更多");
    }

    private void startLoadMore() {
        // Covers both triggers, the footer click and a released pull, so neither can start a load
        // while one runs or while loading is disabled.
        if (loading || !pullLoadEnable) {
            return;
        }
        loading = true;
        footerText.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private int headerHeight() {
        // The header's pulled size is its text view's layout height; there is no separate field
        // for it.
        return headerText.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerText.getLayoutParams();
        // Negative heights are clamped to 0, so pushing back up past closed just keeps the header
        // hidden.
        lp.height = Math.max(height, 0);
        headerText.setLayoutParams(lp);
        // While refreshing the text stays as set by startRefresh; otherwise it switches to the
        // release hint only when strictly taller than triggerHeight, e.g. 61dp but not 60dp.
        if (!refreshing) {
            headerText.setText(lp.height > triggerHeight ? "松开刷新数据" : "下拉刷新");
        }
    }

    private void setFooterPull(int pull) {
        // The footer's pull is held as bottom padding and clamped at 0, in the same way as the
        // header height.
        footerLayout.setPadding(0, 0, 0, Math.max(pull, 0));
        if (!loading) {
            footerText.setText(pull > triggerHeight ? "松开载入更多" : "查看更多");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Starts tracking when the first event seen in a gesture is not a down, so the first move
        // does not measure from -1.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive dy means the finger moved down, which opens the header; negative dy
                // opens the footer.
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Only at the top of the list, and only while the header is already open or the
                // finger moves down; once open, moving up shrinks it again.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (headerHeight() > 0 || dy > 0)) {
                    setHeaderHeight((int) (headerHeight() + dy / PULL_RATE));
                    // Keeps the list at the top so the growing header stays in view instead of
                    // being scrolled away.
                    setSelection(0);
                } else if (pullLoadEnable && pullIsEnable && !loading
                        && getLastVisiblePosition() == getCount() - 1
                        && (footerLayout.getPaddingBottom() > 0 || dy < 0)) {
                    // dy is negative here, so subtracting it increases the padding: a 90-pixel
                    // upward move adds 50 pixels.
                    setFooterPull((int) (footerLayout.getPaddingBottom() - dy / PULL_RATE));
                }
                break;
            // Up, cancel and any other action, including a second finger touching down, end the
            // pull here.
            default:
                lastY = -1;
                // A header that is open for a running refresh is left as it is; stopRefresh closes
                // it.
                if (!refreshing && headerHeight() > 0) {
                    if (pullRefreshEnable && headerHeight() > triggerHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                if (footerLayout.getPaddingBottom() > 0) {
                    // Read before setFooterPull(0) resets the padding, which the decision depends
                    // on.
                    boolean load = footerLayout.getPaddingBottom() > triggerHeight;
                    setFooterPull(0);
                    if (load) {
                        startLoadMore();
                    }
                }
                break;
        }
        // Always passes the event on, so the list also scrolls normally during and after a pull.
        return super.onTouchEvent(ev);
    }
}
