/*
 * Binds each VideoStreamBean to an item_stream row. The row's TXCloudVideoView is attached to the
 * bean's videoStream through recordRoom, an icon reflects state, and the location label adds the
 * stream name on a second line when the room's remoteType is remote.
 */
package com.meldara.record.room.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.meldara.record.R
import com.meldara.record.room.entity.VideoStreamBean
import com.meldara.room.RecordRoom
import com.meldara.room.RoomOption
import com.tencent.rtmp.ui.TXCloudVideoView

class StreamAdapter : BaseQuickAdapter<VideoStreamBean,BaseViewHolder>(R.layout.item_stream) {

    /**
     * Must be assigned before any row is bound, because convert uses it both to attach streams and
     * to read roomOption.
     */
    lateinit var recordRoom: RecordRoom

    override fun convert(helper: BaseViewHolder?, item: VideoStreamBean?) {
        if (item != null && helper != null) {
            helper.getView<TXCloudVideoView>(R.id.txcloud_video_view)?.let {
                // The view is attached again on every bind, so a recycled row shows the stream it
                // now holds.
                recordRoom.bindStream2View(item.videoStream, it)
            }
        }

        if (item?.state == true) {
            helper?.getView<ImageView>(R.id.tv_state)
                ?.background = mContext.resources.getDrawable(R.mipmap.icon_half_together)
        }else {
            helper?.getView<ImageView>(R.id.tv_state)
                ?.background = mContext.getDrawable(R.mipmap.icon_half_untogether)
        }
        if (recordRoom.roomOption.remoteType == RoomOption.RECORD_TYPE_REMOTE){
            helper?.getView<TextView>(R.id.tv_location)?.text = item?.videoStream?.location+"\n"+item?.videoStream?.name
        }else{
            helper?.getView<TextView>(R.id.tv_location)?.text = item?.videoStream?.location
        }

    }
}
