package com.meldara.room.task

/**
 * Value holder; equality and copy cover both signName and tips.
 */
data class SignCfg(val signName:String,val tips:String)
