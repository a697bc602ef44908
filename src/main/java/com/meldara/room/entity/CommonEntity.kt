/*
 * BaseBean whose type argument is an untyped List<Any>, adding no members.
 */
package com.meldara.room.entity

import com.meldara.network.BaseBean

class CommonEntity : BaseBean<List<Any>>() {
}
