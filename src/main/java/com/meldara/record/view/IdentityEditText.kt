/*
 * A rounded input field: an EditText with a clear button group, filled from XML attributes. The
 * title attribute becomes the initial text and the hint attribute the hint. A TextWatcher passes
 * every edit to the registered listener and shows the clear group only while the text is not
 * empty.
 */
package com.meldara.record.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.meldara.common.isVisible
import com.meldara.record.R

class IdentityEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var view: View? = null
    private val dataBean = DataBean()
    private var onListener: OnEtChangeListener? = null

    init {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        view = LayoutInflater.from(context).inflate(R.layout.view_et_identity, this)
        setBackgroundResource(R.drawable.bg_white_8)

        // Listeners are attached before initData, so the initial setText already runs through the
        // watcher; no listener is registered yet, but the clear group's visibility is updated.
        initListener()

        // Without attributes initData never runs, so the field starts empty with no hint.
        attrs ?: return
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.IdentityEditText)

        // Index 1 holds the initial text and index 0 the hint; a missing value becomes an empty
        // string.
        dataBean.title = typedArray.getString(1) ?: ""
        dataBean.hint = typedArray.getString(0) ?: ""

        typedArray.recycle()

        initData()
    }

    private fun initListener() {
        val vClear = view?.findViewById<View>(R.id.v_touch_clear)
        val etMessage = view?.findViewById<EditText>(R.id.et_message)
        val groupClear = view?.findViewById<Group>(R.id.group_clear)

        vClear?.setOnClickListener {
            // Clearing triggers afterTextChanged, so the listener receives "" and the clear group
            // is hidden.
            etMessage?.setText("")
        }

        etMessage?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                onListener?.textChanged(s?.run { toString() } ?: "")
                groupClear?.isVisible { etMessage.text.toString().isNotEmpty() }
            }
        })
    }

    private fun initData() {
        view?.findViewById<EditText>(R.id.et_message)?.apply {
            setText(dataBean.title)
        }
        view?.findViewById<EditText>(R.id.et_message)?.apply {
            setHint(dataBean.hint)
        }
    }

    fun getText() = view?.findViewById<EditText>(R.id.et_message)?.text.toString()

    fun setEtChangeListener(block: () -> OnEtChangeListener) {
        // The block runs once and replaces any earlier listener.
        onListener = block()
    }

    private class DataBean(
        var title: String = "",
        var hint: String = ""
    )

    interface OnEtChangeListener {
        fun textChanged(text: String)
    }

}
