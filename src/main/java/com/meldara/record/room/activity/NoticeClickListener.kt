/*
 * Closes the NoticePop when its left button is pressed.
 */
package com.meldara.record.room.activity

import com.meldara.record.view.pop.NoticePop

class NoticeClickListener : NoticePop.ViewClickListener {
    override fun onLeftClick(pop: NoticePop) {
        pop.dismiss()
    }

}
