/*
 * Holds one header image URL string, used as HeaderEntity's payload type.
 */
package com.meldara.record.room.entity

data class HeaderBean(val head_url:String)
