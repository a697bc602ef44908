/*
 * Holds a city name and code, with areaList typed Any and so unchecked.
 */
package com.meldara.record.room.entity

data class City(
    val areaList: Any,
    val city: String,
    val cityCode: String
)
