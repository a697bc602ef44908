/*
 * Orders roles by the smallest value in each role's typeList, with an empty list counted as 0.
 */
package com.meldara.record.room.activity

import com.meldara.room.Role

class StreamRoleComparator: Comparator<Role> {
    override fun compare(o: Role, o1: Role) = compareValues(o.typeList.minOrNull() ?: 0, o1.typeList.minOrNull() ?: 0)

}
