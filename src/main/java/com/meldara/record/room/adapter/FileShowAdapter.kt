/*
 * Binds FileEntity rows into item_file views by loading item.path as a bitmap through Glide,
 * showing a file icon while loading and a failure icon on error. The load's listener records the
 * result in item.success on the entity and calls item.listener after each success. A tap on the
 * image reloads only while the last recorded result is a failure.
 */
package com.meldara.record.room.adapter

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.meldara.record.R
import com.meldara.record.entity.FileEntity

class FileShowAdapter : BaseQuickAdapter<FileEntity, BaseViewHolder>(R.layout.item_file) {
    override fun convert(helper: BaseViewHolder?, item: FileEntity?) {
        val image = helper?.getView<ImageView>(R.id.image)
        // A null item returns before any load is started, so the row keeps its previous image.
        if (item == null) return

        if (image != null) {
            glideImg(item, image)
            image.setOnClickListener {
                // Once a load has succeeded, taps are ignored; a failed row is reloaded on each
                // tap until one load succeeds.
                if (!item.success) {
                    glideImg(item, image)
                }
            }
        }
    }

    /**
     * A new Glide request starts on each bind and on each retry tap. The result reaches the entity
     * through the listener, so the flag goes with the entity rather than the holder.
     */
    private fun glideImg(item: FileEntity, image: ImageView) {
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
                                // Returning false leaves Glide free to show the error drawable in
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
                                // Because each bind reloads, this callback and the entity's
                                // listener can run many times for one file.
                                item.listener?.success()
                                return false
                            }
                        }
                )
                .into(image)
    }


    /**
     * The view type equals the position, so RecyclerView only reuses a holder for the same row.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
