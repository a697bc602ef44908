/*
 * Singleton false case. Nothing lets it serve as any BooleanExt<T>, because T is covariant.
 */
package com.meldara.common

object Otherwise : BooleanExt<Nothing>()
