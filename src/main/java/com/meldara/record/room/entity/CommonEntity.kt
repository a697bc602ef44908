/*
 * Specializes BaseBean with an untyped List<Any> payload, so its elements must be cast when read.
 */
package com.meldara.record.room.entity

import com.meldara.network.BaseBean

class CommonEntity : BaseBean<List<Any>>()
