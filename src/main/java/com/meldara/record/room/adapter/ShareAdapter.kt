/*
 * Binds each ShareUser to an item_share row that shows a role prefix chosen from type in front of
 * the name, the phone number, and a selected or unselected icon chosen from state.
 */
package com.meldara.record.room.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.meldara.record.R
import com.meldara.record.room.entity.ShareUser

class ShareAdapter : BaseQuickAdapter<ShareUser,BaseViewHolder>(R.layout.item_share) {

    override fun convert(helper: BaseViewHolder?, item: ShareUser?) {
        // Type codes 1 to 4 pick a prefix ending in a hyphen; any other code, or a null item, gets
        // the else prefix.
        val prefix = when(item?.type){
            1 -> "代理人-"
            2 -> "投保人-"
            3 -> "被保人-"
            4 -> "监护人-"
            else -> "未知-"
        }
        helper?.getView<TextView>(R.id.tv_name)?.text = prefix + item?.name
        helper?.getView<TextView>(R.id.tv_phone)?.text = item?.phone
        // A null item is shown with the unselected icon.
        if (item != null && item.state) {
            helper?.getView<ImageView>(R.id.image_state)
                ?.setImageDrawable(mContext.getDrawable(R.mipmap.icon_select))
        }else{
            helper?.getView<ImageView>(R.id.image_state)
                ?.setImageDrawable(mContext.getDrawable(R.mipmap.icon_unselect))
        }
    }
}
