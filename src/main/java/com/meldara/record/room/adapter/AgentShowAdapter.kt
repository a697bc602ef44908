/*
 * Binds AgentEntity rows into item_file views: the row's type decides which of an image view and a
 * placeholder view is shown, and the image is filled by a Glide bitmap load of item.path. The
 * load's listener writes its outcome into item.success on the entity itself. A tap on the image
 * reads that flag and retries only a failed load, while each successful load also signals
 * item.listener.
 */
package com.meldara.record.room.adapter

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.meldara.common.isVisible
import com.meldara.record.R
import com.meldara.record.entity.AgentEntity

class AgentShowAdapter : BaseQuickAdapter<AgentEntity, BaseViewHolder>(R.layout.item_file) {
    override fun convert(helper: BaseViewHolder?, item: AgentEntity?) {
        val image = helper?.getView<ImageView>(R.id.image)
        val placeholder = helper?.getView<View>(R.id.v_placeholder)
        // A null item returns after the view lookups and before any state is set, so the row keeps
        // whatever it showed before.
        if (item == null) return
        // Type 1 passes true to the image's isVisible call and type 2 passes true to the
        // placeholder's; any other type passes false to both.
        image?.isVisible(item.type == 1)
        placeholder?.isVisible(item.type == 2)

        // The Glide load runs whatever the type, so a type 2 row still requests item.path into its
        // image view.
        if (image != null) {
            glideImg(item, image)
            image.setOnClickListener {
                // After a success the tap does nothing; after a failure it starts a fresh load,
                // which again updates the flag.
                if (!item.success) {
                    glideImg(item, image)
                }
            }
        }
    }

    /**
     * The load is asynchronous: the file icon shows at once, and the listener below runs when
     * Glide finishes, with the failure icon as the error drawable.
     */
    private fun glideImg(item: AgentEntity, image: ImageView) {
        Glide.with(mContext)
                .asBitmap()
                .load(item.path)
                .placeholder(mContext.resources.getDrawable(R.mipmap.icon_file))
                .error(mContext.resources.getDrawable(R.mipmap.icon_load_file_fail))
                .listener(
                        object : RequestListener<Bitmap> {
                            override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Bitmap>?,
                                    isFirstResource: Boolean
                            ): Boolean {
                                item.success = false
                                // Returning false lets Glide go on to put the error drawable into
                                // the view.
                                return false
                            }


                            override fun onResourceReady(
                                    resource: Bitmap?,
                                    model: Any?,
                                    target: Target<Bitmap>?,
                                    dataSource: DataSource?,
                                    isFirstResource: Boolean
                            ): Boolean {
                                item.success = true
                                // Runs on every successful load, including retries and the load
                                // repeated on each rebind, so the entity's listener can fire more
                                // than once.
                                item.listener?.success()
                                return false
                            }
                        }
                )
                .into(image)
    }


    /**
     * Each position reports its own view type, so RecyclerView only gives a holder back to the
     * same position instead of sharing it between rows.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
