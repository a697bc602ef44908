/*
 * Associates an ownerManId with its list of Role values.
 */
package com.meldara.room.rtc

import com.meldara.room.Role

data class StreamRoleInfo(val ownerManId: String, val roles: List<Role>)
