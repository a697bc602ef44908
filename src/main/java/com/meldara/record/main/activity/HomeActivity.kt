/*
 * Hosts a two-page home screen: a ViewPager shows the record-task page at index 0 and the "mine"
 * page at index 1. Two bottom tabs switch between the pages and recolor their labels and icons. On
 * start the activity builds the pager, wires the tabs, subscribes to the view model's user data
 * and only then requests it. When the loaded user is uncertified, rejected or expired, a popup
 * offers to open CertificateActivity.
 */
package com.meldara.record.main.activity

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.meldara.common.utils.ClickCheck
import com.meldara.common.utils.DisplayUtils
import com.meldara.library_base.activity.BaseViewBindActivity
import com.meldara.record.R
import com.meldara.record.databinding.ActivityHomeBinding
import com.meldara.record.main.adapter.TabFragmentAdapter
import com.meldara.record.main.fragment.MineFragment
import com.meldara.record.main.fragment.RecordTaskFragment
import com.meldara.record.view.pop.StopRecordPop
import com.meldara.record.vm.HomeViewModel
import com.meldara.xpopup.XPopup

class HomeActivity : BaseViewBindActivity<ActivityHomeBinding, HomeViewModel>() {

    lateinit var mAdapter: TabFragmentAdapter

    /**
     * The order here fixes the page indexes. The tab listeners hard-code 0 for the task page and 1
     * for the mine page.
     */
    private val fragments: ArrayList<Fragment> = ArrayList<Fragment>().apply {
        add(RecordTaskFragment.newInstance())//视频认证
        add(MineFragment.newInstance())//我的
    }

    override fun getViewBinding(): ActivityHomeBinding {
        return ActivityHomeBinding.inflate(layoutInflater)
    }

    /**
     * initView runs first so the pager exists before the listeners use it. setObserver runs before
     * initData so the result of getUserData is observed.
     */
    override fun initialize(savedInstanceState: Bundle?) {
        initView()
        setListener()
        setObserver()
        initData()
    }

    override fun createViewModel(): HomeViewModel {
        return HomeViewModel()
    }

    private fun setObserver() {
        // This fires on each userBean emission. If cert_state is 1 and the certificate is not
        // expired, nothing is shown. If cert_state is 1 and cert_is_exp is true, the expiry texts
        // are shown, and any other cert_state shows the certify texts.
        viewModel?.userBean?.observe(this) { bean ->
            if (bean.cert_state == 1) {//通过
                if (bean.cert_is_exp) {//过期
                    showCertificate(R.string.c00172, R.string.c00174)
                }
            } else {//未认证或者不通过
                showCertificate(R.string.c00137, R.string.c00138)
            }
        }
    }

    /**
     * messageRes is the popup body and confirmRes the confirm label, while the middle string
     * c00173 is shared by both cases.
     */
    private fun showCertificate(messageRes: Int, confirmRes: Int) {
        val context = this@HomeActivity
        val exitPop = StopRecordPop(
            context,
            resources.getString(messageRes),
            resources.getString(R.string.c00173),
            resources.getString(confirmRes)
        )
        exitPop.setClick(object : StopRecordPop.ViewClickListener {
            override fun onClick(rId: Int) {
                // rId 1 only closes the popup. Any other id closes it and opens
                // CertificateActivity.
                if (rId == 1) {
                    exitPop.dismiss()
                } else {
                    exitPop.dismiss()
                    startActivity(Intent(context, CertificateActivity::class.java))
                }
            }
        })
        // The popup is destroyed on dismiss, appears without animation and is 300dp wide,
        // converted to pixels.
        XPopup.Builder(context)
            .isDestroyOnDismiss(true)
            .dismissOnBackPressed(true)
            .dismissOnTouchOutside(true)
            .popupWidth(DisplayUtils.dp2px(context, 300f))
            .shadowBgColor(resources.getColor(R.color.color_70_282A35))
            .animationDuration(0)
            .asCustom(exitPop)
            .show()
    }

    private fun initData() {
        viewModel?.getUserData()
    }

    fun initView() {
        mAdapter = TabFragmentAdapter(supportFragmentManager, fragments)
        binding?.viewPager?.adapter = mAdapter
        binding?.viewPager?.setCurrentItem(0)
    }

    fun setListener() {
        binding?.llMe?.setOnClickListener {
            // The tab reacts only when ClickCheck.isFastClick() returns true.
            if (ClickCheck.isFastClick()) {
                // Clicking the already selected tab returns early, so its colors are not
                // reapplied.
                if (binding?.viewPager?.currentItem == 1) {
                    return@setOnClickListener
                }
                // The selected tab's label gets color_FF6652 and the other tab's label gets
                // color_999999.
                binding?.tvMine?.setTextColor(resources.getColor(R.color.color_FF6652))
                binding?.imageMine?.background = resources.getDrawable(R.mipmap.icon_unselect_me)
                binding?.tvTask?.setTextColor(resources.getColor(R.color.color_999999))
                binding?.imageTask?.background =
                    resources.getDrawable(R.mipmap.icon_unselect_video)

                binding?.viewPager?.setCurrentItem(1)
            }
        }

        binding?.llTask?.setOnClickListener {
            if (ClickCheck.isFastClick()) {
                if (binding?.viewPager?.currentItem == 0) {
                    return@setOnClickListener
                }
                binding?.tvMine?.setTextColor(resources.getColor(R.color.color_999999))
                binding?.imageMine?.background = resources.getDrawable(R.mipmap.icon_me)
                binding?.tvTask?.setTextColor(resources.getColor(R.color.color_FF6652))
                binding?.imageTask?.background = resources.getDrawable(R.mipmap.icon_video)

                binding?.viewPager?.setCurrentItem(0)
            }
        }
    }

    /**
     * These base-class callbacks are empty here, so calls to them have no effect on this screen.
     */
    override fun backPress(o: Any?) {}

    override fun navigate(path: String?) {}

    override fun showEmptyUI(isShow: Boolean?) {}

    override fun showError(isShow: String?) {}

    override fun showLoadingUI(isShow: Boolean?) {}

    override fun toast(content: String?) {}
}
