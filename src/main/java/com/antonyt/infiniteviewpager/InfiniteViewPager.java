/*
 * Listens for page selection, reads the row count of the selected page's grid and compares it with
 * the count it remembered. It calls expandView or shrinkView with the old and new counts. The
 * adapter must be a DatePagerAdapter, since getTotalRows casts it.
 */
package com.antonyt.infiniteviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.jalvidor.calendar.R;
import com.roomorama.caldroid.DatePagerAdapter;

/**
 * A pager of date grids that runs on both ways from its adapter's middle page. When the grid on
 * view has more or fewer rows than the one before, its Listener hears expandView or shrinkView.
 */
public class InfiniteViewPager extends ViewPager {

    public interface Listener {
        void expandView(int oldRows, int newRows);

        void shrinkView(int oldRows, int newRows);
    }

    private Listener mListener;
    /**
     * Rows of the last selected page; it stays 0 until a page has been selected.
     */
    private int mRows;

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int rows = getTotalRows();
                // mRows > 0 skips the very first selection, so nothing is reported then; going
                // from 5 rows to 6 calls expandView(5, 6).
                if (mListener != null && mRows > 0 && rows > mRows) {
                    mListener.expandView(mRows, rows);
                } else if (mListener != null && mRows > 0 && rows < mRows) {
                    mListener.shrinkView(mRows, rows);
                }
                // Stored even without a listener, so the next change is measured from the page
                // actually shown.
                mRows = rows;
            }
        });
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * @return the rows of the grid on view
     */
    public int getTotalRows() {
        // Seven dates fill a row, so 42 cells give 6 rows; with no adapter the result is 0.
        return getAdapter() == null ? 0
                : ((DatePagerAdapter) getAdapter()).getGridAdapter(getCurrentItem()).getCount() / 7;
    }

    public int getRowHeight() {
        // The same dimension sets each cell's height in CaldroidGridAdapter, so rows times this
        // gives the grid's height.
        return getResources().getDimensionPixelSize(R.dimen.date_picker_row_height);
    }
}
