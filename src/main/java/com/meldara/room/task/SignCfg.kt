/*
 * Serializable value holding a signature name and a tips string.
 */
package com.meldara.room.task

import java.io.Serializable

data class SignCfg(val signName:String,val tips:String) : Serializable
