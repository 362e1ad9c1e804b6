/*
 * Draws 27 index letters spread evenly down the view and scrolls an attached ListView when one is
 * touched or dragged over. Touch position maps to a letter, and scrollTo looks for the first list
 * position with that initial. Lookup first unwraps a HeaderViewListAdapter and keeps its header
 * count as an offset. It then uses the adapter's SectionIndexer when there is one, and otherwise
 * scans the items through headerOf. setListView and setType must be called first: with no list
 * nothing scrolls, and with no matching type no item ever matches.
 */
package com.garrovia.love.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.garrovia.love.model.CompleteInfoData;
import com.garrovia.love.model.UserData;

/**
 * The A-Z (and #) index beside a list sorted by initial: touching a letter scrolls the list to
 * the first row of that letter. The rows' initials come from the adapter's SectionIndexer, or
 * else from the rows' header field: UserData for type "friend", CompleteInfoData for "complete".
 */
public class Sidebar extends View {
    /**
     * The order fixes both the drawing order and which letter a touch height selects; "#" is last.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;
    private String type;

    public Sidebar(Context context) {
        this(context, null);
    }

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF8C8C8C);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal slot: a 540-pixel-high view gives 20 pixels per letter.
        float itemHeight = (float) getHeight() / LETTERS.length;
        // Text is 80% of the smaller of slot height and view width, so letters fit a tall narrow
        // bar and a short wide one alike.
        paint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
        float x = getWidth() / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            // ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // down and centres each glyph in its slot; with a 20-pixel slot, letter 0 is centred
            // at y = 10.
            canvas.drawText(LETTERS[i], x, itemHeight * (i + 0.5f) - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // At y = 300 in a 540-pixel view the index is (int) 15.0 = 15, which is "P"; a drag
            // above or below the view gives an index outside 0..26, which is clamped to the first
            // or last letter.
            int index = (int) (event.getY() / getHeight() * LETTERS.length);
            scrollTo(LETTERS[Math.max(0, Math.min(index, LETTERS.length - 1))]);
        }
        // Always consuming the event keeps the move events coming after the down, so dragging
        // along the bar keeps scrolling.
        return true;
    }

    private void scrollTo(String letter) {
        if (listView == null || listView.getAdapter() == null) {
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        int offset = 0;
        if (adapter instanceof HeaderViewListAdapter) {
            // Positions from the wrapped adapter leave out the list's header rows, so the header
            // count is added back before setSelection.
            offset = ((HeaderViewListAdapter) adapter).getHeadersCount();
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof SectionIndexer) {
            SectionIndexer indexer = (SectionIndexer) adapter;
            Object[] sections = indexer.getSections();
            // Sections are compared by their string form, so the indexer's sections must be the
            // same single letters used here.
            for (int i = 0; sections != null && i < sections.length; i++) {
                if (letter.equals(String.valueOf(sections[i]))) {
                    listView.setSelection(indexer.getPositionForSection(i) + offset);
                    return;
                }
            }
            // With a SectionIndexer present, a letter that is not among its sections does not fall
            // back to the item scan; the list just stays where it is.
            return;
        }
        // Linear scan from the top, so the first item whose header equals the letter is selected.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (letter.equals(headerOf(adapter.getItem(i)))) {
                listView.setSelection(i + offset);
                return;
            }
        }
    }

    /**
     * Returns null for any other type, including none set, or for an item of a different class;
     * null never equals a letter, so such items are never matched.
     */
    private String headerOf(Object item) {
        if ("friend".equals(type) && item instanceof UserData) {
            return ((UserData) item).getHeader();
        }
        if ("complete".equals(type) && item instanceof CompleteInfoData) {
            return ((CompleteInfoData) item).getHeader();
        }
        return null;
    }
}
