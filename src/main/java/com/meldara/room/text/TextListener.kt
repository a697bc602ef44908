/*
 * Receives the handwriting result, with data only on code 0.
 */
package com.meldara.room.text

import com.meldara.room.entity.CheckIdentityData

fun interface  TextListener {
    fun callback(code:Int,msg:String,data: CheckIdentityData?)
}
