/*
 * Orders roles by the smallest value in typeList, counting an empty list as 0, so [3,1] sorts
 * before [2].
 */
package com.meldara.record.room.activity

import com.meldara.room.Role

internal class RoleTypeComparator: Comparator<Role> {
    override fun compare(o1: Role, o2: Role): Int {
        val left = o1.typeList.minOrNull() ?: 0
        val right = o2.typeList.minOrNull() ?: 0
        return compareValues(left, right)
    }
}
