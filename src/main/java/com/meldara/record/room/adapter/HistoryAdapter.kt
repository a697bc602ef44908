/*
 * Binds each Recording to one item_history row: the qcOper operator, a label joining remote type
 * and task type, two formatted times, and a result line whose wording comes from status and
 * qcIssueCnt and whose colour comes from status. A tap on the row container goes to the ItemClick
 * registered through setItemClick, carrying drId and taskId.
 */
package com.meldara.record.room.adapter

import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.meldara.common.utils.DateUtil
import com.meldara.record.R
import com.meldara.record.room.entity.Recording
import java.util.Date

class HistoryAdapter : BaseQuickAdapter<Recording,BaseViewHolder>(R.layout.item_history) {

    /**
     * Receives row taps; setItemClick has to be called before any row is tapped, because the click
     * handler reads this field.
     */
    private lateinit var mClick : ItemClick

    fun setItemClick(click:ItemClick){
        mClick = click
    }

    override fun convert(helper: BaseViewHolder?, item: Recording?) {
        helper?.getView<TextView>(R.id.tv_member)?.text = item?.qcOper
        // Unknown remoteType or taskType codes, and a null item, fall back to the else labels of
        // getRemote and getTaskType.
        helper?.getView<TextView>(R.id.tv_record_name)?.text = getRemote(item)+ "-" + getTaskType(item)

        helper?.getView<RelativeLayout>(R.id.rl_container)?.setOnClickListener {
            mClick.click(item!!.drId,item.taskId)
        }

        helper?.getView<TextView>(R.id.tv_time)?.text = strToDate(item?.operTime!!.toString(),"yyyy-MM-dd HH:mm")
        helper?.getView<TextView>(R.id.tv_date)?.text = strToDate(item?.recordBeginTime,"yyyy-MM-dd HH:mm")


        // With zero issues the result is the status label plus ">"; otherwise the count and the
        // c00108 string are inserted, so status 3 with qcIssueCnt 2 gives label + ",2" + string +
        // ">".
        if (item?.qcIssueCnt == 0){
            helper?.getView<TextView>(R.id.tv_result)?.text  = getRecordAction(item) + ">"
        }else{
            helper?.getView<TextView>(R.id.tv_result)?.text  = getRecordAction(item) + ","+item?.qcIssueCnt + mContext.getString(R.string.c00108)+">"
        }

        // Status 5 is the only status drawn in 0FC58F; every other status, including null, uses
        // F65348.
        if (item?.status == 5){
            helper?.getView<TextView>(R.id.tv_result)?.setTextColor(mContext.getColor(R.color.color_0FC58F))
        }else{
            helper?.getView<TextView>(R.id.tv_result)?.setTextColor(mContext.getColor(R.color.color_F65348))
        }
    }

    // Converts a unix timestamp in seconds to a formatted date; "0" means no date
    private fun strToDate(str: String?, format: String): String{
        // The "0" check runs before parsing, so a zero time shows as empty text rather than as the
        // epoch.
        if (str == "0") return ""
        // Date takes milliseconds, so seconds are multiplied by 1000: "1600000000" becomes
        // 1600000000000.
        val date = Date(java.lang.Long.parseLong(str)*1000)
        return  DateUtil.format(date, format)
    }

    private fun getRemote(item: Recording?): String{
       return when(item?.remoteType){
            1 -> "现场录制"
            2 -> "远程录制"
            else -> "未知"
        }
    }

    private fun getTaskType(item: Recording?):String{
        return when (item?.taskType){
            1 -> "首次录制"
            2 -> "驳回重录"
            3 -> "驳回补录"
            else -> "其他"
        }
    }

    /**
     * Status codes 3 and 4 reuse the same labels as task types 2 and 3 in getTaskType.
     */
    private fun getRecordAction(item: Recording?):String{
        return when(item?.status){
            0 -> "待录制"
            1 -> "待上传"
            2 -> "质检中"
            3 -> "驳回重录"
            4 -> "驳回补录"
            5 -> "已完成"
            6 -> "已关闭"
            else -> "其他"
        }
    }
}
