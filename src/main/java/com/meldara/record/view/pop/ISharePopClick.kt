/*
 * Click callback that passes an ArrayList of manIds strings to the implementer.
 */
package com.meldara.record.view.pop

import java.util.ArrayList

interface ISharePopClick {
    fun itemClick(manIds: ArrayList<String>)
}
