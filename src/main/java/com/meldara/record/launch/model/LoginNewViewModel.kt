/*
 * Drives a login screen with two modes: phone number plus SMS code, or ID number followed by a
 * face-check parameter request. check() validates the input for the current mode, applies a click
 * guard and the agreement checkbox, then login() routes through shuntLogin to either loginFace or
 * the phone login request. Sending an SMS code may return a code that demands a sliding puzzle:
 * needImg fetches puzzle data, disposeUnionVerifyInit loads its images off the main thread and
 * posts them for the popup, and unionVerifyCheck resends the SMS request with the puzzle token
 * once it passes. All results reach the view only through the MutableLiveData fields, and
 * resetSlidingNum is shared state between disposeReset and disposeUnionVerifyInit.
 */
package com.meldara.record.launch.model

import android.graphics.Bitmap
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.meldara.common.AppConfig
import com.meldara.common.HttpCommon
import com.meldara.common.dect.LoginScentTypeEnum
import com.meldara.common.otherwise
import com.meldara.common.slToString
import com.meldara.common.utils.ClickCheck
import com.meldara.common.utils.IdentificationCodeUtil
import com.meldara.common.utils.PhoneNumCodeUtil
import com.meldara.common.utils.log.LogUtil
import com.meldara.common.yes
import com.meldara.library_base.viewmodel.BaseViewModel
import com.meldara.network.core.GlobalConst
import com.meldara.network.core.HttpHelper
import com.meldara.network.core.RxSubscriber
import com.meldara.record.R
import com.meldara.record.api.ApiService
import com.meldara.record.entity.ApiLogin
import com.meldara.record.entity.FaceCheckParam
import com.meldara.record.entity.QueryVerify
import com.meldara.record.entity.UnionVerifyCheck
import com.meldara.record.entity.UnionVerifyInit
import com.meldara.record.view.pop.SlidingBlockPop
import com.squareup.picasso.Picasso
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LoginNewViewModel : BaseViewModel() {
    /**
     * Each login mode carries a title key plus string and image resource ids; find matches the
     * title exactly and returns null when no constant has it.
     */
    enum class LoginMannerEnum(
        val title: String,
        val commit: Int,
        val backStr: Int,
        val backImg:Int) {
        PHONE_LOGIN("手机号登录_001",//name
            R.string.c00218,
            R.string.c00206,
            R.mipmap.ic_login_card),//icon
        IDENTITY_LOGIN("身份证登录_002",
            R.string.c00114,
            R.string.c00207,
            R.mipmap.ic_login_phone);companion object {
        fun find(title: String): LoginMannerEnum? {
            return values().find { it.title == title }
        }
    }
    }
    /**
     * Counts slider resets on the current puzzle; disposeReset increments it and
     * disposeUnionVerifyInit sets it back to 0 whenever a new puzzle is shown.
     */
    var resetSlidingNum = 0
    /**
     * Starts in phone mode; check, shuntLogin and changOther all branch on this value, and a null
     * value makes check toast and shuntLogin do nothing.
     */
    val loginManner = MutableLiveData(LoginMannerEnum.PHONE_LOGIN)
    val showExclamationError = MutableLiveData(false)
    val exclamationPointText = MutableLiveData(R.string.c00211)
    val account = MutableLiveData<String>()
    val verification = MutableLiveData<String>()
    val readMessage = MutableLiveData(false)

    val message = MutableLiveData<String>()
    val showLoading = MutableLiveData<Boolean>()
    val showSlidingBlockPop = MutableLiveData<SlidingBlockPop.DataBean>()
    /**
     * queryVerify posts 60 * 1000 and 1000 here after a successful SMS request.
     */
    val showCountDown = MutableLiveData<Pair<Long, Long>>()
    val controlSlidingBlockPop = MutableLiveData<SlidingBlockPop.ControlEnum>()
    /**
     * login posts 0 here when the server answers with ret 100610.
     */
    val jumpIdentityActivity = MutableLiveData<Int>()
    var recordingDetail = MutableLiveData<FaceCheckParam.ResponseBean.DataBean>()
    var loginData = MutableLiveData<ApiLogin.ResponseBean.DataBean>()


    //记忆已读状态
    private val messageMemory =
        HashMap<LoginMannerEnum?, Boolean>(2).apply {
            // Seeded with false for both modes; changeLoginManner only ever writes false, so the
            // checkbox state is cleared on every switch.
            put(LoginMannerEnum.PHONE_LOGIN, false)
            put(LoginMannerEnum.IDENTITY_LOGIN, false)
        }

    fun changeLoginManner() {
      //切换已读状态
        messageMemory[loginManner.value] = false//cur
        readMessage.postValue(messageMemory[loginManner.value]?:false)//cur

        // changOther sends IDENTITY_LOGIN to PHONE_LOGIN and every other value, null included, to
        // IDENTITY_LOGIN.
        loginManner.value = changOther(loginManner.value)
    }

    /**
     * A null account or code is read as empty; the phone format is checked before the code, so
     * only the first failure sets the error text, toast and flag.
     */
    private fun checkPhone(model: LoginNewViewModel): Boolean {
        val phone = model.account.value ?: ""
        val verifyCode = model.verification.value ?: ""
        //手机号checkout
        if (!PhoneNumCodeUtil.isMobilPhone(phone)) {
            model.exclamationPointText.value = R.string.c00211
            model.showToast(R.string.c00211)
            model.showExclamationError.value = true
            return false
        }
        //验证码checkout
        if (TextUtils.isEmpty(verifyCode)) {
            model.exclamationPointText.value = R.string.c00212
            model.showToast(R.string.c00212)
            model.showExclamationError.value = true
            return false
        }
        return true
    }

    /**
     * Only the ID format is checked here; on failure the same three error signals are set as in
     * checkPhone.
     */
    private fun checkIdentity(model: LoginNewViewModel): Boolean {
        val idCard = model.account.value?:""
        val isValidId = IdentificationCodeUtil.isIdentityCode(idCard)
        //身份证checkout
        if (!isValidId) {
            model.exclamationPointText.value = R.string.c00202
            model.showToast(R.string.c00202)
            model.showExclamationError.value = true
            return false
        }
        return true
    }

    fun check() {
            // Validation runs before the click guard, so its error toasts and flags appear even
            // when the guard below then returns.
            val startCheck = when (loginManner.value) {
                LoginMannerEnum.IDENTITY_LOGIN -> checkIdentity(model = this)
                LoginMannerEnum.PHONE_LOGIN -> checkPhone(model = this)
                else -> {
                    toast("页面异常")

                    false
                }
            }
        //避免快速点击
        if (!ClickCheck.isFastClick()) {
            return
        }

        //check通过
        if (!startCheck) {
            return
        }
        //check已读协议
        if (readMessage.value != true) {
            toast(
                message.value.toString().replace("我已阅读并同意", "请您阅读并同意")
            )
            return
        }
        //登陆
        login()
    }

    /**
     * 分流登陆
     */
    private fun login() {
        // ID mode goes to loginFace with the raw account; phone mode builds a phone body and calls
        // login(bodyBean), which validates it again through loginCheck.
        shuntLogin(
            {
            loginFace(this, account.value);},
            {
                login(
                    ApiLogin.BodyBean.Builder.buildPhone(

                        mobile = account.value.slToString(),
                        vercode = verification.value.slToString()
                    )
                )
            }
        )
    }

    /**
     * 根据选项分流
     */
    fun shuntLogin(face:()->Unit, phone:()->Unit){
        // A null mode matches neither branch, so neither callback runs.
        when(loginManner.value){
            LoginMannerEnum.IDENTITY_LOGIN -> face()
            LoginMannerEnum.PHONE_LOGIN -> phone()
            else -> {
            }
        }
    }

    /**
     * 身份证登陆
     */
    private fun loginFace(model: LoginNewViewModel, account: String?) {
        // checkNum toasts and returns null for an empty or null account, and the elvis return then
        // ends loginFace before any loading is shown.
        val idCard = checkNum(model, account)?:return
        //登陆
        model.showLoading.postValue(true)
        // The request uses the face scene; ret 0 posts the response data to recordingDetail, any
        // other ret toasts errMsg, and loading is cleared on every outcome.
        val bean = FaceCheckParam.BodyBean.Builder.build(idCard, scene = LoginScentTypeEnum.FACE)
        HttpHelper.create(ApiService::class.java,AppConfig.BASEURL)
            ?.getFaceCheckParam(bean.parameter())?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<FaceCheckParam.ResponseBean>(HttpHelper.context) {
                override fun onFailure(msg: String?, code: Int) {
                    model.showLoading.postValue(false)
                    model.toast(msg ?: "")
                }

                override fun onSuccess(t: FaceCheckParam.ResponseBean) {
                    if (t.ret == 0) {
                        model.showLoading.postValue(false)
                        model.recordingDetail.postValue(t.data)
                    } else {
                        model.showLoading.postValue(false)
                        model.toast(t.errMsg)
                    }
                }


            })

    }

    /**
     * 检查身份证号码并赋值
     */
    private fun checkNum(model: LoginNewViewModel, account: String?): String? {
        // TextUtils.isEmpty treats null as empty, so the else branch always receives a non-null
        // account.
        return if (TextUtils.isEmpty(account)){
            model.showToast(R.string.c00113)
            null
        }else{
            account?:""
        }
    }

    /**
     * 登录请求
     */
    fun login(bodyBean: ApiLogin.BodyBean) {
        // loginCheck dispatches on the current mode rather than on the body, so in ID mode it
        // checks bean.certificate even for a phone-built body.
        if(!loginCheck(this,bodyBean)){
            return
        }
        // Both loading signals are raised together and are lowered together by onFinish.
        showLoading.postValue(true)
        showLoadingUI(true)
        HttpHelper.create(ApiService::class.java, AppConfig.BASEURL)
            ?.login(bodyBean.parameter())?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<ApiLogin.ResponseBean>(HttpHelper.context) {
                override fun onFailure(msg: String?, code: Int) {
                    toast(msg ?: "")
                    onFinish()

                }

                override fun onSuccess(t: ApiLogin.ResponseBean) {
                    // ret 0 posts the login data, ret 100610 requests the identity screen, and any
                    // other ret toasts the server message.
                    when (t.ret) {
                        0 -> {
                            loginData.postValue(t.data)
                        }
                        100610 -> {
                            jumpIdentityActivity.postValue(0)
                        }
                        else -> {
                            toast(t.errMsg)
                        }
                    }
                    onFinish()
                }

                // Called after every success branch and on failure, so loading is always lowered
                // once the request ends.
                fun onFinish() {
                    showLoading.postValue(false)
                    showLoadingUI(false)
                }
            })
    }

    /**
     * check starts false and becomes true only through a passing branch; for example, a valid
     * mobile with an empty vercode toasts c00209 and returns false.
     */
    private fun loginCheck(model: LoginNewViewModel, bean: ApiLogin.BodyBean): Boolean {
        var check = false
        model.shuntLogin(
            {
                (!IdentificationCodeUtil.isIdentityCode(bean.certificate))
                    .yes {
                        model.showToast(R.string.c00202)
                    }
                    .otherwise {
                        check = true
                    }
            },
            {
                (!PhoneNumCodeUtil.isMobilPhone(bean.mobile))
                    .yes {
                        model.showToast(R.string.c00211)
                    }
                    .otherwise {
                        check = true
                    }
                // The code check runs only when the mobile passed, so at most one toast is shown
                // per call.
                if (check) {
                    TextUtils.isEmpty(bean.vercode).yes {
                        model.showToast(R.string.c00209)
                        check = false
                    }.otherwise {
                        check = true
                    }

                }
            }
        )
        return check
    }


    /**
     * 检查手机号
     */
    private fun checkQueryVerify(bean: QueryVerify.BodyBean, model: LoginNewViewModel): Boolean {
       //手机号checkout
        if (TextUtils.isEmpty(bean.mobile)) {
            // Only emptiness is checked here, not the phone format that checkPhone applies.
            model.exclamationPointText.value = R.string.c00211
            model.showToast(R.string.c00211)
            model.showExclamationError.value = true
            return false
        }
       //已读checkout
        if (model.readMessage.value != true) {
            model.toast(
                model.message.value.toString().replace("我已阅读并同意", "请您阅读并同意")
            )
            return false
        }
        return true
    }

    /**
     * 发送验证码
     */
    fun queryVerify(
        bodyBean: QueryVerify.BodyBean) {
        // This checks the agreement checkbox again, including when unionVerifyCheck resends the
        // request with the puzzle token.
        if (!checkQueryVerify(bodyBean, this)) {
            return
        }

        //发送短信
        showLoadingUI(true)
        HttpHelper.create(ApiService::class.java, AppConfig.BASEURL)
            ?.queryVerify(bodyBean.parameter())?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<QueryVerify.ResponseBean>(HttpHelper.context) {
                override fun onFailure(msg: String?, code: Int) {
                    toast(msg?:"")
                    onFinish()
                }

                override fun onSuccess(t: QueryVerify.ResponseBean) {
                    when (t.ret) {
                        // On ret 0 the server's errMsg is still shown as a toast, and the
                        // countdown values are posted for the view.
                        0 -> {
                            toast(t.errMsg)
                            showCountDown.postValue(Pair(60 * 1000L,1000))
                            onFinish()
                        }
                        HttpCommon.ERROR_CODE_LOGIN_NEED_IMG -> {
                            // Loading stays raised and is handed on to needImg, which raises it
                            // again for the puzzle request.
                            needImg()
                        }
                        else -> {
                            toast(t.errMsg)
                            onFinish()
                        }
                    }
                }

                private fun onFinish() {
                    showLoadingUI(false)
                }
            })
    }

    /**
     * 滑动验证码
     */
    fun needImg() {
        // The account text is sent as the client id together with the user agent built from the
        // HTTP helper's context.
        val bean = UnionVerifyInit.BodyBean(
            clientid = account.value.toString(),
            ua = GlobalConst.getUserAgent(HttpHelper.context))
        showLoadingUI(true)
        HttpHelper.create(ApiService::class.java, AppConfig.BASEURL)
            ?.unionVerifyInit(bean.parameter())?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<UnionVerifyInit.ResponseBean>(HttpHelper.context) {
                override fun onFailure(msg: String?, code: Int) {
                    toast(msg?:"")
                    onFinish()
                }

                override fun onSuccess(t: UnionVerifyInit.ResponseBean) {
                    when (t.ret) {
                        0 -> {
                            // Success hands the puzzle data on without calling onFinish.
                            disposeUnionVerifyInit(t.data)
                        }
                        else -> {
                            toast(t.errMsg)
                            onFinish()
                        }
                    }
                }

                private fun onFinish() {
                    showLoadingUI(false)
                }
            })
    }

    fun unionVerifyCheck(
        bodyBean: UnionVerifyCheck.BodyBean) {
        // No input check or loading is started here; the puzzle token from bodyBean is carried
        // into the resent SMS request.
        HttpHelper.create(ApiService::class.java, AppConfig.BASEURL)
            ?.unionVerifyCheck(bodyBean.parameter())?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<UnionVerifyCheck.ResponseBean>(HttpHelper.context) {
                override fun onFailure(msg: String?, code: Int) {
                    toast(msg?:"")
                    onFinish()
                }

                override fun onSuccess(t: UnionVerifyCheck.ResponseBean) {
                    if (t.ret == 0) {
                        // The value is set directly, which relies on observeOn above delivering
                        // this callback on the main thread.
                        controlSlidingBlockPop.value = SlidingBlockPop.ControlEnum.CLOSE

                        val bean = QueryVerify.BodyBean(
                            mobile = account.value.toString(),
                            pigsawtoken = bodyBean.token
                        )

                        queryVerify(bean)

                    } else {
                        // A failed check leaves the popup open with the same puzzle, so
                        // disposeReset's counter keeps counting.
                        controlSlidingBlockPop.value = SlidingBlockPop.ControlEnum.SHAKE
                        onFinish()
                    }
                }

                private fun onFinish() {
                    showLoadingUI(false)
                }
            })


    }

    /**
     * Pre-increment: with MAX_RESET_TIMES at 3, the first two resets only rewind the slider. The
     * third fetches a new puzzle, and its setup puts the counter back to 0.
     */
    fun disposeReset() {
        (++resetSlidingNum >= MAX_RESET_TIMES).yes {
            needImg()
        }.otherwise {
            controlSlidingBlockPop.value = SlidingBlockPop.ControlEnum.RESET
        }
    }

    /**
     * decryptBean may return null; then holeCheck is null, nothing is posted, and only the finally
     * block lowers loading.
     */
    private fun disposeUnionVerifyInit(data: UnionVerifyInit.ResponseBean.DataBean) {

        LogUtil.d("Dragon", "d = ${data.d}")
        LogUtil.d("Dragon", "iv = ${data.iv}")
        val bean = data.decryptBean()

        showLoading.postValue(true)
        // Reset before the thread starts, so the first reset on a new puzzle begins counting from
        // zero.
        resetSlidingNum = 0
        // Picasso's get() loads synchronously and must not run on the main thread, so both images
        // are fetched on a new thread.
        object : Thread() {
            override fun run() {
                try {
                    bean?.holeCheck?.let { holeCheck ->
                        val bitFront: Bitmap = Picasso.get().load(holeCheck.front).get()
                        val bitBack: Bitmap = Picasso.get().load(holeCheck.back).get()

                        // Any null field throws on !!, which the catch turns into a stack trace
                        // and a toast, so no partial DataBean is posted.
                        val info = SlidingBlockPop.DataBean(
                            holeCheck.width!!,
                            holeCheck.height!!,
                            holeCheck.xxx!!,
                            holeCheck.initx!!,
                            holeCheck.inity!!,
                            holeCheck.front!!,
                            holeCheck.back!!,
                            holeCheck.length!!,
                            bitFront,
                            bitBack,
                            data
                        )
                        // postValue is used because this runs on the worker thread, where setting
                        // value is not allowed.
                        this@LoginNewViewModel.showSlidingBlockPop.postValue(info)
                        showLoading.postValue(false)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    this@LoginNewViewModel.showToast("数据生成异常")
                } finally {
                    // Runs on success, failure and a null holeCheck alike, so loading is cleared
                    // in every case.
                    showLoading.postValue(false)
                }
            }
        }.start()
    }
    private fun changOther(x:LoginMannerEnum?):LoginMannerEnum {

        return (x==LoginMannerEnum.IDENTITY_LOGIN).yes {
            LoginMannerEnum.PHONE_LOGIN
        }.otherwise {
            LoginMannerEnum.IDENTITY_LOGIN
        }

    }

    /**
     * Read only by disposeReset, which compares the pre-incremented reset count against it.
     */
    val MAX_RESET_TIMES = 3

}
