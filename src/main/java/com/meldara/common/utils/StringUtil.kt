package com.meldara.common.utils

object StringUtil {
    /**
     * The text without punctuation, symbols and white space; "" when nothing else is left.
     */
    @JvmStatic
    fun wipeAllSpecialSymbol(text: String?): String {
        return text?.replace(Regex("[\\p{P}\\p{S}\\s]"), "") ?: ""
    }
}
