/*
 * A panel with two result text views, a Lottie animation with an optional progress bar, and a
 * touch area over a scrolling question view. Nothing is inflated until setType picks one of two
 * layouts, so root stays null and every other method does nothing before that call. Touching the
 * area hides it, notifies the listener and sets isTouched, which stops setText from scrolling the
 * question to its end; resetView shows the area again and clears the flag.
 */
package com.meldara.record.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.meldara.common.isVisible
import com.meldara.common.otherwise
import com.meldara.common.yes
import com.meldara.record.R

class PopAnimationView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    val dataBean = DataBean()
    /**
     * Assigned only by setType; every child lookup goes through it.
     */
    var root: View? = null
    private var listener: OnPonAnimationListener? = null

    /**
     * True after the touch area was tapped or long-pressed, until resetView clears it.
     */
    var isTouched = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, -1)

    init {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.PopAnimationView).recycle()
        }
    }

    fun initListener() {
        val vTouchQuestion = root?.findViewById<View>(R.id.v_touch_question)
        vTouchQuestion?.apply {
            setOnLongClickListener {
                touched(this)
                // Returning true consumes the long press, so the click listener does not also fire
                // for the same gesture.
                true
            }
            setOnClickListener { touched(this) }
        }

    }

    private fun touched(view: View?) {
        listener?.touch()
        view?.isVisible(false)
        isTouched = true
    }

    fun playAnimation() {
        val lottieView = root?.findViewById<LottieAnimationView>(R.id.lottie_view)
        lottieView?.playAnimation()
        // The bar appears only if dataBean.showProgressBar also allows it.
        showProgressBar(true)
    }


    fun pauseAnimation() {
        val lottieView = root?.findViewById<LottieAnimationView>(R.id.lottie_view)
        lottieView?.pauseAnimation()
        showProgressBar(false)
    }

    fun setShowProgressBar(show: Boolean) {
        // Only stores the flag; the bar changes at the next showProgressBar, playAnimation or
        // pauseAnimation call.
        dataBean.showProgressBar = show
    }

    fun showProgressBar(show: Boolean) {
        val progressBar = root?.findViewById<ProgressBar>(R.id.progress_bar)
        // Both conditions must hold, e.g. after setShowProgressBar(false) the bar stays hidden
        // even while playing.
        progressBar?.isVisible(dataBean.showProgressBar && show)
    }

    /**
     * Both result views receive the same text.
     */
    fun setText(text: CharSequence) {
        root?.findViewById<TextView>(R.id.tv_result)?.text = text
        root?.findViewById<TextView>(R.id.tv_result_site)?.text = text
        // Until the user touches the area, each new text scrolls the question to its end.
        if (!isTouched) {
            moveFullScroll(false)
        }
    }

    fun setBackground(drawable: Int) {
        val view = root?.findViewById<View>(R.id.v_bg)
        view?.background = context.getDrawable(drawable)
    }

    fun setType(typeEnum: TypeEnum) {
        when (typeEnum) {
            TypeEnum.TYPE_1 -> {
                root = LayoutInflater.from(context)
                    .inflate(R.layout.view_pop_answer_voice, this)
                val tvResultSite = root?.findViewById<TextView>(R.id.tv_result_site)
                val tvResult = root?.findViewById<TextView>(R.id.tv_result)

                tvResultSite?.visibility = View.VISIBLE
                tvResult?.apply {
                    setSingleLine(true)
                    ellipsize = TextUtils.TruncateAt.END
                    gravity = Gravity.BOTTOM or Gravity.END
                    // A width of 0 lets the ConstraintLayout constraints size the view, so long
                    // text is cut at its end on one line.
                    layoutParams?.width = 0
                    layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                }

            }
            TypeEnum.TYPE_2 -> {
                root = LayoutInflater.from(context)
                    .inflate(R.layout.view_pop_answer_voice_match, this)
                val tvResultSite = root?.findViewById<TextView>(R.id.tv_result_site)
                val tvResult = root?.findViewById<TextView>(R.id.tv_result)
                val question = root?.findViewById<TextScrollView>(R.id.tsv_question)
                question?.setInertia(false)
                // The multi-line layout hides the second result view, leaving only tv_result
                // visible.
                tvResultSite?.visibility = View.GONE
            }
        }
        // The touch view exists only after inflation above, so listeners are attached last.
        initListener()
    }

    fun moveFullScroll(top: Boolean) {
        val question = root?.findViewById<TextScrollView>(R.id.tsv_question)
        top.yes {
            question?.fullScroll(View.FOCUS_UP)
        }.otherwise {
            question?.fullScroll(View.FOCUS_DOWN)
        }
    }

    fun resetView() {
        val vTouchQuestion = root?.findViewById<View>(R.id.v_touch_question)
        vTouchQuestion?.isVisible(true)
        // Scrolling to the top here, together with clearing isTouched below, lets later setText
        // calls scroll down again.
        moveFullScroll(true)
        isTouched = false
    }

    interface OnPonAnimationListener {
        fun touch()
    }


    class DataBean(var showProgressBar: Boolean = true) {
    }

    enum class TypeEnum(val type: Int, val explain: String) {
        TYPE_1(1, "只一行"),
        TYPE_2(2, "显示多行-3行");

        companion object {
            /**
             * Linear search by type code; an unknown code such as 3 falls back to TYPE_1.
             */
            fun find(type: Int): TypeEnum {
                values().forEach { t ->
                    if (t.type == type) {
                        return t
                    }
                }
                return TYPE_1
            }
        }
    }
}
