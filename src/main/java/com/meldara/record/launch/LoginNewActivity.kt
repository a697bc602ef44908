/*
 * Drives the login screen by binding a LoginNewViewModel, mirroring its LiveData into the views
 * and feeding user input back into view-model values. Login runs as a chain of view-model events.
 * A slider-puzzle popup's result is sent back for checking. A face-check decision then either logs
 * in directly or first goes through camera permission and the face verification SDK. Finally
 * loginData's tokens and account are written to shared preferences before HomeActivity opens. The
 * gyroscope listener is registered only while the slider popup asks for it, and the popup and the
 * verification-code countdown are torn down in onDestroy.
 */
package com.meldara.record.launch

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.InputType
import com.meldara.common.AppConfig
import com.meldara.common.Const
import com.meldara.common.isVisible
import com.meldara.common.otherwise
import com.meldara.common.slToString
import com.meldara.common.utils.SharePreferencesHelper
import com.meldara.common.utils.ToastUtils
import com.meldara.common.utils.log.LogUtil
import com.meldara.common.yes
import com.meldara.library_base.activity.BaseViewBindActivity
import com.meldara.network.core.GlobalConst
import com.meldara.record.R
import com.meldara.record.databinding.ActivityLoginNewBinding
import com.meldara.record.entity.ApiLogin
import com.meldara.record.entity.FaceCheckParam
import com.meldara.record.entity.QueryVerify
import com.meldara.record.entity.UnionVerifyCheck
import com.meldara.record.entity.UnionVerifyInit
import com.meldara.record.launch.model.IdentityViewModel
import com.meldara.record.launch.model.LoginNewViewModel
import com.meldara.record.main.activity.HomeActivity
import com.meldara.record.util.LottieAnimationUtils
import com.meldara.record.view.AgreementView
import com.meldara.record.view.LoginEditText
import com.meldara.record.view.PermissionInterceptor
import com.meldara.record.view.pop.SlidingBlockPop
import com.meldara.xpopup.XPopup
import com.meldara.xpopup.core.BasePopupView
import com.meldara.xpopup.enums.PopupPosition
import com.google.gson.Gson
import com.hjq.permissions.XXPermissions
import com.jaeger.library.StatusBarUtil
import com.webank.facelight.contants.WbFaceError
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner
import com.webank.facelight.tools.WbCloudFaceVerifySdk
import com.webank.facelight.ui.FaceVerifyStatus

/**
 * 登录
 */
class LoginNewActivity : BaseViewBindActivity<ActivityLoginNewBinding, LoginNewViewModel>() {

    /**
     * Loading animation behind every loader show and dismiss here; it is lateinit, so it must be
     * assigned in initialize before any observer that uses it fires.
     */
    lateinit var mLottieAnima: LottieAnimationUtils

    /** 倒计时 */
    private var mTimer: CountDownTimer? = null

    /** 滑块验证 弹框 */
    private var baseStepPopupView: BasePopupView? = null

    /** 陀螺仪 */
    private var sensorManager: SensorManager? = null

    /** 陀螺仪 监听 */
    private var sensorEventListener: SensorEventListener? = null

    /** 人脸识别 权限 */
    private var isPermissionReady = false

    override fun showError(isShow: String?) {
    }

    override fun initialize(savedInstanceState: Bundle?) {
        StatusBarUtil.setTranslucentForImageView(this, 0, binding?.constraintlayout)
        // Created before initViewModel registers observers, so showLoading and loginData handlers
        // find it set.
        mLottieAnima = LottieAnimationUtils(this)
        //绑定
        initBinding()
        initViewModel()
        initView()
        //监听
        initListener()
        //数据
        initData()

        Intent(this, IdentityActivity::class.java)

    }

    override fun navigate(path: String?) {
    }


    override fun showLoadingUI(isShow: Boolean?) {
        // A null flag skips both branches through the safe calls, leaving the loader as it is.
        isShow?.yes {
            mLottieAnima.show()
        }?.otherwise {
            mLottieAnima.dismiss()
        }
    }

    override fun toast(content: String?) {
        // The loader is hidden first so the message is not shown under a still-spinning animation.
        mLottieAnima.dismiss()
        ToastUtils.showToast(this, content)
    }

    override fun showEmptyUI(isShow: Boolean?) {
    }

    /**
     * 返回键监听
     */
    override fun backPress(path: Any?) {
        finish()
    }


    override fun getViewBinding(): ActivityLoginNewBinding {
        return ActivityLoginNewBinding.inflate(layoutInflater)
    }

    override fun createViewModel(): LoginNewViewModel {
        return LoginNewViewModel()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Closing the popup also unregisters the gyroscope listener, and cancelling the timer
        // stops further onTick writes to the view.
        dismissSlidingBlockPop()
        mTimer?.cancel()
    }

    /**
     * 绑定
     */
    private fun initBinding() {
        // The layout reads viewModel and activity through data binding, and the lifecycle owner
        // lets bound expressions observe LiveData.
        binding?.viewModel = viewModel
        binding?.activity = this
        binding?.lifecycleOwner = this
    }

    /**
     * VM
     */
    private fun initViewModel() {
        //登录方式 切换
        viewModel?.loginManner?.observe(this) {
            // Switching mode wipes both fields and the error flag. shuntLogin then gets two
            // branches: the first sets up identity-number entry with the verification field
            // hidden, and the second sets up phone entry with it shown. Each branch restores the
            // account last saved for that mode.
            binding?.letEdittextAccount?.setText("")
            binding?.letEdittextVerification?.setText("")
            viewModel?.showExclamationError?.value = false
            viewModel?.shuntLogin({
                // 身份证号登录,隐藏验证码输入框
                binding?.letEdittextAccount?.apply {
                    setHint(getString(R.string.c00113))
                    val savedAccount = SharePreferencesHelper.getInstance(this@LoginNewActivity)
                        .getString(Const.USER_ACCOUNT_IDENTITY, "")
                    setText(savedAccount)
                    setSelection()
                    setInputType(InputType.TYPE_CLASS_TEXT)
                }
                binding?.letEdittextVerification?.apply {
                    setHint(getString(R.string.c00209))
                    isVisible(false)
                }
            }, {
                // 手机号登录,显示验证码输入框
                binding?.letEdittextAccount?.apply {
                    setHint(getString(R.string.c00208))
                    val savedAccount = SharePreferencesHelper.getInstance(this@LoginNewActivity)
                        .getString(Const.USER_ACCOUNT_PHONE, "")
                    setText(savedAccount)
                    setSelection()
                    setInputType(InputType.TYPE_CLASS_NUMBER)
                }
                binding?.letEdittextVerification?.apply {
                    setHint(getString(R.string.c00209))
                    isVisible(true)
                }
            })
            // Submit text, back label and back icon all come from the current mode object.
            viewModel?.loginManner?.value?.let { manner ->
                binding?.tvCommit?.setText(manner.commit)
                binding?.tvBack?.setText(manner.backStr)
                binding?.ivBack?.setImageResource(manner.backImg)
            }
        }

        //显示加载框
        viewModel?.showLoading?.observe(this) {
            it.yes {
                mLottieAnima.show()
            }.otherwise {
                mLottieAnima.dismiss()
            }
        }
        //人脸 检测
        viewModel?.recordingDetail?.observe(this) {
            // The server's face-check decision goes to login, which picks direct login or face
            // verification.
            login(it)
        }
        //登录成功
        viewModel?.loginData?.observe(this) {
            //保存到本地公共的token
            val token = "${it.token_type} ${it.access_token}"
            SharePreferencesHelper.getInstance(this).syncPutString(Const.TOKEN_KEY, token)
            //保存刷新token
            SharePreferencesHelper.getInstance(this)
                .syncPutString(Const.REFRESH_TOKEN, it.refresh_token)
            //保存 token 过期时长
            val inExpire = (System.currentTimeMillis() / 1000 + it.in_expire - 2).toString()
            SharePreferencesHelper.getInstance(this).syncPutString("in_expire", inExpire)
            //保存身份证 / 手机号
            viewModel?.shuntLogin({
                SharePreferencesHelper.getInstance(this@LoginNewActivity).syncPutString(
                    Const.USER_ACCOUNT_IDENTITY,
                    binding?.letEdittextAccount?.getText().toString()
                )
            }, {
                SharePreferencesHelper.getInstance(this@LoginNewActivity).syncPutString(
                    Const.USER_ACCOUNT_PHONE,
                    binding?.letEdittextAccount?.getText().toString()
                )
            })
            // The current mode's title is persisted alongside the account.
            SharePreferencesHelper.getInstance(this).syncPutString(
                Const.LOGIN_MANNER,
                viewModel?.loginManner?.value?.title
            )
            SharePreferencesHelper.getInstance(this)
                .syncPutString(Const.USERINFO_UID_KEY, it.userInfo.uid)

            // The loader is hidden and this activity is finished after HomeActivity starts, so
            // back does not return to login.
            mLottieAnima.dismiss()
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        }
        //显示滑块验证 弹框
        viewModel?.showSlidingBlockPop?.observe(this) {
            showSlidingBlockPop(it)
        }
        //控制滑块验证 弹框,重置弹框
        viewModel?.controlSlidingBlockPop?.observe(this) {
            (baseStepPopupView as? SlidingBlockPop)?.apply {
                when (it) {
                    SlidingBlockPop.ControlEnum.RESET -> {
                        //重置弹框
                        reset()
                    }
                    SlidingBlockPop.ControlEnum.CLOSE -> {
                        //关闭弹框
                        close()
                    }
                    SlidingBlockPop.ControlEnum.SHAKE -> {
                        //滑块验证失败
                        shake()
                    }
                }
            }
        }
        //开始倒计时
        viewModel?.showCountDown?.observe(this) {
            // The pair carries total duration and tick interval in milliseconds, passed straight
            // to countDown.
            countDown(it.first, it.second)
        }

        //跳转 IdentityActivity
        viewModel?.jumpIdentityActivity?.observe(this) {
            val intent = Intent(this, IdentityActivity::class.java)
            // The account value held by the view model travels as the phone extra for
            // IdentityActivity.
            intent?.putExtra(IdentityViewModel.EXTRA_PHONE, this@LoginNewActivity.viewModel?.account?.value.toString())
            startActivity(intent)
        }
    }

    /**
     * 布局
     */
    @SuppressLint("ServiceCast")
    private fun initView() {
        // The verification field gets a clear action, its message button and number-only input;
        // the account field's input type is set per mode by the loginManner observer instead.
        binding?.letEdittextVerification?.setContClear(true)
        binding?.letEdittextVerification?.setMsgVisible(true)
        binding?.letEdittextVerification?.setInputType(InputType.TYPE_CLASS_NUMBER)

        // Only the service is fetched here; listeners are registered later by operationGyroscope.
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager

    }

    /**
     * 输入框监听
     */
    private fun initListener() {
        // setEtChangeListener takes a lambda that builds the listener; each edit clears the error
        // mark and copies the text into the view model.
        binding?.letEdittextAccount?.setEtChangeListener {
            object : LoginEditText.OnLETListener {
                override fun textChanged(text: String) {
                    viewModel?.showExclamationError?.value = false
                    viewModel?.account?.value = text
                }
            }
        }
        binding?.letEdittextVerification?.setEtChangeListener {
            object : LoginEditText.OnLETListener {
                override fun textChanged(text: String) {
                    viewModel?.showExclamationError?.value = false
                    viewModel?.verification?.value = text
                }

                /**
                 * Tapping the message button requests a code for whatever the account field holds;
                 * the countdown starts only when the view model posts showCountDown.
                 */
                override fun msgClick() {
                    viewModel?.queryVerify(
                        QueryVerify.BodyBean(
                            binding?.letEdittextAccount?.getText().slToString(),
                            ""
                        )
                    )
                }
            }
        }
    }

    /**
     * 数据
     */
    private fun initData() {
        // Three agreements are rendered, the checkbox state flows into readMessage, and the
        // rendered text is stored in message once at startup.
        binding?.avView?.putData(
            AgreementView.Agreement.AGREEMENT_USER,
            AgreementView.Agreement.AGREEMENT_PRIVACY_POLICY,
            AgreementView.Agreement.AGREEMENT_FACE_LICENSE
        )?.generate {
            object : AgreementView.OnCheckListener {
                override fun checked(check: Boolean) {
                    viewModel?.readMessage?.value = check
                }
            }
        }
        viewModel?.message?.value = binding?.avView?.getText() ?: ""
    }

    /**
     * 陀螺仪
     * @param open true-开启,false-关闭
     */
    @SuppressLint("ClickableViewAccessibility")
    fun operationGyroscope(open: Boolean) {
        // Any previous listener is unregistered before a new one is made, so repeated opens do not
        // leave two listeners feeding the popup.
        if (open) {
            sensorEventListener?.let {
                sensorManager?.unregisterListener(it)
            }
            val listener: SensorEventListener = object : SensorEventListener {
                private val NS2S = 1.0f / 1000000000.0f
                private var timestamp = 0f
                private val angle = arrayListOf<Float>(0f, 0f, 0f) // 三轴的角速度
                override fun onSensorChanged(event: SensorEvent) {
                    // 首次回调只记录时间戳
                    if (timestamp != 0f) {
                        // The first event only records its timestamp, so the popup receives zeros
                        // once. From the second event on, it gets the raw x, y and z angular rates
                        // on every callback.
                        angle[0] = event.values[0]
                        angle[1] = event.values[1]
                        angle[2] = event.values[2]
                    }
                    timestamp = event.timestamp.toFloat()

                    (baseStepPopupView as? SlidingBlockPop)
                        ?.gyroscopeChanged(angle[0], angle[1], angle[2])
                }

                override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
                }
            }
            sensorEventListener = listener
            // Events arrive at SENSOR_DELAY_NORMAL rate from the default gyroscope.
            sensorManager?.apply {
                registerListener(
                    listener,
                    getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                    SensorManager.SENSOR_DELAY_NORMAL
                )
            }
        } else {
            // Closing only unregisters; the field keeps the old listener, which the next open
            // unregisters again before replacing it.
            sensorEventListener?.let {
                sensorManager?.unregisterListener(it)
            }
        }
    }

    private fun detectPermissions(faceData: FaceCheckParam.ResponseBean.DataBean) {
        // Camera permission goes through PermissionInterceptor. faceVerify runs in the callback
        // whatever the outcome, and allGranted is remembered so later face checks skip the request
        // once granted.
        XXPermissions.with(this)
            .permission(Manifest.permission.CAMERA)
            .interceptor(PermissionInterceptor())
            .request { permissions, allGranted ->
                isPermissionReady = allGranted
                faceVerify(faceData)

            }

    }

    //登录
    private fun login(faceData: FaceCheckParam.ResponseBean.DataBean) {
        LogUtil.d("faceData.needFaceCheck " + faceData.needFaceCheck)
        // needFaceCheck equal to 1 routes through face verification; any other value logs in at
        // once with the server's faceCheckId and the account text.
        if (faceData.needFaceCheck == 1) {
            if (!isPermissionReady) {
                detectPermissions(faceData)
            } else {
                faceVerify(faceData)
            }
        } else {
            mLottieAnima.show()
            viewModel?.login(
                ApiLogin.BodyBean.Builder.buildFace(
                    binding?.letEdittextAccount?.getText().toString(), faceData.faceCheckParam.faceCheckId
                )
            )
        }
    }

    private fun faceVerify(faceData: FaceCheckParam.ResponseBean.DataBean) {
        // Session values from the server response, plus the app id and licence from AppConfig, are
        // packed into InputData with REFLECTION liveness mode.
        val bundle = Bundle()
        val licence: String = AppConfig.FACE_VERIFY_KEY_LICENCE//控制台密钥对应的licence
        val appId: String = AppConfig.FACE_VERIFY_APP_ID//即webankAppId

        val inputData = WbCloudFaceVerifySdk.InputData(
            faceData.faceCheckParam.faceId,
            faceData.faceCheckParam.orderNo,
            appId,
            "1.0.0",
            faceData.faceCheckParam.nonceStr,
            faceData.faceCheckParam.userId,
            faceData.faceCheckParam.sign,
            FaceVerifyStatus.Mode.REFLECTION,//活体检测方式：炫彩活体检测
            licence//控制台密钥对应的licence
        )

        // The SDK reads its options from this bundle by these string keys.
        bundle.putSerializable("inputData", inputData)

        bundle.putBoolean("showSuccessPage", true)//是否需要刷脸成功页面
        bundle.putBoolean("showFailPage", true)//是否需要刷脸失败页面
        bundle.putBoolean("isEnableLog", true)//是否开启 SDK 日志的打印
        bundle.putString("colorMode", "black")//检测界面主色调
        bundle.putBoolean("videoUpload", true)//视频上传开关
        bundle.putBoolean("enableCloseEyes", false)//闭眼检测开关
        bundle.putBoolean("playVoice", true)//动作提示音开关
        bundle.putString("compareType", "idCard")//比对类型为 idCard

        bundle.putBoolean("isIpv6", true)
        // initSdk first logs in to the verification service; face capture starts only from
        // onLoginSuccess.
        WbCloudFaceVerifySdk.getInstance().initSdk(this, bundle, object : WbCloudFaceVeirfyLoginListner {
            override fun onLoginSuccess() {
                LogUtil.d("onLoginSuccess----1")
                //调用人脸核身刷脸sdk
                WbCloudFaceVerifySdk.getInstance()
                    .startWbFaceVeirifySdk(this@LoginNewActivity) { result ->
                        if (result != null) {
                            // A successful capture shows the loader and sends the same face login
                            // request as the direct path. A failed one logs the result and shows a
                            // retry toast. The SDK is released after every non-null result.
                            if (result.isSuccess) {
                                mLottieAnima.show()
                                viewModel?.login(
                                    ApiLogin.BodyBean.Builder.buildFace(
                                        binding?.letEdittextAccount?.getText().toString(), faceData.faceCheckParam.faceCheckId
                                    )
                                )
                                WbCloudFaceVerifySdk.getInstance().release()
                            } else {
                                LogUtil.d("result " + Gson().toJson(result))
                                ToastUtils.showToast(this@LoginNewActivity, "人脸识别失败，请重试")

                            }
                        }
                        WbCloudFaceVerifySdk.getInstance().release()


                    }
            }

            // An SDK login failure shows the error description, logs the error as JSON and
            // releases the SDK.
            override fun onLoginFailed(error: WbFaceError?) {
                ToastUtils.showToast(this@LoginNewActivity, error?.desc)
                LogUtil.d("登录失败！" + Gson().toJson(error))
                WbCloudFaceVerifySdk.getInstance().release()
            }
        })

    }

    /** ------------------- 弹框 ***********************************/


    private fun createStepPopupView(fullScreenPopupView: BasePopupView) {
        // Any earlier popup is dismissed before the new one replaces it, so only one popup is
        // tracked at a time.
        baseStepPopupView?.dismiss()
        baseStepPopupView = fullScreenPopupView
        // The popup sits at the bottom with no shadow or animation. Back and outside taps cannot
        // close it, so it closes only through dismiss calls, and it is destroyed on dismiss.
        XPopup.Builder(this)
            .isViewMode(true)
            .isDestroyOnDismiss(true)
            .dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
            .hasShadowBg(false)
            .isDarkTheme(false)
            .popupPosition(PopupPosition.Bottom)
            .animationDuration(0)
            .asCustom(fullScreenPopupView)
            .show()
    }

    /**
     * 显示滑块验证 弹框
     */
    private fun showSlidingBlockPop(dataBean: SlidingBlockPop.DataBean) {
        // Posted to the main looper, so the popup work runs on the UI thread after the current
        // observer returns.
        Handler(Looper.getMainLooper()).post {
            // Data that is not a UnionVerifyInit DataBean leaves data and decryptBean null, and
            // the check body then gets whatever slToString yields for null.
            val data: UnionVerifyInit.ResponseBean.DataBean? = dataBean.data as? UnionVerifyInit.ResponseBean.DataBean
            val decryptBean = data?.decryptBean()

            val onListener = object : SlidingBlockPop.OnListener {
                override fun dismiss() {
                    dismissSlidingBlockPop()
                }

                override fun disposeReset() {
                    viewModel?.disposeReset()
                }

                override fun operationGyroscope(open: Boolean) {
                    this@LoginNewActivity.operationGyroscope(open)
                }

                // When the slider finishes, iv from the raw data plus token and checktype from
                // decryptBean are sent with the hole result and user agent, and the gyroscope is
                // switched off.
                override fun over(holeCheckBean: UnionVerifyCheck.BodyBean.HoleCheck) {
                    val bodyBean = UnionVerifyCheck.BodyBean(
                        iv = data?.iv.slToString(),
                        token = decryptBean?.token.slToString(),
                        checktype = decryptBean?.checktype.slToString(),
                        holeCheck = holeCheckBean,
                        ua = GlobalConst.getUserAgent(this@LoginNewActivity)
                    )
                    viewModel?.unionVerifyCheck(bodyBean)
                    this@LoginNewActivity.operationGyroscope(false)
                }
            }
            // A popup already on screen is reused: its listener and data are swapped and
            // resetNewData redraws it; otherwise a new popup is created.
            if (baseStepPopupView?.isShow() == true) {
                (baseStepPopupView as? SlidingBlockPop)?.apply {
                    listener = onListener
                    this.dataBean = dataBean
                    resetNewData()
                }
            } else {
                createStepPopupView(SlidingBlockPop(this@LoginNewActivity, dataBean, onListener))
            }
        }
    }

    /**
     * 关闭滑块验证 弹框
     */
    fun dismissSlidingBlockPop() {
        // Also stops gyroscope updates, since only the popup consumes them.
        baseStepPopupView?.dismiss()
        operationGyroscope(false)
    }

    /** ------------------- 数据 ***********************************/

    /**
     * 获取验证码倒计时
     */
    private fun countDown(millisInFuture: Long, countDownInterval: Long) {
        // Nothing starts when the verification field is absent.
        binding?.letEdittextVerification?.let {
            mTimer = object : CountDownTimer(millisInFuture, countDownInterval) {
                override fun onTick(l: Long) {
                    // Remaining whole seconds by integer division; for example, at l = 42,000 ms
                    // with a 1000 ms interval, the text reads 42s后重新发送.
                    it.setMsg((l / countDownInterval).toString() + "s后重新发送")
                }

                override fun onFinish() {
                    // Re-enables the message button and restores its default text.
                    it.setMsgEnable(true)
                    it.setMsg(getString(R.string.c00213))
                    cancel()
                }
            }
            // The button is disabled right after start, so a tap cannot request another code while
            // counting.
            mTimer?.start()
            it.setMsgEnable(false)
        }
    }

}
