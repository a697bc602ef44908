/*
 * Runs an ID-card login screen: the activity binds its view model, observes the view model's
 * LiveData and acts on each event. When the view model publishes face-check data, login either
 * submits the entered ID number at once or first gets camera permission and runs the
 * face-verification SDK, then submits. A login result stores the token, refresh token, expiry,
 * account, login manner and uid in shared preferences and opens HomeActivity. A logout event sends
 * a logout request, clears the session keys and returns to LoginNewActivity. isPermissionReady is
 * kept across attempts, so once permission is granted later face checks skip the prompt.
 */
package com.meldara.record.launch

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.meldara.common.AppConfig
import com.meldara.common.Const
import com.meldara.common.otherwise
import com.meldara.common.utils.ClickCheck
import com.meldara.common.utils.SharePreferencesHelper
import com.meldara.common.utils.ToastUtils
import com.meldara.common.utils.log.LogUtil
import com.meldara.common.yes
import com.meldara.library_base.activity.BaseViewBindActivity
import com.meldara.network.core.HttpHelper
import com.meldara.network.core.RxSubscriber
import com.meldara.record.R
import com.meldara.record.api.ApiService
import com.meldara.record.databinding.ActivityIdentityBinding
import com.meldara.record.entity.ApiLogin
import com.meldara.record.entity.FaceCheckParam
import com.meldara.record.launch.model.IdentityViewModel
import com.meldara.record.launch.model.LoginNewViewModel
import com.meldara.record.main.activity.HomeActivity
import com.meldara.record.room.entity.LogoutEntity
import com.meldara.record.util.LottieAnimationUtils
import com.meldara.record.view.AgreementView
import com.meldara.record.view.IdentityEditText
import com.meldara.record.view.PermissionInterceptor
import com.google.gson.Gson
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.webank.facelight.contants.WbFaceError
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner
import com.webank.facelight.tools.WbCloudFaceVerifySdk
import com.webank.facelight.ui.FaceVerifyStatus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 身份证登录界面
 */
class IdentityActivity : BaseViewBindActivity<ActivityIdentityBinding, IdentityViewModel>() {
    /**
     * Created first in initialize because showLoadingUI, toast and the observers all call it.
     */
    private lateinit var mLottieAnima: LottieAnimationUtils

    /**
     * Set from the permission callback to whether every requested permission was granted; while
     * false, each face check goes through detectPermissions first.
     */
    private var isPermissionReady = false

    /**
     * The animation is built before anything can call show or dismiss, and binding is set up
     * before observers start, so event handlers find both ready.
     */
    override fun initialize(savedInstanceState: Bundle?) {
        mLottieAnima = LottieAnimationUtils(this)
        initBinding()
        initViewModel()
        initView()
        initListener()
        initData()
    }

    override fun backPress(backParams: Any?) {
        finish()
    }

    override fun showLoadingUI(isShow: Boolean?) {
        // A null isShow leaves the animation as it is.
        isShow?.yes { mLottieAnima.show() }?.otherwise { mLottieAnima.dismiss() }
    }

    override fun toast(msg: String?) {
        // Dismissing first keeps a message from appearing under a still-running loading animation.
        mLottieAnima.dismiss()
        ToastUtils.showToast(this, msg)
    }

    override fun navigate(path: String?) {
    }

    override fun getViewBinding(): ActivityIdentityBinding = ActivityIdentityBinding.inflate(layoutInflater)

    override fun createViewModel(): IdentityViewModel = IdentityViewModel()


    override fun showEmptyUI(isShow: Boolean?) {
    }

    override fun showError(errCode: String?) {
    }

    private fun initBinding() {
        binding?.viewModel = viewModel
        binding?.activity = this@IdentityActivity
        binding?.lifecycleOwner = this@IdentityActivity
    }

    private fun initViewModel() {
        viewModel?.initIntent(intent)
        viewModel?.agreementText?.value = this@IdentityActivity.resources.getString(R.string.c00197)

        // The triple carries an attention type and optional content; empty content falls back to
        // the type's title. The first callback reports true and the trailing one false to
        // shuntAttentionEvent, with the whole triple passed back.
        viewModel?.showAttentionDialog?.observe(this@IdentityActivity,
            { triple ->
                val attentionEnum = triple.first
                val content = triple.second
                //显示点击某个功能的提示框
                viewModel?.showTips(this@IdentityActivity,
                    TextUtils.isEmpty(content).yes { attentionEnum.title }.otherwise { content }, attentionEnum.cancel, attentionEnum.commit, {
                        viewModel?.shuntAttentionEvent(triple, true)

                    }) {
                    viewModel?.shuntAttentionEvent(triple, false)
                }
            })

        //拼接访问的https链接
        viewModel?.jumpLoginHttps?.observe(this@IdentityActivity, { content -> jumpSignHttp(content) })

        //查询是否进入人脸识别
        viewModel?.recordingDetail?.observe(this@IdentityActivity) { data ->
            login(data)
        }

        //登录结果
        viewModel?.loginData?.observe(this@IdentityActivity) {

            // The stored token joins type and access token with one space, e.g. "Bearer" and "abc"
            // give "Bearer abc".
            var token = it.token_type + " " + it.access_token
            SharePreferencesHelper.getInstance(this@IdentityActivity).syncPutString(Const.TOKEN_KEY, token)

            SharePreferencesHelper.getInstance(this@IdentityActivity).syncPutString(Const.REFRESH_TOKEN, it.refresh_token)

            // Expiry is stored as absolute epoch seconds, two seconds early: now 1000 s and
            // in_expire 7200 give 8198.
            val loginTime: Long = System.currentTimeMillis() / 1000 + it.in_expire - 2

            SharePreferencesHelper.getInstance(this@IdentityActivity).syncPutString("in_expire", loginTime.toString())

            // shuntLogin picks one branch, so the entered text is saved under either the identity
            // key or the phone key.
            viewModel?.shuntLogin(
                face = { SharePreferencesHelper.getInstance(this@IdentityActivity).syncPutString(Const.USER_ACCOUNT_IDENTITY, binding?.letEdittext?.getText().toString()) },
                phone = { SharePreferencesHelper.getInstance(this@IdentityActivity).syncPutString(Const.USER_ACCOUNT_PHONE, binding?.letEdittext?.getText().toString()) })

            SharePreferencesHelper.getInstance(this@IdentityActivity).syncPutString(Const.LOGIN_MANNER, LoginNewViewModel.LoginMannerEnum.IDENTITY_LOGIN.title)

            SharePreferencesHelper.getInstance(this).syncPutString(Const.USERINFO_UID_KEY, it.userInfo.uid)
            mLottieAnima.dismiss()
            //跳首页
            val intent = Intent(this@IdentityActivity, HomeActivity::class.java)
            startActivity(intent)
            // Finishing removes this screen from the back stack after entering the home screen.
            finish()
        }

        //登出
        viewModel?.logout?.observe(this@IdentityActivity) {
            logout(this@IdentityActivity)
        }

    }

    private fun initView() {
        binding?.titleBar?.setTitleText(this.getString(R.string.c00205))
    }

    private fun initListener() {
        //返回
        binding?.titleBar?.setBtnBackClickListener{
            // The screen closes only when ClickCheck.isFastClick returns true.
            if (ClickCheck.isFastClick()){
                this@IdentityActivity.finish()
            }
        }
        binding?.tvBack?.setOnClickListener {
            if (ClickCheck.isFastClick()){
                this@IdentityActivity.finish()
            }
        }


        // Each edit clears the error marker and copies the text into identityCard.
        binding?.letEdittext?.setEtChangeListener {
            object : IdentityEditText.OnEtChangeListener {
                override fun textChanged(content: String) {
                    viewModel?.run {
                        showExclamationError.value = false
                        identityCard.value = content
                    }
                }
            }
        }
    }

    private fun initData() {
        // Starts unchecked, so readMessage turns true only after the agreement view reports a
        // check.
        viewModel?.readMessage?.value = false
        //初始化协议组件
        binding?.avView?.putData(AgreementView.Agreement.AGREEMENT_FACE_LICENSE)?.generate {
            object : AgreementView.OnCheckListener {
                override fun checked(check: Boolean) {
                    viewModel?.readMessage?.value = check
                }
            }
        }
    }

    /**
     * 功能：打开https链接
     */
    private fun jumpSignHttp(content: String?) {
        // Null content is ignored; otherwise an ACTION_VIEW intent lets the system choose what
        // opens the link.
        if (content == null) return
        val uri = Uri.parse(content)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)

    }


    /**
     * 检查权限是否获取可以
     */
    private fun detectPermissions(data: FaceCheckParam.ResponseBean.DataBean) {
        // Only camera permission is requested; faceVerify runs in the callback whether or not it
        // was granted, and all records whether the full grant happened.
        XXPermissions.with(this)
            .permission(Permission.CAMERA)
            .interceptor(PermissionInterceptor())
            .request { _, all ->
                isPermissionReady = all
                faceVerify(data)
            }
    }


    /**
     * 登录
     */
    private fun login(data: FaceCheckParam.ResponseBean.DataBean) {
        LogUtil.d("faceData.needFaceCheck " + data.needFaceCheck)
        // A value of 1 chooses the face route; any other value logs in directly using the
        // faceCheckId from the same response.
        if (data.needFaceCheck == 1) {
            if (!isPermissionReady) {
                detectPermissions(data)
            } else {
                faceVerify(data)
            }
        } else {
            mLottieAnima.show()
            viewModel?.run {
                // The body combines the entered text, the response's faceCheckId and phoneAccount
                // as a string; the same body is sent after a successful face check.
                login(ApiLogin.BodyBean.Builder.buildPhoneAndId(binding?.letEdittext?.getText().toString(), data.faceCheckParam.faceCheckId, phoneAccount.toString()))
            }
        }
    }


    /**
     * 人脸验证
     */
    private fun faceVerify(data: FaceCheckParam.ResponseBean.DataBean) {
        val bundle = Bundle()
        val faceVerifyKeyLicence = AppConfig.FACE_VERIFY_KEY_LICENCE
        val faceVerifyAppId = AppConfig.FACE_VERIFY_APP_ID
        // Most fields come from the server's faceCheckParam, with app id and licence from
        // AppConfig; the mode is REFLECTION.
        val inputData = WbCloudFaceVerifySdk.InputData(
            data.faceCheckParam.faceId,
            data.faceCheckParam.orderNo,
            faceVerifyAppId,
            "1.0.0",
            data.faceCheckParam.nonceStr,
            data.faceCheckParam.userId,
            data.faceCheckParam.sign,
            FaceVerifyStatus.Mode.REFLECTION,
            faceVerifyKeyLicence
        )
        // SDK options are passed in the bundle under string keys.
        bundle.putSerializable("inputData", inputData)
        bundle.putBoolean("showSuccessPage", true)
        bundle.putBoolean("showFailPage", true)
        bundle.putBoolean("isEnableLog", true)
        bundle.putString("colorMode", "black")
        bundle.putBoolean("videoUpload", true)
        bundle.putBoolean("enableCloseEyes", false)
        bundle.putBoolean("playVoice", true)
        bundle.putString("compareType", "idCard")  //人脸比对

        bundle.putBoolean("isIpv6", true)
        // initSdk reports through this listener; verification starts only after onLoginSuccess.
        WbCloudFaceVerifySdk.getInstance().initSdk(this, bundle, object : WbCloudFaceVeirfyLoginListner {
            override fun onLoginSuccess() {
                LogUtil.d("onLoginSuccess----1")
                WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(this@IdentityActivity) { result ->
                    result?.run {
                        // On success the loading animation shows and the login body is submitted;
                        // on failure the SDK result is logged and a retry message shown.
                        if (isSuccess) {
                            mLottieAnima.show()
                            viewModel?.run {
                                login(ApiLogin.BodyBean.Builder.buildPhoneAndId(binding?.letEdittext?.getText().toString(), data.faceCheckParam.faceCheckId, phoneAccount.toString()))
                            }
                            WbCloudFaceVerifySdk.getInstance().release()
                        } else {
                            LogUtil.d("result " + Gson().toJson(result))
                            ToastUtils.showToast(this@IdentityActivity, "人脸识别失败，请重试")
                        }
                    }
                    // This release also runs when the result is null or failed.
                    WbCloudFaceVerifySdk.getInstance().release()
                }
            }

            override fun onLoginFailed(error: WbFaceError?) {
                // The SDK's error text is shown, the error logged as JSON and the SDK released.
                ToastUtils.showToast(this@IdentityActivity, error?.desc)
                LogUtil.d("登录失败！" + Gson().toJson(error))
                WbCloudFaceVerifySdk.getInstance().release()
            }

        })

    }

    /**
     * 登出
     */
    private fun logout(context: Context) {
        // The request is sent with an empty parameter map.
        val params = HashMap<String, Any>()
        HttpHelper.create(
            ApiService::class.java, AppConfig.BASEURL
        )
            ?.logout(params)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<LogoutEntity>(HttpHelper.getContext()) {

                override fun onSuccess(t: LogoutEntity) {

                }

                override fun onFailure(msg: String?, code: Int) {
                }
            })

        // Local cleanup runs at once without waiting for the request; the expiry, refresh token,
        // token and uid keys are overwritten with empty strings, while account and login-manner
        // keys stay.
        SharePreferencesHelper.getInstance(context).syncPutString("in_expire", "")

        SharePreferencesHelper.getInstance(context).syncPutString(Const.REFRESH_TOKEN, "")

        SharePreferencesHelper.getInstance(context).syncPutString(Const.TOKEN_KEY, "")

        SharePreferencesHelper.getInstance(context).syncPutString(Const.USERINFO_UID_KEY, "")

        // 跳转至登录界面
        this@IdentityActivity.startActivity(
            Intent(
                this@IdentityActivity,
                LoginNewActivity::class.java
            )
        )
        // This screen is closed after starting the login screen.
        finish()
    }

}
