/*
 * Host callbacks EndPop calls: finishTask after Next finishes recording, back on an agent's back
 * tap.
 */
package com.meldara.record.view.pop

interface IEndPop {
    fun finishTask()
    fun back()
}
