/*
 * Holds one attendee's id, name, role types and optional RTC stream, with constants and display
 * names for the four role types.
 */
package com.meldara.room

import com.meldara.room.rtc.RTCStream

/**
 * 房间出席人员的角色，类型见 TYPE_* 常量
 */
data class Role(
    var roleId: String,
    var name: String,
    var typeList: List<Int>,
    var stream: RTCStream?
) {

    companion object {
        /** 角色类型：代理人*/
        const val TYPE_AGENT = 1
        /** 角色类型：投保人*/
        const val TYPE_APPLICANT = 2
        /** 角色类型：被保险人*/
        const val TYPE_INSURED = 3
        /** 角色类型：监护人*/
        const val TYPE_GUARDIAN = 4




        /**
         * Any type outside 1 to 4 gives an empty string.
         */
        fun getRoleTypeName(type: Int): String {
            return  when (type) {
                TYPE_AGENT -> "代理人"
                TYPE_APPLICANT -> "投保人"
                TYPE_INSURED -> "被保人"
                TYPE_GUARDIAN -> "监护人"
                else -> ""
            }

        }
    }

    /**
     * Copied from name once at construction, so later changes to name don't reach it; the getter
     * upper-cases the first letter, e.g. "li" reads as "Li".
     */
    var names: String = name
        get() = field.capitalize()
        set(value) {
            field = value
        }

    /**
     * Leaves out name and names.
     */
    override fun toString(): String {
        return "Role(roleId=$roleId, typeList=$typeList, stream=$stream)"
    }
}
