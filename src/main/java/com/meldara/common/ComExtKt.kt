@file:JvmName("ComExtKt")

package com.meldara.common

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import java.math.BigDecimal

infix fun <T> Boolean?.yes(block: () -> T): BooleanExt<T> {
    // Only true runs the block and wraps its result; false and null both return Otherwise without
    // running it.
    return if (this == true) {
        TransferData(block())
    } else {
        Otherwise
    }
}

fun <T> BooleanExt<T>.otherwise(block: () -> T): T {
    // The when needs no else branch because BooleanExt is sealed.
    return when (this) {
        is Otherwise -> block()
        is TransferData -> data
    }
}

infix fun View.isVisible(b: Boolean?) {
    // Skips the write when the shown state already equals b. A null b never equals a Boolean, so
    // null always goes on to set GONE.
    if ((this.visibility == View.VISIBLE) == b) {
        return
    }
    this.visibility = if (b == null) View.GONE else b.yes { View.VISIBLE }.otherwise { View.GONE }
}


/**
 * Works like isVisible, but hides with INVISIBLE, which keeps the view's layout space.
 */
infix fun View.isInVisible(b: Boolean?) {
    if ((this.visibility == View.VISIBLE) == b) {
        return
    }
    this.visibility = if (b == null) View.INVISIBLE else b.yes { View.VISIBLE }.otherwise { View.INVISIBLE }
}

fun View.isVisible(block: () -> Boolean?) {
    // The block is invoked here and again below, so it runs twice when the state differs.
    if ((this.visibility == View.VISIBLE) == block.invoke()) {
        return
    }
    val b = block.invoke()
    this.visibility = if (b == null) View.GONE else b.yes { View.VISIBLE }.otherwise { View.GONE }
}




fun TextView.setColorRes(@ColorRes colorRes: Int) {
    this.setTextColor(ContextCompat.getColor(this.context, colorRes))
}

/**
 * 手机号中间四位打码
 */
fun String?.blurPhone(): String {
    try {
        if (!this.isNullOrEmpty()) {
            // Example: "13812345678" becomes "138****5678"; input without an eleven-digit run
            // comes back unchanged.
            return Regex("(\\d{3})\\d{4}(\\d{4})").replace(this, "$1****$2")
        }
    } catch (e: Exception) {
        e.printStackTrace()
        return this ?: ""
    }
    return this ?: ""
}

/**
 * 手机号按 3-4-4 分段显示
 */
fun String?.formatPhone(): String {
    // Needs more than 7 chars. "13812345678" becomes "138 1234  5678", with two spaces before the
    // last group; shorter or null input is returned as is.
    if ((this?.length ?: 0) > 7) {
        val formatPhone = StringBuilder()
        val phone = this!!
        formatPhone.append(phone.substring(0, 3)).append(" ")
            .append(phone.substring(3, 7)).append("  ")
            .append(phone.substring(7))
        return formatPhone.toString().trim()
    }
    return this ?: ""
}

/**
 * 将字符串中的 \uXXXX 转义还原为字符
 */
fun String?.unicodeToUTF_8(): String {
    if (this == null) {
        return ""
    }
    println("src: $this")
    val out = StringBuilder()
    var i = 0
    while (i < this.length) {
        val c = this[i]
        val end = i + 6
        if (end <= this.length && c == '\\' && this[i + 1] == 'u') {
            i += 2
            val hex = this.substring(i, end)
            try {
                out.append(hex.toInt(16).toChar())
            } catch (e: NumberFormatException) {
                e.fillInStackTrace()
            }
            i = end
            continue
        }
        out.append(this[i])
        i++
    }
    return out.toString()
}

fun Int?.slToString(): String {
    // A null Int gives "null", while the String overload gives "".
    return this.toString()
}

fun String?.slToString(): String {
    return this ?: ""
}

/**
 * 精确控制小数点位数，使用4舍5入
 * @receiver Float
 * @param newScale Int
 */
fun Float?.slAccurate(newScale: Int = 2): Float {
    // Null gives 0F. Rounding uses the float's exact binary value and then narrows back to Float.
    return if (this == null) 0F else BigDecimal(this.toDouble()).setScale(newScale, BigDecimal.ROUND_HALF_UP)
        .toFloat()
}

/**
 * 精确控制小数点位数，使用4舍5入
 * @receiver Double
 * @param newScale Int
 */
fun Double?.slAccurate(newScale: Int = 2): Double {
    // BigDecimal(this) keeps the exact binary value: 2.675 is stored slightly below 2.675, so at
    // scale 2 it rounds to 2.67.
    return if (this == null) 0.0 else BigDecimal(this).setScale(newScale, BigDecimal.ROUND_HALF_UP)
        .toDouble()
}

fun Float.px2dp(context: Context): Float {
    val metrics = context.resources.displayMetrics

    // Divides by screen density; at density 2.0, 48 px gives 24 dp.
    return this / metrics.density
}

fun Int.px2dp(context: Context): Float {
    val metrics = context.resources.displayMetrics

    // Int divided by the Float density gives a Float, so 3 px at density 2.0 gives 1.5 dp.
    return this / metrics.density
}
