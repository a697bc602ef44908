/*
 * Pairs an integer message type with its mutable text.
 */
package com.meldara.record.entity

class MessageBean(var type: Int, var message: String)
