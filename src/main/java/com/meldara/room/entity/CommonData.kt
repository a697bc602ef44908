/*
 * BaseBean with FinishBean as its type argument, adding no members of its own.
 */
package com.meldara.room.entity

import com.meldara.network.BaseBean

class CommonData : BaseBean<FinishBean>() {
}
