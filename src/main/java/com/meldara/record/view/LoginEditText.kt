/*
 * A white input row that inflates its own layout into itself around an EditText, a clear-button
 * group, a message TextView and a tappable message area. Construction inflates the layout,
 * attaches the listeners and then applies the XML title and hint, so even the first text set
 * passes through the text watcher. Each public method looks its child view up again by id. Text
 * changes go to one OnLETListener and also drive the clear group's visibility, unless setContClear
 * has turned that off.
 */
package com.meldara.record.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.meldara.common.isVisible
import com.meldara.record.R

class LoginEditText(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Holds the title and hint read from XML attributes; only initData reads it.
     */
    private val dataBean = DataBean()
    private var view: View? = null
    private var onListener: OnLETListener? = null
    /**
     * When true, the watcher stops touching the clear group, so it stays as setContClear left it.
     */
    private var contClear = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, -1)

    init {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        view = LayoutInflater.from(context)
            .inflate(R.layout.view_et_login, this)
        setBackgroundColor(ContextCompat.getColor(context, R.color.color_ffffff))
        // Listeners are attached before initData sets the text, so the watcher already runs for
        // the initial title; no OnLETListener exists yet then, so only the clear group reacts.
        initListener()
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.LoginEditText)
            // Styleable indices: 1 is the title, 0 is the hint
            dataBean.apply {
                title = array.getString(1) ?: ""
                hint = array.getString(0) ?: ""
            }
            array.recycle()
            // Runs only when attributes were supplied, so a view built from code starts with no
            // text and no hint.
            initData()
        }
    }

    private fun initListener() {
        val vTouchClear = view?.findViewById<View>(R.id.v_touch_clear)
        val vTouchMsg = view?.findViewById<View>(R.id.v_touch_msg)
        val etMessage = view?.findViewById<EditText>(R.id.et_message)
        val groupClear = view?.findViewById<Group>(R.id.group_clear)
        val tvMsg = view?.findViewById<TextView>(R.id.tv_msg)

        // Clearing goes through setText, so the watcher fires with an empty string and the clear
        // group is hidden again.
        vTouchClear?.setOnClickListener { etMessage?.setText("") }

        vTouchMsg?.setOnClickListener { onListener?.msgClick() }

        etMessage?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                onListener?.textChanged(p0?.toString() ?: "")
                if (!contClear) {
                    // The group shows only while the field holds text, e.g. typing one letter
                    // shows it and deleting it hides it.
                    groupClear?.isVisible { etMessage.text.toString().isNotEmpty() }
                }

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        })
    }

    private fun initData() {
        val etMessage = view?.findViewById<EditText>(R.id.et_message)
        etMessage?.setText(dataBean.title)
        etMessage?.hint = dataBean.hint
    }


    fun getText(): String {
        val etMessage = view?.findViewById<EditText>(R.id.et_message)
        return etMessage?.text.toString()
    }

    /**
     * Hides the clear group at once; with true it never reappears, with false it returns on the
     * next change that leaves text.
     */
    fun setContClear(contClear: Boolean) {
        this.contClear = contClear
        val groupClear = view?.findViewById<Group>(R.id.group_clear)
        groupClear?.isVisible(false)
    }

    /**
     * The block runs once, right here, and its result replaces any earlier listener.
     */
    fun setEtChangeListener(block: () -> OnLETListener) {
        this.onListener = block()
    }

    fun setText(text: String) {
        val etMessage = view?.findViewById<EditText>(R.id.et_message)
        etMessage?.setText(text)
    }

    fun setSelection() {
        val etMessage = view?.findViewById<EditText>(R.id.et_message)
        etMessage?.apply {
            setSelection(text.toString().length)
        }
    }

    fun setHint(hint:String){
        val etMessage = view?.findViewById<EditText>(R.id.et_message)
        etMessage?.hint =hint
    }

    fun setMsg(msgText: String) {
        val tvMsg = view?.findViewById<TextView>(R.id.tv_msg)
        tvMsg?.text = msgText
    }

    fun setMsgVisible(show: Boolean) {
        val tvMsg = view?.findViewById<TextView>(R.id.tv_msg)
        tvMsg?.isVisible(show)
    }


    fun setMsgEnable(enable: Boolean) {
        val vTouchMsg = view?.findViewById<View>(R.id.v_touch_msg)
        vTouchMsg?.isEnabled = enable

    }

    fun setInputType(type: Int) {
        val etMessage = view?.findViewById<EditText>(R.id.et_message)
        etMessage?.inputType = type
    }

    /**
     * msgClick has an empty default, so implementers only need textChanged, which gets an empty
     * string when the editable is null.
     */
    interface OnLETListener {
        fun msgClick() {}
        fun textChanged(text: String)
    }

    private class DataBean(var title: String = "", var hint: String = "")
}
