/*
 * Immutable pair of two URL strings, one stored as back_url and one as front_url.
 */
package com.meldara.record.room.entity

data class SaveCertificateBean(val back_url:String,val front_url:String)
