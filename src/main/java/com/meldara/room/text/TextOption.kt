/*
 * Holds the image, stroke track, target word and step id for recognition.
 */
package com.meldara.room.text

data class TextOption(val base64:String,val trackStr:String,val word:String, var id:Int)
