package com.meldara.record.view

import androidx.recyclerview.widget.RecyclerView

/**
 * Calls onBottom each time the list has been scrolled (or laid out) so that it cannot scroll
 * further down.
 */
open class OnRecyclerViewScrollListener : RecyclerView.OnScrollListener(), OnBottomListener {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (!recyclerView.canScrollVertically(1)) {
            onBottom()
        }
    }

    override fun onBottom() {
    }
}
