/*
 * Binds OrderInfo name/value pairs into list rows and makes only the status row clickable,
 * forwarding its taps to an ItemClick that the host registers through setItemClick.
 */
package com.meldara.record.main.adapter

import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.meldara.record.R
import com.meldara.record.entity.OrderInfo

class OrderInfoAdapter : BaseQuickAdapter<OrderInfo?, BaseViewHolder?>(R.layout.item_order_info) {

    /**
     * Must be set before an eligible row is tapped, because reading an unset lateinit property
     * throws.
     */
    private lateinit var mItemClick: ItemClick
    fun setItemClick(itemClick: ItemClick) {
        this.mItemClick = itemClick
    }

    override fun convert(holder: BaseViewHolder?, item: OrderInfo?) {
        holder?.getView<TextView>(R.id.tv_title)?.text = item?.name
        holder?.getView<TextView>(R.id.tv_value)?.text = item?.value
        // Elvis binds tighter than ==, so a null name is compared as an empty string and fails the
        // match.
        if (item?.name ?: "" == "双录状态" && item?.value != "待录制" && item?.value != "已关闭") {
            holder?.getView<RelativeLayout>(R.id.rl_container)?.setOnClickListener {
                mItemClick.itemClick()
            }
            holder?.getView<TextView>(R.id.tv_value)?.setTextColor(mContext.resources.getColor(R.color.color_FF890D))
        } else {
            // Rows are recycled, so the listener and color must be reset here or a reused row
            // keeps the previous row's click and highlight.
            holder?.getView<RelativeLayout>(R.id.rl_container)?.setOnClickListener(null)
            holder?.getView<TextView>(R.id.tv_value)?.setTextColor(mContext.resources.getColor(R.color.color_333333))
        }
    }

}
