/*
 * A full-screen confirmation popup shows a message with a cancel button and a confirm button, and
 * reports taps to one registered listener as integer codes. The texts given at construction are
 * applied in onCreate. The confirm button's enabled state and color come from an enable type,
 * which can be changed again after creation.
 */
package com.meldara.record.view.pop

import android.content.Context
import android.text.TextUtils
import android.widget.TextView
import com.meldara.common.isVisible
import com.meldara.common.utils.ColorTools
import com.meldara.record.R
import com.meldara.xpopup.impl.FullScreenPopupView

/**
 * A null or empty mCancel hides the wait button. mConfirmEnable defaults to ENABLED_2, which
 * leaves confirm enabled and red.
 */
class StopRecordPop @JvmOverloads constructor(context: Context,
                                              private val mContent: String?,
                                              private val mCancel: String?,
                                              private val mConfirm: String?,
                                              private val mConfirmEnable: Int = ENABLED_2

) : FullScreenPopupView(context) {

    /**
     * Only ENABLED_1 disables the confirm button. ENABLED_2 and ENABLED_3 both enable it with the
     * same color.
     */
    companion object {
        const val ENABLED_1 = 1
        const val ENABLED_2 = 2
        const val ENABLED_3 = 3
    }

    private var onClickListener: ViewClickListener? = null
    private var waitMoment: TextView? = null
    private var stopRecord: TextView? = null
    private var tvContent: TextView? = null

    override fun onCreate() {
        super.onCreate()
        initView()
        initListener()
    }

    fun initView() {
        waitMoment = findViewById(R.id.wait_minute)
        stopRecord = findViewById(R.id.stop_record)
        tvContent = findViewById(R.id.tv_title)
        waitMoment?.text = mCancel
        tvContent?.text = mContent
        stopRecord?.text = mConfirm
        setConfirmTextType(mConfirmEnable)
        // For example, mCancel "" or null makes isEmpty true, so the wait button is hidden.
        waitMoment?.isVisible(!TextUtils.isEmpty(mCancel))
    }

    fun initListener() {
        // 1: wait button, 2: stop button
        waitMoment?.setOnClickListener { onClickListener?.onClick(1) }
        // onClickListener is read at tap time, so setClick may run before or after onCreate. Taps
        // made before setClick reach nobody.
        stopRecord?.setOnClickListener { onClickListener?.onClick(2) }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.pop_stop_record
    }

    /**
     * stopRecord is assigned only in initView, so calling this before onCreate has no effect.
     */
    fun setConfirmText(text: String) {
        stopRecord?.text = text
    }

    /**
     * For example, type 1 gives grey 999999 and disabled. Type 4 falls to the else branch, giving
     * 333333, and stays enabled because it is not ENABLED_1.
     */
    fun setConfirmTextType(type: Int) {
        val color = when (type) {
            ENABLED_1 -> R.color.color_999999
            ENABLED_2, ENABLED_3 -> R.color.color_F65348
            else -> R.color.color_333333
        }

        stopRecord?.isEnabled = (type != ENABLED_1)
        stopRecord?.setTextColor(ColorTools.getColor(context, color))
    }


    fun setClick(viewClickListener: ViewClickListener) {
        onClickListener = viewClickListener
    }

    /**
     * As a fun interface it accepts a lambda. This type is distinct from the top-level
     * ViewClickListener in this package.
     */
    fun interface ViewClickListener {
        fun onClick(rId: Int)
    }
}
