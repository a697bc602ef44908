/*
 * An empty () -> Unit action, so invoking it has no effect.
 */
package com.meldara.record.room.activity

internal val SignatureNoOp: () -> Unit = object : () -> Unit { override fun invoke() {} }
