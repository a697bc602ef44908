/*
 * A checkable compound view: an inflated CheckBox next to a TextView whose text is built from a
 * title, a list of agreement names and an end text. Callers chain putTitle, putData and putEnd,
 * then call generate, which builds the spanned text once from whatever has been stored so far.
 * Each agreement name becomes a clickable span. An entry with an empty url toggles the checkbox;
 * any other entry opens WebViewActivity on AppConfig.BASEURL plus its path. The checked state
 * lives only in the CheckBox, and the OnCheckListener hears about every change to it.
 */
package com.meldara.record.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.meldara.common.AppConfig
import com.meldara.common.isVisible
import com.meldara.common.utils.ColorTools
import com.meldara.common.utils.DisplayUtils
import com.meldara.record.R
import com.meldara.record.launch.WebViewActivity

class AgreementView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1
) : ConstraintLayout(context, attrs, defStyleAttr), Checkable {

    /**
     * Inflating with this as parent attaches the layout and returns this view, so lookups go
     * through root.
     */
    var root: View? = null
    private var listener: OnCheckListener? = null

    /**
     * putData only appends and nothing here clears the list, so entries from earlier calls stay in
     * the text of every later generate.
     */
    private val dataList = ArrayList<DataBean>()
    private var title: String = resources.getString(R.string.c00182)
    private var endText = ""
    private val usualTextColor = R.color.color_999999
    private val linkTextColor = R.color.color_F65348

    init {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        // Must run before the styled attributes are read, because setChecked acts on the inflated
        // CheckBox.
        root = LayoutInflater.from(context).inflate(R.layout.view_agreement, this)

        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.AgreementView)

            // Index 0 of the styleable, default false; the array is recycled before the value is
            // applied.
            val check = typedArray.getBoolean(0, false)
            typedArray.recycle()
            setChecked(check)
        }

        initListener()
    }

    private fun initListener() {
        setOnClickListener { toggle() }
        // The listener stays null until generate(block) sets it, so changes made before then are
        // not reported.
        getCheckBox()?.setOnCheckedChangeListener { _, _ ->
            listener?.checked(getCheckBox()?.isChecked ?: false)
        }
        // Taps on the whole view or on the message text flip the checkbox.
        getTvMessage()?.setOnClickListener { toggle() }
    }

    override fun setChecked(checked: Boolean) {
        // A missing CheckBox compares as null, so it passes the guard but the assignment below
        // does nothing.
        if (getCheckBox()?.isChecked == checked) {
            return
        }

        getCheckBox()?.isChecked = checked
        refreshDrawableState()
    }

    override fun isChecked(): Boolean {
        return getCheckBox()?.isChecked ?: false
    }

    override fun toggle() {
        // Going through the isChecked setter fires the CheckBox change listener, so toggle also
        // notifies OnCheckListener.
        getCheckBox()?.let { it.isChecked = !(getCheckBox()?.isChecked ?: false) }
    }

    fun putTitle(title: String): AgreementView {
        this.title = title
        return this
    }

    fun setTextLineSpacingExtra(add: Float, mult: Float): AgreementView {
        // add is given in dp and converted to pixels; mult is passed on unchanged.
        getTvMessage()?.setLineSpacing(DisplayUtils.dp2px(context, add).toFloat(), mult)
        return this
    }

    fun showCheckBox(visible: Boolean): AgreementView {
        getCheckBox()?.isVisible(visible)
        return this
    }

    fun putData(vararg agreement: Agreement): AgreementView {
        for (item in agreement) {
            // Only title and url are kept; titleSrc is not read here.
            dataList.add(DataBean(item.title, item.url))
        }
        return this
    }

    fun putData(title: String, url: String): AgreementView {
        dataList.add(DataBean(title, url))
        return this
    }

    fun putEnd(endText: String): AgreementView {
        this.endText = endText
        return this
    }

    fun getText() = getTvMessage()?.text?.run { toString() } ?: ""

    fun generate(block: () -> OnCheckListener) {
        // The block runs once, and the listener is in place before the text is built.
        listener = block()
        generate()
    }

    /**
     * For title T, entries A and B and end E, the text becomes T《A》、《B》E; with no entries it is
     * just T followed by E.
     */
    fun generate() {
        val builder = SpannableStringBuilder()

        builder.append(title)
        dataList.forEachIndexed { index, bean ->
            builder.append("《")
            builder.append(createSpannableString(bean))
            builder.append("》")
            if (index != dataList.size - 1) {
                builder.append("、")
            }
        }
        builder.append(endText)

        //设置封装好的Spannablestring到textview中
        getTvMessage()?.text = builder
        // A transparent highlight keeps a tapped span from being tinted; LinkMovementMethod is
        // what delivers taps to the ClickableSpans.
        getTvMessage()?.highlightColor = Color.TRANSPARENT
        getTvMessage()?.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Each call repeats the lookup; nothing is cached.
     */
    private fun getCheckBox() = root?.findViewById<CheckBox>(R.id.checkbox)
    private fun getTvMessage() = root?.findViewById<TextView>(R.id.tv_message)

    private fun createSpannableString(dataBean: DataBean) =
        createSpannableString(dataBean.title, dataBean.url)

    /**
     * The default empty url gives a span that toggles the checkbox instead of opening a page.
     */
    private fun createSpannableString(title: String, url: String = "") =
        SpannableString(title).apply {
            // 开始设置富文本的相关操作
            //设置部分文字点击事件
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {

                    if (TextUtils.isEmpty(url)) {
                        toggle()
                    } else {
                        val intent = Intent(context, WebViewActivity::class.java)
                        intent.putExtra("title", title)
                        // The stored path is appended to the base URL; the enum paths all start
                        // with a slash.
                        intent.putExtra("url", AppConfig.BASEURL + url)
                        context.startActivity(intent)
                    }
                }

                // Underlines are removed in both branches, and the colour comes from the separate
                // ForegroundColorSpan.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    if (TextUtils.isEmpty(url)) {
                        ds.isUnderlineText = false
                    } else {
                        ds.isUnderlineText = false
                    }
                }
            }, 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            //设置部分文字颜色
            if (TextUtils.isEmpty(url)) {
                // Entries without a url use usualTextColor; entries with one use linkTextColor,
                // over the whole title range.
                setSpan(
                    ForegroundColorSpan(ColorTools.getColor(context, usualTextColor)),
                    0,
                    title.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else {
                setSpan(
                    ForegroundColorSpan(ColorTools.getColor(context, linkTextColor)),
                    0,
                    title.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

    /**
     * title is the text shown and passed to the web page; titleSrc holds a string resource id.
     */
    enum class Agreement(val title: String, val titleSrc: Int, val url: String) {
        AGREEMENT_USER("示例应用用户协议", R.string.c00188, "/static/html/drecord-protocol.html"),
        AGREEMENT_PRIVACY_POLICY("示例应用隐私协议", R.string.c00220, "/static/html/drecord-privacy.html"),
        AGREEMENT_FACE_LICENSE("人脸核身服务授权协议", R.string.c00197, "/static/html/drecord-face-license.html"),

    }

    private data class DataBean(
        val title: String,
        val url: String
    )

    private enum class TypeEnum(val type: Int, val explain: String) {
        TYPE_1(1, "基础状态");

        companion object {
            /**
             * Returns the first constant whose type matches, and TYPE_1 for any unmatched value.
             */
            fun find(type: Int): TypeEnum {
                for (viewScene: TypeEnum in TypeEnum.values()) {
                    if (viewScene.type == type) {
                        return viewScene
                    }
                }
                return TYPE_1
            }
        }
    }

    /**
     * Receives the CheckBox state after each change.
     */
    interface OnCheckListener {
        fun checked(check: Boolean)
    }

}
