/*
 * Shows QualityEntity items as a two-level list, choosing a parent or child row layout from each
 * item's itemType. Parent rows show the segment's procName and a tag that is visible only when
 * loopIdx is above zero. Child rows show procName, with errmsg appended after a colon when it is
 * present, and a success or fail icon chosen from the segment's state.
 */
package com.meldara.record.room.adapter

import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.meldara.common.isVisible
import com.meldara.record.R
import com.meldara.record.room.entity.QualityEntity

class ReportAdapter(data:MutableList<QualityEntity>) : BaseMultiItemQuickAdapter<QualityEntity,BaseViewHolder>(data) {

    /**
     * Item type codes registered in init; an item whose itemType is neither 0 nor 1 matches no
     * branch in convert and is left unbound.
     */
    private var parent = 0
    private val child = 1

    init {
        addItemType(parent,R.layout.item_report_parent)
        addItemType(child,R.layout.item_report_child)
    }

    override fun convert(helper: BaseViewHolder, item: QualityEntity) {
        val itemType = item.itemType
        if (itemType == parent){
            val name = helper.getView<TextView>(R.id.tv_name)
            val tag = helper.getView<TextView>(R.id.tv_tag)

            name?.text=item.segment.procName
            // A null loopIdx is treated as 0, so the tag stays hidden.
            tag?.isVisible(item.segment.loopIdx ?:0 >0)
        }else if (itemType ==child){

            val name = helper.getView<TextView>(R.id.tv_name)
            val imageState = helper.getView<ImageView>(R.id.image_state)
            // errmsg is appended only when it is non-empty: procName "A" with errmsg "B" shows
            // "A:B".
            if (!TextUtils.isEmpty(item.segment.errmsg)) {
                name?.text= item.segment.procName +":" +item.segment.errmsg
            }else {
                name?.text= item.segment.procName
            }
            if (item.segment.state) {
                imageState?.setImageDrawable(mContext.getDrawable(R.mipmap.icon_success))
            }else{
                imageState?.setImageDrawable(mContext.getDrawable(R.mipmap.icon_fail))
            }
        }

    }
}
