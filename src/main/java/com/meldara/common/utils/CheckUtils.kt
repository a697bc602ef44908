package com.meldara.common.utils

object CheckUtils {
    /**
     * Throws IllegalArgumentException naming [name] when [value] is null or empty.
     */
    @JvmStatic
    fun notEmpty(value: Any?, name: String) {
        val empty = when (value) {
            null -> true
            is CharSequence -> value.isEmpty()
            is ByteArray -> value.isEmpty()
            else -> false
        }
        require(!empty) { "$name must not be empty" }
    }
}
