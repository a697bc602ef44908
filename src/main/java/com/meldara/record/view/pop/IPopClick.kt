/*
 * itemClick delivers a type string; the companion holds three predefined strings for it.
 */
package com.meldara.record.view.pop

interface IPopClick {
    fun itemClick(type: String)
    companion object {
        val TYPE_ONE = "投保人与我在一地"
        val TYPE_TWO = "被保人(或监护人)与我在一地"
        val TYPE_THREE = "投保人、被保人、我三人异地"
    }
}
