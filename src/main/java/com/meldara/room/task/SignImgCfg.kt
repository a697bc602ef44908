/*
 * Serializable value holding a url, an integer type and a type name.
 */
package com.meldara.room.task

import java.io.Serializable

data class SignImgCfg(val url:String,val type:Int,val typeName:String) : Serializable
