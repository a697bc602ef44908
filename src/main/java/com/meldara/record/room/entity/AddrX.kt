/*
 * Read-only address record pairing each level's name with its code, plus a showAddr string;
 * changes go through copy().
 */
package com.meldara.record.room.entity

data class AddrX(
        val area: String,
        val areaCode: String,
        val city: String,
        val cityCode: String,
        val detail: String,
        val province: String,
        val provinceCode: String,
        val showAddr: String
)
