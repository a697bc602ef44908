/*
 * Callback with no arguments, fired by OrderInfoAdapter when a clickable row is tapped.
 */
package com.meldara.record.main.adapter

interface ItemClick {
    fun itemClick()
}
