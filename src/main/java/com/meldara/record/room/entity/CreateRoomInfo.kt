/*
 * Specializes BaseBean with a Data payload and adds no members of its own.
 */
package com.meldara.record.room.entity

import com.meldara.network.BaseBean

class CreateRoomInfo : BaseBean<Data>()
