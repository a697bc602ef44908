/*
 * Shows a privacy and legal settings screen where each row opens a server-hosted HTML page in
 * WebViewActivity, and one row unbinds the license tied to the user's phone. Clicks go through
 * onClick, which either calls toActivity or opens the showTips confirmation dialog. Confirming
 * runs relieveBinding, which calls unbindLicenseWithMobile. A successful reply leads to quiteApp,
 * which sends a logout request, blanks the stored session values, opens the login screen and
 * finishes the other activities. The loading overlay mLottieAnima is created in initialize and is
 * shared by showLoadingUI and toast, so both depend on initialize having run.
 */
package com.meldara.record.main.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.meldara.common.AppConfig
import com.meldara.common.Const
import com.meldara.common.UserInfoCommon
import com.meldara.common.isVisible
import com.meldara.common.otherwise
import com.meldara.common.yes
import com.meldara.common.utils.ClickCheck
import com.meldara.common.utils.DisplayUtils
import com.meldara.common.utils.SharePreferencesHelper
import com.meldara.common.utils.ToastUtils
import com.meldara.library_base.activity.BaseViewBindActivity
import com.meldara.library_base.base.AppManager
import com.meldara.network.core.HttpHelper
import com.meldara.network.core.RxSubscriber
import com.meldara.record.R
import com.meldara.record.api.ApiService
import com.meldara.record.databinding.ActivityPrivacyBinding
import com.meldara.record.entity.MessageBean
import com.meldara.record.entity.UnbindLicense
import com.meldara.record.launch.LoginNewActivity
import com.meldara.record.launch.WebViewActivity
import com.meldara.record.room.entity.LogoutEntity
import com.meldara.record.util.LottieAnimationUtils
import com.meldara.record.view.pop.StopRecordPop
import com.meldara.record.vm.CertificateViewModel
import com.meldara.xpopup.XPopup

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PrivacyActivity : BaseViewBindActivity<ActivityPrivacyBinding, CertificateViewModel>(), View.OnClickListener {
    /**
     * Assigned in initialize, so calling showLoadingUI or toast before initialize throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mLottieAnima: LottieAnimationUtils
    override fun initialize(savedInstanceState: Bundle?) {
        mLottieAnima = LottieAnimationUtils(this)
        initView()
        setListener()
    }

    private fun initView() {
        binding?.run {
            titleBar?.setTitleText(resources.getString(R.string.c00191))
            // The unbind row and its divider appear only when UserInfoCommon.userPhone is
            // non-empty; a null or empty phone hides both.
            rlRelieveBinding?.isVisible(!TextUtils.isEmpty(UserInfoCommon.userPhone))
            vRelieveBinding?.isVisible(!TextUtils.isEmpty(UserInfoCommon.userPhone))
        }
    }

    private fun setListener() {
        binding?.run {
            rlUserProtocol?.setOnClickListener(this@PrivacyActivity)
            rlPrivacy?.setOnClickListener(this@PrivacyActivity)
            rlDelAccount?.setOnClickListener(this@PrivacyActivity)
            rlFacePrivacy?.setOnClickListener(this@PrivacyActivity)
            rlRelieveBinding?.setOnClickListener(this@PrivacyActivity)
            // The back button finishes only when ClickCheck.isFastClick returns true, the same
            // gate that wraps every branch of onClick.
            titleBar?.setBtnBackClickListener {
                if (ClickCheck.isFastClick()) {
                    finish()
                }
            }
        }
    }

    /**
     * With a null isShow, the safe calls skip both branches, so the overlay is neither shown nor
     * dismissed.
     */
    override fun showLoadingUI(isShow: Boolean?) {
        isShow?.yes {
            mLottieAnima.show()
        }?.otherwise {
            mLottieAnima.dismiss()
        }
    }

    /**
     * Dismissing the animation first means every path that shows a toast also ends the loading
     * state.
     */
    override fun toast(content: String?) {
        mLottieAnima.dismiss()
        ToastUtils.showToast(this, content)
    }

    override fun getViewBinding() = ActivityPrivacyBinding.inflate(layoutInflater)

    override fun createViewModel(): CertificateViewModel = CertificateViewModel()


    override fun onClick(v: View?) {
        if (ClickCheck.isFastClick())
            when (v?.id) {
                R.id.rl_user_protocol -> {//用户协议
                    // Paths are relative; toActivity prefixes them with AppConfig.BASEURL.
                    toActivity("示例应用用户政策", "/static/html/drecord-protocol.html")
                }
                R.id.rl_privacy -> {//隐私
                    toActivity("示例应用隐私政策", "/static/html/drecord-privacy.html")
                }
                R.id.rl_face_privacy -> {//隐私
                    val title = resources.getString(R.string.c00198)
                    toActivity(title, "/static/html/drecord-face-license.html")
                }
                R.id.rl_del_account -> {//注销
                    val title = resources.getString(R.string.c00196)
                    toActivity(title, "/static/html/drecord-cancellation.html")
                }
                R.id.rl_relieve_binding->{
                    // Unbinding is not immediate; showTips runs this block only when the
                    // confirming button is pressed.
                    this.showTips {
                        this@PrivacyActivity.relieveBinding()
                    }
                }
                R.id.title_bar -> {
                    finish()
                }
            }
    }

    override fun backPress(msg: Any?) {
    }

    override fun navigate(path: String?) {
    }

    override fun showError(msg: String?) {
    }

    override fun showEmptyUI(msg: Boolean?) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: MessageBean) {
    }

    private fun toActivity(title: String, url: String) {
        val intent = Intent(this,WebViewActivity::class.java)
        intent.putExtra("title", title)
        // Plain string concatenation, so a BASEURL ending in a slash would produce a double slash
        // before "static".
        intent.putExtra("url", AppConfig.BASEURL+url)
        startActivity(intent)
    }

    private fun relieveBinding(){
        // Sends a default BodyBean; the request parameters come from its parameter() call.
        this.unbindLicenseWithMobile(UnbindLicense.BodyBean())
    }

    private fun unbindLicenseWithMobile(body:UnbindLicense.BodyBean){
        // The overlay is shown before the request, and both callbacks call onFinish to hide it
        // again.
        showLoadingUI(true)
        HttpHelper.create(ApiService::class.java, AppConfig.BASEURL).unbindLicense(body.parameter())
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<UnbindLicense.ResponseBean>(HttpHelper.context) {
                override fun onFailure(msg: String?, code: Int) {
                    // A null message becomes an empty toast; toast already dismisses the overlay,
                    // so onFinish repeats that dismissal without further effect.
                    toast(msg?:"")
                    onFinish()
                }

                override fun onSuccess(t: UnbindLicense.ResponseBean) {
                    // ret 0 counts as success; any other value shows errMsg and leaves the user on
                    // this screen.
                    if(t.ret == 0){
                        this@PrivacyActivity.quiteApp()
                    }else{
                        toast(t.errMsg)
                    }
                    onFinish()
                }

                private fun onFinish() {
                    showLoadingUI(false)
                }
            })
    }

    private fun  quiteAppLogout(context: Context){

        var paramsMap :HashMap<String,Any> = HashMap()
        // The logout request is sent with an empty map, and its callbacks do nothing. The
        // preference writes below run right after subscribing, without waiting for the response.
        HttpHelper.create(
            ApiService::class.java,
            AppConfig.BASEURL
        )?.logout(paramsMap)?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<LogoutEntity>(HttpHelper.context) {
                override fun onFailure(msg: String?, code: Int) {
                }

                override fun onSuccess(t: LogoutEntity) {
                }

            })

        // Overwrites the four stored session values with empty strings through syncPutString.
        SharePreferencesHelper.getInstance(context).syncPutString("in_expire", "")
        SharePreferencesHelper.getInstance(context).syncPutString(Const.REFRESH_TOKEN, "")
        SharePreferencesHelper.getInstance(context).syncPutString(Const.TOKEN_KEY, "")
        SharePreferencesHelper.getInstance(context).syncPutString(Const.USERINFO_UID_KEY, "")
    }

    private fun quiteApp(){

        this.quiteAppLogout(this)

        // The login screen is started before finishOtherActivity is called, so it exists when that
        // call finishes every activity except LoginNewActivity.
        startActivity(Intent(this, LoginNewActivity::class.java))
        AppManager.getInstance().finishOtherActivity(LoginNewActivity::class.java)
    }

    /**
     * Builds the confirmation popup. A click reporting rId 1 only dismisses it; any other id
     * dismisses it and then runs block.
     */
    private fun showTips(block:()->Unit){
        val stopRecordPop =
            StopRecordPop(
                this,
                resources.getString(R.string.c00216),
                resources.getString(R.string.c00136),
                resources.getString(R.string.c00200)
            )
        stopRecordPop.setClick(object : StopRecordPop.ViewClickListener {
            override fun onClick(rId: Int) {
                if (rId == 1) {
                    stopRecordPop.dismiss()
                } else {
                    stopRecordPop.dismiss()
                    block()
                }
            }
        })
        // Back presses and outside touches do not close the popup, so only its buttons can dismiss
        // it. isDestroyOnDismiss means each call builds and shows a fresh popup.
        XPopup.Builder(this)
            .isDestroyOnDismiss(true)
            .dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
            .popupWidth(DisplayUtils.dp2px(this,300f)).shadowBgColor(resources.getColor(R.color.color_70_282A35))
            .asCustom(stopRecordPop)
            .show()
    }
}
