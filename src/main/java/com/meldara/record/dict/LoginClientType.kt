/*
 * Enumerates login client types, each pairing a display title with a string type code.
 */
package com.meldara.record.dict

enum class LoginClientType(val title: String, val type: String) {
    PHONE("手机号", "2"),
}
