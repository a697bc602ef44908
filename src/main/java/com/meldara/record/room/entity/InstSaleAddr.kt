/*
 * Groups one province's name and code with its list of City entries.
 */
package com.meldara.record.room.entity

data class InstSaleAddr(val cityList: List<City>, val province: String, val provinceCode: String)
