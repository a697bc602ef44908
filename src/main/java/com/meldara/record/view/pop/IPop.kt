/*
 * Two-choice response callback, agree or disagree, with no arguments passed.
 */
package com.meldara.record.view.pop

interface IPop {
    fun agree()
    fun disagree()
}
