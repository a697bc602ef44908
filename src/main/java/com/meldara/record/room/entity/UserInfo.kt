/*
 * Specializes BaseBean with UserInfoBean as its payload and declares no members of its own.
 */
package com.meldara.record.room.entity

import com.meldara.network.BaseBean

class UserInfo : BaseBean<UserInfoBean>()
