/*
 * Wraps text in a SpannableString that gives one foreground colour to either a chosen range or the
 * whole text.
 */
package com.meldara.record.util

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

object StringUtils {
    fun toColorSpan(charSequence: CharSequence,start: Int,end: Int,color: Int):CharSequence{
        val spannableString = SpannableString(charSequence)
        val colorSpan = ForegroundColorSpan(color)
        // The colour covers start up to end minus one: start 0 and end 3 on "Hello" colour "Hel".
        spannableString.setSpan(colorSpan,start,end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    fun toColorSpan(charSequence: CharSequence,color: Int):CharSequence{
        val spannableString = SpannableString(charSequence)
        val colorSpan = ForegroundColorSpan(color)
        spannableString.setSpan(colorSpan,0,charSequence.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannableString
    }
}
