/*
 * Shows a full-screen prompt describing an available app version and hands the same AppVersionBean
 * back to an ICheckVersionPop on cancel or confirm. initView must run before setListener, because
 * the listeners attach to the views it binds. setICheckPop must be called before either button is
 * tapped, since mICheckPop is lateinit.
 */
package com.meldara.record.view.pop

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView

import com.meldara.common.Const
import com.meldara.common.utils.ClickCheck
import com.meldara.record.R
import com.meldara.record.room.entity.AppVersionBean
import com.meldara.xpopup.impl.FullScreenPopupView

@SuppressLint("ViewConstructor")
class CheckAppVersionPop(context: Context, versionBean: AppVersionBean) : FullScreenPopupView(context) {


    private val data = versionBean
    override fun getImplLayoutId(): Int = R.layout.pop_check_app_version
    private lateinit var mICheckPop: ICheckVersionPop
    private lateinit var mTvCancel: TextView
    private lateinit var mTvConfirm: TextView
    private lateinit var mTvContent: TextView


    override fun onCreate() {
        super.onCreate()
        initView()
        setListener()
    }

    fun setICheckPop(iCheckPop: ICheckVersionPop) {
        mICheckPop = iCheckPop
    }

    private fun setListener() {
        mTvCancel.setOnClickListener {
            if (ClickCheck.isFastClick()) mICheckPop.cancel(data)
        }
        mTvConfirm.setOnClickListener {
            if (ClickCheck.isFastClick()) mICheckPop.confirm(data)
        }
    }

    private fun initView() {
        mTvCancel = findViewById(R.id.tv_cancel)
        mTvConfirm = findViewById(R.id.tv_confirm)
        mTvContent = findViewById(R.id.tv_content)

        // When updateType equals UPDATE_TYPE_FORCED the cancel button is hidden, leaving confirm
        // as the only button that reaches mICheckPop.
        if (data.versionInfo.updateType ==Const.UPDATE_TYPE_FORCED)mTvCancel.visibility = View.GONE

        // The text is the version, then the c00185 string, a line break and updateInfo. For
        // version "2.1" and updateInfo "Fixes", that gives "2.1" followed by the resource text, a
        // new line, then "Fixes".
        val buffer = StringBuffer()
        buffer.append(data.versionInfo.version)
            .append(resources.getString(R.string.c00185))
            .append("\n")
            .append(data.versionInfo.updateInfo)

        mTvContent.text = buffer.toString()

    }
}
