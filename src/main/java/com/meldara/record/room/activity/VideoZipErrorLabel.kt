/*
 * Supplies the fixed label videoZip_Error each time it is invoked.
 */
package com.meldara.record.room.activity

internal val videoZipErrorLabel: () -> String = object : () -> String { override fun invoke() = "videoZip_Error" }
