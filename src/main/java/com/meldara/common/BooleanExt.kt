/*
 * Sealed result type for the yes/otherwise chain, with TransferData and Otherwise as its cases.
 */
package com.meldara.common

sealed class BooleanExt<out T>
