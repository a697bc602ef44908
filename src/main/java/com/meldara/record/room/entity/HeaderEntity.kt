/*
 * Binds BaseBean's generic payload to HeaderBean and adds no members of its own.
 */
package com.meldara.record.room.entity

import com.meldara.network.BaseBean

class HeaderEntity:BaseBean<HeaderBean>() {
}
