/*
 * Declares a listener with three no-argument callbacks, back, finishRecord and additionalRecord.
 */
package com.meldara.record.view.pop

interface ViewClickListener {
    fun back()

    fun finishRecord()

    fun additionalRecord()
}
