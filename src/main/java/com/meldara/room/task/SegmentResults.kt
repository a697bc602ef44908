/*
 * A growable list of SegmentResult entries whose overrides only forward to ArrayList, so size,
 * lookup and removal behave as in a plain ArrayList.
 */
package com.meldara.room.task

import java.util.ArrayList

class SegmentResults : ArrayList<SegmentResult>() {
    override val size: Int
        get() = super.size

    /**
     * Matching uses data-class equality, so every constructor field of SegmentResult, including
     * state and procList, must be equal.
     */
    override fun contains(element: SegmentResult): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: SegmentResult): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: SegmentResult): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: SegmentResult): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): SegmentResult {
        return super.removeAt(index)
    }


}
