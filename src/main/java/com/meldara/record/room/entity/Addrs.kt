/*
 * Same fields and types as AddrX, but a separate class, so an Addrs never equals an AddrX.
 */
package com.meldara.record.room.entity

data class Addrs(
        val area: String,
        val areaCode: String,
        val city: String,
        val cityCode: String,
        val detail: String,
        val province: String,
        val provinceCode: String,
        val showAddr: String
)
