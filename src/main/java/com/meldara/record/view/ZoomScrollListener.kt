package com.meldara.record.view

/**
 * What the owner does to the picture in a ZoomScrollLayout: a drag moves its rendered box to
 * (x, y) (top-left, in the layout's pixels); a pinch scales it, continuously and at the end.
 */
interface ZoomScrollListener {
    fun onScroll(x: Int, y: Int)

    fun onScale(scale: Float)

    fun onScaleEnd(scale: Float)
}
