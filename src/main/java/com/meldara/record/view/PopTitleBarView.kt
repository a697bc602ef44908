/*
 * A title bar built from the view_pop_title layout. Its setters set the title text, show or hide
 * the title, hint, back area, clock and chronometer group, and set where the chronometer starts
 * counting. Each setter looks up its child by id in root on every call, so a call does nothing if
 * that id is missing from the layout. A listener can be stored with setListener.
 */
package com.meldara.record.view

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Chronometer
import android.widget.TextClock
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.meldara.common.isVisible
import com.meldara.common.utils.DisplayUtils
import com.meldara.record.R

class PopTitleBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : ConstraintLayout(context, attrs, defStyleAttr) {
    interface OnPopTitleBarListener {

    }

    var root: View? = null
    var mListener: OnPopTitleBarListener? = null

    init {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        // Passing this as the parent attaches the layout to this view, so inflate returns this
        // view itself and root points to it.
        root = LayoutInflater.from(context).inflate(R.layout.view_pop_title,this)
        minimumHeight = DisplayUtils.dp2px(context,60f)
        // Back touch area consumes clicks without further action
        root?.findViewById<View>(R.id.v_touch_back)?.setOnClickListener {

        }
    }

    fun setTitleText(text: CharSequence) {
        root?.findViewById<TextView>(R.id.tv_title)?.text = text
    }

    fun setTitleVisibility(visible: Boolean) {
        root?.findViewById<TextView>(R.id.tv_title)?.let {
            it.isVisible(visible)
        }
    }

    fun setTitleHintVisibility(visible: Boolean) {
        root?.findViewById<TextView>(R.id.tv_hint)?.let {
            it.isVisible(visible)
        }
    }

    fun setBackVisibility(visible: Boolean) {
        // A ConstraintLayout Group passes its visibility to every view it references, so all the
        // back controls appear or hide together.
        root?.findViewById<Group>(R.id.group_back)?.let {
            it.isVisible(visible)
        }
    }

    fun setListener(listener: OnPopTitleBarListener?) {
        mListener = listener
    }

    fun setClockVisible(visible:Boolean){
        root?.findViewById<TextClock>(R.id.tv_clock)?.let {
            it.isVisible(visible)
        }
    }

    fun setChronometerVisible(visible: Boolean) {
        root?.findViewById<Group>(R.id.group_time)?.let {
            it.isVisible(visible)
        }
    }

    fun setChronometerTime(elapsedMs:Long) {
        root?.findViewById<Chronometer>(R.id.chronometer)?.let {
            // Setting base to now minus elapsedMs makes the display start as if elapsedMs had
            // already passed. For example, 90000 ms shows 01:30 and keeps counting up from there.
            it.base = SystemClock.elapsedRealtime()-elapsedMs
            // The "%s" format shows the chronometer's default time text with nothing added around
            // it.
            it.format = "%s"
            it.start()
        }
    }
}
