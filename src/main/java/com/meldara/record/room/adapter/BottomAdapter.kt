/*
 * Shows each string of the list as the text of tv_name in an item_botto_pop row; a null item
 * leaves the text empty.
 */
package com.meldara.record.room.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.meldara.record.R

class BottomAdapter : BaseQuickAdapter<String,BaseViewHolder>(R.layout.item_botto_pop) {
    override fun convert(helper: BaseViewHolder?, item: String?) {
        helper?.getView<TextView>(R.id.tv_name)?.text = item
    }
}
