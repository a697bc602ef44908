/*
 * Declares a one-method callback, back, that implementers must supply.
 */
package com.meldara.record.view.pop.impl

interface IPopListener {
    fun back()
}
