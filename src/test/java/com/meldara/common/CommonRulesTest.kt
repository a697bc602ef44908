/*
 * Pins the behaviour of four shared helpers under Robolectric: character comparison of a
 * read-aloud statement, version comparison, AES with Base64 text, and MapTypeAdapter's number
 * types.
 */
package com.meldara.common

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.meldara.common.aes.AES
import com.meldara.common.utils.APPInfoUtils
import com.meldara.common.utils.StringUtils
import com.meldara.common.utils.gson.MapTypeAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommonRulesTest {

    @Test
    fun spokenStatementMarksOnlyTheMismatchedCharacters() {
        // Punctuation on either side is skipped; the two wrong characters are reported by index.
        val result = StringUtils.eachCorrespondingLocation("本人已阅读，并同意。", "本人以阅读并同义")
        // Keys index the first string: 以 stands where 已 is at 2, and 义 stands where 意 is at 8,
        // because the comma at 5 is skipped. Each value pairs the expected character with false.
        assertEquals(setOf(2, 8), result.keys)
        assertEquals("已" to false, result[2])
        assertEquals(emptyMap<Int, Any>(), StringUtils.eachCorrespondingLocation("我同意。", "我同意"))
    }

    @Test
    fun versionComparisonIsNumericPerPart() {
        // 1 means the second version is higher, since 10 > 1 in the second part, and -1 means the
        // first is higher. A missing part counts as 0.
        assertEquals(1, APPInfoUtils.versionCompare("1.1.0", "1.10.0"))
        assertEquals(-1, APPInfoUtils.versionCompare("1.2", "1.1.9"))
        assertEquals(0, APPInfoUtils.versionCompare("1.1", "1.1.0"))
    }

    @Test
    fun captchaCipherRoundTrip() {
        val iv = "0102030405060708"
        val key = "AES_KEY_16_BYTES"
        val sealed = AES.encryptWithKeyBase64("{\"x\":12}", iv, key)
        assertNotEquals("{\"x\":12}", sealed)
        assertEquals("{\"x\":12}", AES.decryptWithKeyBase64(sealed, iv, key))
        // A different key yields this fixed text rather than an exception.
        assertEquals("error decrypt fail!", AES.decryptWithKeyBase64(sealed, iv, "OTHER_KEY_16_BYT"))
    }

    @Test
    fun mapTypeAdapterReturnsWholeNumbersAsInt() {
        val gson = GsonBuilder()
            .registerTypeAdapter(object : TypeToken<Map<String, Any>>() {}.type, MapTypeAdapter())
            .create()
        val map: Map<String, Any> = gson.fromJson(
            """{"seq":3,"big":4000000000,"pos":1.5,"list":[1,{"n":2}]}""",
            object : TypeToken<Map<String, Any>>() {}.type
        )
        // Whole numbers in Int range come back as Int, while 4000000000 exceeds Int.MAX_VALUE
        // (2147483647) and stays Long. Fractions stay Double, and nested lists and objects get the
        // same treatment.
        assertEquals(3, map["seq"])
        assertEquals(4000000000L, map["big"])
        assertEquals(1.5, map["pos"])
        assertEquals(listOf(1, mapOf("n" to 2)), map["list"])
    }
}
