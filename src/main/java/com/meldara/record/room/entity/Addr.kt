/*
 * Holds one address; the three code fields stay reassignable after construction, while the names
 * and detail are fixed.
 */
package com.meldara.record.room.entity

data class Addr(
        val area: String,
        val city: String,
        val detail: String,
        val province: String,
        var provinceCode: String,
        var cityCode: String,
        var areaCode: String
)
