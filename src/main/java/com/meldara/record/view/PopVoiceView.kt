/*
 * Builds a compound view that shows a question, an answer and a voice bubble, and scrolls the
 * question text to keep up with a character index. A styleable type read at construction decides
 * which parts are visible and how the bubble is sized. setQuestionText saves the text in MoveBean
 * and, after the next layout, a map from each line to its character range. moveTextShowForIdx
 * looks up the line for an index and scrolls to it, each line once until resetView, and a tap on
 * the touch overlay sets a flag that canMove reports. Most other methods pass straight through to
 * the PopAnimationView, which is looked up by id on each call.
 */
package com.meldara.record.view

import android.content.Context
import android.text.Layout
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.meldara.common.isInVisible
import com.meldara.common.isVisible
import com.meldara.common.otherwise
import com.meldara.common.yes
import com.meldara.common.utils.ColorTools
import com.meldara.common.utils.DisplayUtils
import com.meldara.record.R

class PopVoiceView : ConstraintLayout {

    /**
     * inflate with this as parent returns this view, so every lookup through root searches this
     * view's own children.
     */
    var root: View? = null

    /**
     * Scroll state shared by setQuestionText, moveForLine, touched, canMove and resetView.
     */
    private val moveBean: MoveBean = MoveBean()

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(attrs)
    }

    /**
     * With no attrs, init skips the styled-attribute block, so the visibilities set in the layout
     * file stay as they are.
     */
    constructor(context: Context) : this(context, null, -1)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, -1)

    private fun init(attrs: AttributeSet?) {
        root = LayoutInflater.from(context).inflate(R.layout.view_pop_voice, this)
        val tv_question_title = root?.findViewById<TextView>(R.id.tv_title_question)
        val tv_question = root?.findViewById<TextView>(R.id.tv_question)
        val tv = root?.findViewById<TextScrollView>(R.id.tsv_question)
        val tv_answer = root?.findViewById<TextView>(R.id.tv_answer)
        val popAnimationView = root?.findViewById<PopAnimationView>(R.id.popAnimationView)

        // The type comes from index 0 of the styleable, and a missing or unknown value falls back
        // to TYPE_1, e.g. the default -1 gives TYPE_1.
        attrs?.let {
            val ta = context.obtainStyledAttributes(it, R.styleable.PopVoiceView)
            val type = TypeEnum.find(ta.getInt(0, -1))
            ta.recycle()

            tv_question_title?.visibility = type.questionTitleVisible

            tv_question?.visibility = type.questionVisible

            tv_answer?.visibility = type.answerVisible

            popAnimationView?.visibility = type.voiceVisible

            // These calls change layoutParams in place without requestLayout, which works only
            // because init runs in the constructor, before the first layout.
            disposeVoiceWidth(type, popAnimationView)

            disposePopAnimationType(type, popAnimationView)
        }

        tv?.setInertia(false)
        tv_question?.setIncludeFontPadding(false)

        initListener()
    }

    /**
     * For TYPE_4 a width of 0 means match constraints in ConstraintLayout and the height is fixed
     * at 48dp; every other type wraps content.
     */
    private fun disposeVoiceWidth(type: TypeEnum, popAnimationView: PopAnimationView?) {
        (type == TypeEnum.TYPE_4).yes {
            popAnimationView?.layoutParams?.width = 0
            popAnimationView?.layoutParams?.height = DisplayUtils.dp2px(context, 48f)
        }.otherwise {
            popAnimationView?.layoutParams?.width = LayoutParams.WRAP_CONTENT
            popAnimationView?.layoutParams?.height = LayoutParams.WRAP_CONTENT
        }
    }

    private fun disposePopAnimationType(type: TypeEnum, popAnimationView: PopAnimationView?) {
        when (type) {
            TypeEnum.TYPE_4 -> popAnimationView?.setType(PopAnimationView.TypeEnum.TYPE_2)
            else -> popAnimationView?.setType(PopAnimationView.TypeEnum.TYPE_1)
        }
    }

    fun initListener() {
        root?.findViewById<View>(R.id.v_touch_question)?.let { v ->
            v.setOnLongClickListener {
                touched(v)
                return@setOnLongClickListener true
            }

            v.setOnClickListener {
                touched(v)
            }
        }
    }

    /**
     * Records that the user has taken over: canMove returns false and the overlay stays hidden
     * until resetView.
     */
    private fun touched(view: View?) {
        moveBean.isTouched = true
        view?.isVisible(false)
    }

    fun setTSVQuestionHeight(height: Int) {
        root?.findViewById<TextScrollView>(R.id.tsv_question)
            ?.let {
                it.layoutParams?.height = height
            }
    }

    fun setTitleText(text: CharSequence?) {
        root?.findViewById<TextView>(R.id.tv_title_question)
            ?.let {
                it.text = text ?: ""
            }
    }

    fun setQuestionText(text: String?) {
        root?.findViewById<TextView>(R.id.tv_question)
            ?.let { tv ->
                tv.text = text ?: ""

                // The stored text sets the upper bound that lineForIndex checks indexes against.
                moveBean.setText(text)

                // The TextView has no Layout until it is measured, so the line map is built on the
                // next global layout.
                tv.viewTreeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Removing the listener first means it runs once for each setQuestionText
                        // call.
                        tv.viewTreeObserver.removeGlobalOnLayoutListener(this)
                        // If the layout is still null, the old line map stays in place.
                        val layout = tv.layout ?: return
                        calculateLineMap(layout)
                            .let { moveBean.setLineHashMap(it) }
                    }
                })
            }
    }

    fun setAnswerText(text: CharSequence?) {
        root?.findViewById<TextView>(R.id.tv_answer)
            ?.let {
                it.text = text ?: ""
            }
    }


    fun setQuestionTextColor(textColor: Int) {
        root?.findViewById<TextView>(R.id.tv_question)?.setTextColor(ColorTools.getColor(context, textColor))
    }

    fun setAnswerShow(b: Boolean?) {
        root?.findViewById<TextView>(R.id.tv_answer)?.isVisible(b)
    }

    fun setAnimationShow(b: Boolean?) {
        findPAV()?.isVisible(b)
    }

    fun showPopAnimationView(b: Boolean?) {
        findPAV()?.isInVisible(b)
    }

    /**
     * A null resource id is ignored and the current background stays.
     */
    fun setQuestionBackground(drawable: Int?) {
        if (drawable==null) return
        root?.findViewById<TextScrollView>(R.id.tsv_question)?.apply {
            background = this.context.getDrawable(drawable)
        }
    }

    fun setPopAnimationViewBackground(drawable: Int?) {
        if (drawable==null) return
        findPAV()?.apply {
            setBackground(drawable)
        }
    }

    /**
     * PAV_BG_TYPE_ERROR selects the error drawable, and any other value, PAV_BG_TYPE_SUCCESS
     * included, selects the green one.
     */
    fun setPAVBgType(type: Int) {
        findPAV()?.apply {
            setBackground((type == PAV_BG_TYPE_ERROR).yes {
                R.drawable.bg_anwer_error
            }.otherwise {
                R.drawable.bg_green
            })
        }
    }

    fun setPopAnimationText(text: CharSequence) {
        findPAV()?.setText(text)
    }

    fun setPopAnimationText(text: SpannableStringBuilder) {
        findPAV()?.setText(text)
    }

    fun playAnimation() {
        findPAV()?.playAnimation()
    }

    fun movePavFullScroll(top: Boolean) {
        findPAV()?.moveFullScroll(top)
    }

    fun pauseAnimation() {
        findPAV()?.pauseAnimation()
    }
    fun showProgressBar(show: Boolean) {
        findPAV()?.showProgressBar(show)
    }
    fun setShowProgressBar(show: Boolean) {
        findPAV()?.setShowProgressBar(show)
    }

    /**
     * When lineForIndex gives -1 (index past the text, no map yet, or no matching range), over
     * runs first and then the question scrolls to the bottom.
     */
    fun moveTextShowForIdx(idx: Int, over:()->Unit = {}) {
        val moveline = moveBean.lineForIndex(idx)
        if (moveline != -1) {
            moveForLine(moveline)
        } else {
            over()
            moveFullScroll(false)
        }
    }

    fun moveForLine(line: Int) {
        val sv_question = root?.findViewById<TextScrollView>(R.id.tsv_question) ?: return
        val tv_question = root?.findViewById<TextView>(R.id.tv_question) ?: return

        val fontHeight = calculateTextViewHeight(tv_question)
        val l: Int = (line >= 0).yes { line }.otherwise { 0 }
        val startY = moveBean.lastMoveY
        val endY = l * fontHeight
        // A line that was already scrolled to is skipped, so repeated indexes on the same line
        // cause no extra scrolling.
        if (moveBean.isMoved(line)) {
            Log.e("Dragon", "${line}行，已经移动过，不再移动")
            return
        }

        // State is updated before the post, so the line counts as moved even if handler is null
        // because the view is detached and nothing scrolls.
        moveBean.lastMoveY = endY
        moveBean.movedLine(line)
        Log.e("Dragon", "第${line}行，startY=${startY}，endY$endY")
        // The scroll waits 10 ms on the view's handler instead of running at once.
        handler?.postDelayed(
            {
                sv_question.scrollTo(startY, endY)
            },
            10
        )
    }

    private fun calculateTextViewHeight(tv: TextView): Int {
        val textHeight = tv.lineHeight
        return textHeight
    }

    /**
     * true scrolls to the top with FOCUS_UP, false to the bottom with FOCUS_DOWN.
     */
    fun moveFullScroll(top: Boolean) {
        val sv_question = root?.findViewById<TextScrollView>(R.id.tsv_question)
        top.yes{
            sv_question?.fullScroll(View.FOCUS_UP)
        }.otherwise {
            sv_question?.fullScroll(View.FOCUS_DOWN)
        }
    }

    fun canMove() = !moveBean.isTouched

    /**
     * Shows the touch overlay again, resets the bubble, scrolls to the top and clears the scroll
     * state; the text and the line map are kept.
     */
    fun resetView() {
        root?.findViewById<View>(R.id.v_touch_question)?.isVisible(true)
        findPAV()?.resetView()
        moveFullScroll(true)
        moveBean.reset()
    }

    private fun findPAV() = root?.findViewById<PopAnimationView>(R.id.popAnimationView)

    fun getMoveSize() {

    }

    // Maps each line index to its [start, end) character range
    internal fun calculateLineMap(layout: Layout): java.util.HashMap<Int, Pair<Int, Int>> {
        val map = HashMap<Int, Pair<Int, Int>>()
        val lineCount: Int = layout.lineCount
        if (lineCount <= 0) return map

        // Each line starts where the one before ended, beginning at 0; e.g. line ends 10 and 22
        // give {0:(0,10), 1:(10,22)}, and a layout with no lines gives an empty map.
        val findLineEnd = { line: Int ->
            layout.getLineEnd(line)
        }

        var lineEnd = 0
        var lineIndex = 0
        do {
            val lineStart = lineEnd
            lineEnd = findLineEnd(lineIndex)

            map[lineIndex] = Pair(lineStart, lineEnd)
            lineIndex++
        } while (lineIndex < lineCount)

        return map
    }

    /**
     * Each constant pairs the attribute value with the visibility applied to the question, answer,
     * voice bubble and title.
     */
    internal enum class TypeEnum(
        val type: Int,
        val explain: String,
        val questionVisible: Int,
        val answerVisible: Int,
        val voiceVisible: Int,
        val questionTitleVisible: Int
    ) {
        TYPE_1(1, "基础状态", View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE),
        TYPE_2(2, "只显示问题和语音", View.VISIBLE, View.GONE, View.VISIBLE, View.GONE),
        TYPE_3(3, "只显示语音", View.GONE, View.GONE, View.VISIBLE, View.GONE),
        TYPE_4(4, "显示问题、语音以及上部分", View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE);

        companion object {
            /**
             * Unmatched values give TYPE_1 instead of null.
             */
            fun find(type: Int) = values().find {
                it.type == type
            } ?: TYPE_1
        }
    }

    /**
     * Keeps the question text, its line ranges, the last scroll offset, the lines already scrolled
     * to and the touch flag.
     */
    class MoveBean {
        private var text: String? = null

        private var limitNum: Int = -1

        var isTouched = false

        var lastMoveY: Int = 0

        private val lineHashMap = HashMap<Int, Pair<Int, Int>>()

        private val movedMap = HashMap<Int, Boolean>()

        /**
         * limitNum changes only when a value other than -1 is passed, so a call with the default
         * keeps the earlier limit.
         */
        fun setText(text: String?, limitNum: Int = -1) {
            Log.e("Dragon", "limitNum=$limitNum")
            Log.e("Dragon", "设置文本:text=$text")
            if (limitNum != -1) {
                this.limitNum = limitNum
            }
            this.text = text
        }

        /**
         * Copies the entries into the map this object owns, so later changes to the caller's map
         * do not affect it.
         */
        fun setLineHashMap(calculate: HashMap<Int, Pair<Int, Int>>) {
            lineHashMap.clear()
            lineHashMap.putAll(calculate)
        }

        fun lineForIndex(idx: Int): Int {
            // Null text counts as length 0; an index equal to the length passes this check but
            // matches no range, since ends are exclusive, and gives -1.
            if (idx > (text?.length ?: 0)) {
                Log.e("Dragon", "getIdxForLineNum 长度过长，idx=${idx}，text?.length=${text?.length}")
                return -1
            }
            if (lineHashMap.size == 0) {
                Log.e("Dragon", "lineHashMap 长度为0")
                return -1
            }

            try {
                var line = -1
                // Every entry is checked; ranges built by calculateLineMap do not overlap, so at
                // most one line matches.
                for (entry in lineHashMap) {
                    val startIdx = entry.value.first
                    val endIdx = entry.value.second
                    if (startIdx <= idx && idx < endIdx) {
                        line = entry.key
                    }
                }
                if (line == -1) {
                    Log.e("Dragon", "line 为$line，idx=$idx")
                }
                return line
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("Dragon", "getIdxForLineNum 计算出错：${e.message}")
            }
            return -1
        }

        fun isMoved(line: Int): Boolean {
            return movedMap[line] ?: false
        }

        fun movedLine(line: Int) {
            movedMap[line] = true
        }

        /**
         * Clears only the scroll progress and the touch flag; text, limitNum and lineHashMap stay.
         */
        fun reset() {
            lastMoveY = 0
            movedMap.clear()
            isTouched = false
        }
    }

    companion object {

        const val PAV_BG_TYPE_ERROR = 0

        const val PAV_BG_TYPE_SUCCESS = 1

    }
}
