/*
 * BaseBean with FaceBean as its type argument, adding no members of its own.
 */
package com.meldara.room.entity

import com.meldara.network.BaseBean

class FaceInfo : BaseBean<FaceBean>() {

}
