/*
 * A Function0 that returns the fixed label "videoZip_Success" on every invoke.
 */
package com.meldara.record.room.activity

internal object VideoZipSuccess : Function0<String> {
    override fun invoke() = "videoZip_Success"
}
