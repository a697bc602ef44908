/*
 * Full-screen notice dialog showing an optional title, content and up to two buttons. Each view is
 * shown only when its text is non-empty, so callers hide a button by leaving its text at the empty
 * default. Taps on the buttons are forwarded to a ViewClickListener set through setClick, together
 * with the pop itself.
 */
package com.meldara.record.view.pop

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.meldara.common.isVisible
import com.meldara.record.R
import com.meldara.xpopup.impl.FullScreenPopupView

/**
 * The class has no standard View constructor, so the ViewConstructor lint warning is suppressed.
 */
@SuppressLint("ViewConstructor")
class NoticePop(
    context: Context,
    private val mTitle: String?,
    private val mContent: CharSequence?,
    private val mLeft: String? = "",
    private val mRight: String? = "",
) : FullScreenPopupView(context) {
    private lateinit var titleView: TextView
    private lateinit var contentTv: TextView
    private lateinit var leftView: TextView
    private lateinit var rightView: TextView
    private lateinit var line1: View
    private lateinit var line2: View

    /**
     * Stays null until setClick is called; taps before then do nothing. The click lambdas read
     * this field at tap time, so it can also be set after the pop is shown.
     */
    private var onClickListener: ViewClickListener? = null

    override fun onCreate() {
        super.onCreate()
        initView()
        initListener()

    }

    fun initView() {
        titleView = findViewById(R.id.tv_title)
        contentTv = findViewById(R.id.tv_content)
        leftView = findViewById(R.id.tv_left)
        rightView = findViewById(R.id.tv_right)
        line1 = findViewById(R.id.v_line)
        line2 = findViewById(R.id.v_line2)
        titleView.text = mTitle
        contentTv.text = mContent
        leftView.text = mLeft
        rightView.text = mRight

        // TextUtils.isEmpty treats null and "" alike, so either hides the view.
        titleView.isVisible(!TextUtils.isEmpty(mTitle))
        contentTv.isVisible(!TextUtils.isEmpty(mContent))
        leftView.isVisible(!TextUtils.isEmpty(mLeft))
        rightView.isVisible(!TextUtils.isEmpty(mRight))
        // line1 shows when at least one button has text, and line2 only when both do. For example,
        // mLeft "" with mRight "OK" shows the right button and line1 but hides line2.
        line1.isVisible(!(TextUtils.isEmpty(mLeft) && TextUtils.isEmpty(mRight)))
        line2.isVisible(!(TextUtils.isEmpty(mLeft) || TextUtils.isEmpty(mRight)))
    }

    fun initListener() {
        leftView.setOnClickListener {
            // Passes this pop instance so the handler can act on the dialog that was tapped.
            onClickListener?.onLeftClick(this)
        }
        rightView.setOnClickListener {
            onClickListener?.onRightClick(this)
        }
    }

    fun setClick(viewClickListener: ViewClickListener){
        this.onClickListener =  viewClickListener;
    }



    /**
     * Both methods have empty default bodies, so an implementer overrides only the side it needs.
     */
    interface ViewClickListener {
        fun onLeftClick(pop: NoticePop){

        }

        fun onRightClick(pop: NoticePop){

        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.pop_notice
    }

}
