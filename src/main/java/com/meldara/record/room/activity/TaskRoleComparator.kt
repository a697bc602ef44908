/*
 * Sorts roles ascending by their lowest typeList value, and a role with an empty list counts as 0.
 */
package com.meldara.record.room.activity

import com.meldara.room.Role

class TaskRoleComparator : Comparator<Role>{
    override fun compare(o: Role, o1: Role) = compareValues(o.typeList.minOrNull() ?: 0, o1.typeList.minOrNull() ?: 0)

}
