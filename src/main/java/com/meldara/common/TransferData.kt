/*
 * Carries the yes block's result, which otherwise then returns without running its own block.
 */
package com.meldara.common

class TransferData<T>(val data: T) : BooleanExt<T>()
