/*
 * Event payload carrying a message key and optional attached data.
 */
package com.meldara.record.entity

class EventBusMsg(val message: String, val data: Any? = null) {
    companion object {
        const val EVENT_USER_LOGIN = "event_user_login"
    }
}
