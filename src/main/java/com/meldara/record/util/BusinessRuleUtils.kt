package com.meldara.record.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.meldara.common.ContextHolder
import com.meldara.record.R
import com.meldara.room.task.step.BaseStep

/**
 * The texts the record screen and its step pops share: the step's title and re-record hint, and
 * the question with its two answers.
 */
object BusinessRuleUtils {

    /**
     * "index/total name" of the step's main process; for example 2, 4 and "签署" give "2/4 签署".
     */
    fun getRecordTitleCharSequence(index: String, total: String, name: String): CharSequence {
        return "$index/$total $name"
    }

    /**
     * The title of the step's main process, hidden when empty; the re-record hint shows only on a
     * replenish pass.
     */
    fun changeTitle(tvTitle: TextView, tvHint: TextView, step: BaseStep) {
        tvTitle.text = step.subsegment?.segment?.let { segment ->
            getRecordTitleCharSequence(
                "${segment.mainProcIdx}",
                "${step.recordRoom.task.segments.size}", "${segment.name}"
            )
        } ?: ""
        tvTitle.visibility = if (tvTitle.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        tvHint.visibility = if (step.isReplenish) View.VISIBLE else View.GONE
    }

    /**
     * The question followed by the two answers in the given colour, as the prompt speaks it:
     * base + yes + " 或 " + no.
     */
    fun getAnswerCharSequence(
        base: String,
        yesAnswer: String,
        noAnswer: String,
        colorRes: Int = R.color.color_FF890D
    ): CharSequence {
        val builder = SpannableStringBuilder(base)
        appendColored(builder, yesAnswer, colorRes)
        builder.append(" 或 ")
        appendColored(builder, noAnswer, colorRes)
        return builder
    }

    private fun appendColored(builder: SpannableStringBuilder, text: String, colorRes: Int) {
        val start = builder.length
        builder.append(text)
        // The app's context (set by the Application) resolves the colour.
        val context = ContextHolder.context ?: return
        val color = ContextCompat.getColor(context, colorRes)
        builder.setSpan(ForegroundColorSpan(color), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
