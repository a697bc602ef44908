/*
 * A Function0 that returns the fixed label "videoZip_Error" on every invoke.
 */
package com.meldara.record.room.activity

internal object VideoZipError : Function0<String> {
    override fun invoke() = "videoZip_Error"
}
