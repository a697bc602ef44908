/*
 * BaseBean subclass fixing the payload type to String, adding no members.
 */
package com.meldara.record.room.entity

import com.meldara.network.BaseBean

class LogoutEntity : BaseBean<String>()
