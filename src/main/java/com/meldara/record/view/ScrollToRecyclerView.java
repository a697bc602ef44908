/*
 * A RecyclerView that accepts absolute scrollTo calls and reports its vertical scroll offset to
 * one optional listener. scrollTo turns the target into a relative scrollBy from the current
 * offsets, and every constructor registers an internal scroll listener that forwards the new
 * offset after each scroll.
 */
package com.meldara.record.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollToRecyclerView extends RecyclerView {

    private RecyclerScrollChangeListener mScrollListener = null;

    public ScrollToRecyclerView(@NonNull Context context) {
        super(context);
        addScrollListener();
    }

    public ScrollToRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addScrollListener();
    }

    public ScrollToRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addScrollListener();
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        // Moves by the gap between target and current offset: a target y of 300 with an offset of
        // 120 gives scrollBy(0, 180). The offsets are the layout manager's estimates.
        scrollBy(x - computeHorizontalScrollOffset(),
                y - computeVerticalScrollOffset());
    }

    private void addScrollListener() {
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mScrollListener != null) {
                    // Sends the absolute vertical offset, not dy; nothing is sent while no
                    // listener is set.
                    mScrollListener.ScrollChange(recyclerView.computeVerticalScrollOffset());
                }
            }
        });
    }

    public void setRecyclerScrollListener(RecyclerScrollChangeListener mScrollListener) {
        this.mScrollListener = mScrollListener;
    }

    public interface RecyclerScrollChangeListener {
        void ScrollChange(int y);
    }
}
