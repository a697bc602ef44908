/*
 * A retry action that does nothing, usable wherever a () -> Unit retry is required.
 */
package com.meldara.record.room.activity

internal val noOpRetry: () -> Unit = object : () -> Unit { override fun invoke() {} }
