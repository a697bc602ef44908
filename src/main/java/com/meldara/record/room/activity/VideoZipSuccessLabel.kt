/*
 * Supplies the fixed label videoZip_Success each time it is invoked.
 */
package com.meldara.record.room.activity

internal val videoZipSuccessLabel: () -> String = object : () -> String { override fun invoke() = "videoZip_Success" }
