/*
 * Full-screen popup that shows a user and privacy-policy agreement and passes agree or disagree
 * taps to an IPop callback. onCreate first looks up the views, then attaches the click handlers,
 * then builds the agreement content. This order matters because both later steps use the looked-up
 * views.
 */
package com.meldara.record.view.pop

import android.content.Context
import android.widget.TextView
import com.meldara.common.utils.ClickCheck
import com.meldara.record.R
import com.meldara.record.view.AgreementView
import com.meldara.xpopup.impl.FullScreenPopupView

class PrivacyAgreementPop(context: Context) : FullScreenPopupView(context) {
    private lateinit var mTvDisagree: TextView
    private lateinit var mTvAgree: TextView
    private lateinit var mAvView:AgreementView
    /**
     * This is set through setICheckPop and read only when a tap happens, so it may be set before
     * or after onCreate. While it is null, taps do nothing.
     */
    private var mIPop:IPop? = null

    override fun onCreate() {
        super.onCreate()
        initView()
        setListener()
        initData()
    }

    fun setICheckPop(iPop: IPop){
        mIPop = iPop;
    }

    private fun initView() {
        mTvAgree = findViewById(R.id.tv_agree)
        mTvDisagree = findViewById(R.id.tv_disagree)
        mAvView = findViewById(R.id.av_view)
    }

    private fun setListener() {
        // The callback runs only when ClickCheck.isFastClick() returns true. The disagree handler
        // below uses the same guard.
        mTvAgree.setOnClickListener {
            if (ClickCheck.isFastClick()) {
                mIPop?.agree()
            }
        }

        mTvDisagree.setOnClickListener {
            if (ClickCheck.isFastClick()) {
                mIPop?.disagree()
            }
        }
    }

    private fun initData(){
        // The builder chain sets the title and extra line spacing, hides the checkbox, adds the
        // user and privacy-policy entries and the closing text, and then calls generate().
        mAvView.putTitle(resources.getString(R.string.c00184))
            .setTextLineSpacingExtra(3f,1f)
            .showCheckBox(false)
            .putData(AgreementView.Agreement.AGREEMENT_USER,AgreementView.Agreement.AGREEMENT_PRIVACY_POLICY)
            .putEnd(resources.getString(R.string.c00183))
            .generate()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.pop_privacy_agreement
    }


}
