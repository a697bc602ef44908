package com.meldara.common.utils

object IdentificationCodeUtil {
    private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val CHECK_CODES = "10X98765432"

    /**
     * True for an 18-character resident ID number whose birth date is valid and whose last
     * character is the ISO 7064 MOD 11-2 check code of the first 17 digits.
     */
    @JvmStatic
    fun isIdentityCode(code: String?): Boolean {
        if (code == null || !code.matches(Regex("\\d{17}[\\dXx]"))) return false
        val birth = code.substring(6, 14)
        try {
            val format = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US)
            format.isLenient = false
            format.parse(birth)
        } catch (e: java.text.ParseException) {
            return false
        }
        val sum = (0 until 17).sumOf { (code[it] - '0') * WEIGHTS[it] }
        return CHECK_CODES[sum % 11] == code[17].uppercaseChar()
    }
}
