/*
 * Binds EnvironmentEntity rows into item_environment views in one of two modes picked by mType. In
 * mode 0 each row shows a check result: with mExecute set it first spins a loading icon, then
 * shows success or failure from item.state, and otherwise it shows the result at once. Any other
 * mode shows a selected or unselected mark plus a voice button that passes the row to
 * IClickListener.playVoice. setExecute only changes the flag read by later binds.
 */
package com.meldara.record.room.adapter

import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.meldara.record.R
import com.meldara.record.entity.EnvironmentEntity

class EnvironmentAdapter(
        var mType: Int,
        var mExecute: Boolean
) :
        BaseQuickAdapter<EnvironmentEntity, BaseViewHolder>(R.layout.item_environment) {

    /**
     * setListener must be called before any voice button is tapped in a non-zero mode, because
     * reading this lateinit field before it is set throws.
     */
    private lateinit var iClickListener: IClickListener

    fun setListener(clickListener: IClickListener) {
        this.iClickListener = clickListener
    }

    override fun convert(helper: BaseViewHolder?, item: EnvironmentEntity?) {
        val image = helper?.getView<ImageView>(R.id.image)
        val imageVoice = helper?.getView<ImageView>(R.id.image_voice_state)
        val flVoice = helper?.getView<LinearLayout>(R.id.ll_voice)

        when (mType) {
            0 -> {
                if (mExecute) {
                    executeAnimation(image, item)
                } else {
                    // A null item or a null state counts as false here, so such a row shows the
                    // fail icon.
                    if (item?.state == true) {
                        image?.setImageDrawable(mContext.getDrawable(R.mipmap.icon_success))
                    } else {
                        image?.setImageDrawable(mContext.getDrawable(R.mipmap.icon_fail))
                    }
                }
            }
            else -> {
                if (item?.state == true) {
                    image?.setImageDrawable(mContext.getDrawable(R.mipmap.icon_select))
                    image?.visibility = View.VISIBLE
                } else {
                    image?.setImageDrawable(mContext.getDrawable(R.mipmap.icon_unselect))
                    image?.visibility = View.VISIBLE
                }

                // The voice icon goes back to the start icon on every bind, so a tapped row loses
                // its stop icon when it is rebound.
                imageVoice?.setImageDrawable(mContext.getDrawable(R.mipmap.icon_start))
                flVoice?.setOnClickListener {
                    imageVoice?.setImageDrawable(mContext.getDrawable(R.mipmap.icon_stop))
                    // The position is read from the holder at tap time and falls back to 0 without
                    // a helper. A null item skips the call, though the icon has already switched
                    // to stop.
                    item?.let { iClickListener.playVoice(helper?.adapterPosition ?: 0, it) }
                }
            }
        }
        val name = helper?.getView<TextView>(R.id.tv_name)
        name?.text = item?.name
    }

    /**
     * The loading icon turns around its own centre at 1000 ms per turn, and repeatCount 2 adds two
     * repeats for three turns, about 3000 ms. onAnimationEnd then swaps in the result icon.
     */
    private fun executeAnimation(image: ImageView?, item: EnvironmentEntity?) {
        image?.setImageDrawable(mContext.getDrawable(R.mipmap.icon_loading))
        val animation = RotateAnimation(0f,360f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f)
        animation.interpolator = LinearInterpolator()
        animation.duration = 1000
        animation.repeatCount = 2
        image?.startAnimation(animation)
        animation.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // item.state is read when the spin ends, so a state changed during the three turns
                // decides the icon.
                if (item?.state == true) {
                    image?.setImageDrawable(mContext.getDrawable(R.mipmap.icon_success))
                } else {
                    image?.setImageDrawable(mContext.getDrawable(R.mipmap.icon_fail))
                }
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

        })

    }

    /**
     * The new value only applies to rows bound after this call; rows already on screen keep their
     * icons until the adapter binds them again.
     */
    fun setExecute(execute: Boolean) {
        this.mExecute = execute
    }

    /**
     * A distinct view type per position stops RecyclerView from reusing one row's holder, and its
     * running animation, for another position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
