/*
 * Drives an identity-binding screen: it checks an entered ID number and agreement consent, then
 * requests face-check parameters for the phone account read from the launching intent. Results
 * reach the view only through LiveData: success posts the record detail, and known error codes are
 * mapped through AttentionEnum into a dialog triple. The view sends the user's dialog choice back
 * through shuntAttentionEvent, which either posts the registration link or starts an unbind
 * request. Face-check and unbind requests show loading UI until their callbacks finish, while
 * login posts its data without it.
 */
package com.meldara.record.launch.model

import android.content.Context
import android.content.Intent
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.meldara.common.AppConfig
import com.meldara.common.otherwise
import com.meldara.common.yes
import com.meldara.common.dect.LoginScentTypeEnum
import com.meldara.common.utils.DisplayUtils
import com.meldara.common.utils.IdentificationCodeUtil
import com.meldara.library_base.viewmodel.BaseViewModel
import com.meldara.network.core.HttpHelper
import com.meldara.network.core.RxSubscriber
import com.meldara.record.R
import com.meldara.record.api.ApiService
import com.meldara.record.entity.ApiLogin
import com.meldara.record.entity.FaceCheckParam
import com.meldara.record.entity.UnbindLicenseWithMobile
import com.meldara.record.view.pop.StopRecordPop
import com.meldara.xpopup.XPopup

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class IdentityViewModel : BaseViewModel() {
    val agreementText = MutableLiveData<String>()
    val identityCard = MutableLiveData<String>()
    val readMessage = MutableLiveData(false)
    val showExclamationError = MutableLiveData(false)
    /**
     * Holds the matched error, the server message and the registration link, in that order;
     * shuntAttentionEvent expects the same triple back.
     */
    val showAttentionDialog = MutableLiveData<Triple<AttentionEnum, String?, String?>>()
    val jumpLoginHttps = MutableLiveData<String?>()
    val recordingDetail = MutableLiveData<FaceCheckParam.ResponseBean.DataBean>()
    val loginData = MutableLiveData<ApiLogin.ResponseBean.DataBean>()
    val logout = MutableLiveData<Boolean>()
    /**
     * Sent with both the face-check and unbind requests, so initIntent must run before check.
     */
    var phoneAccount:String = ""

    /**
     * A null intent or extras keeps the previous value, and an absent extra sets it to the empty
     * string.
     */
    fun initIntent(intent: Intent?) {
        intent?.extras?.let {
            phoneAccount = it.getString(EXTRA_PHONE) ?: ""
        }
    }

    /**
     * The non-null assertion relies on the initial false value, since this class only ever writes
     * a Boolean here.
     */
    fun readMessage() {
        readMessage.value = !readMessage.value!!

    }

    /**
     * ID validity is checked before consent, so an invalid ID with no consent shows only the ID
     * toast; the error flag is set to true here and never cleared in this class.
     */
    public fun check() {
        val idCard = identityCard.value ?: ""
        if (!IdentificationCodeUtil.isIdentityCode(idCard)) {
            _toastEvent.postValue("身份证不合法")
            showExclamationError.value = true
            return
        }
        if (readMessage.value != true) {
            _toastEvent.postValue("请您阅读并同意《${agreementText.value}》")
            return
        }
        commit(
            FaceCheckParam.BodyBean.Builder.build(
                idCard,
                phoneAccount,
                LoginScentTypeEnum.PHONE_AND_ID
            )
        )
    }

    /**
     * For example, ret 100613 maps to ERROR_003, and a confirm then posts the registration link;
     * ERROR_001 and unknown values do nothing.
     */
    fun shuntAttentionEvent(triple: Triple<AttentionEnum, String?, String?>, success: Boolean) {
        val (first, second, third) = triple
        when (first) {
            AttentionEnum.ERROR_002 -> {
                if (success) {
                    jumpLoginHttps.postValue(third)
                }

            }

            AttentionEnum.ERROR_003 -> {
                if (success) {
                    jumpLoginHttps.postValue(third)
                }
            }

            // For this error the cancel label is the unbind action, so a false result, not a true
            // one, starts the unbind request.
            AttentionEnum.ERROR_004 -> {
                if (!success) {
                    unbindLicenseWithMobile(UnbindLicenseWithMobile.BodyBean(phoneAccount))
                }
            }
            else ->{

            }
        }

    }

    /**
     * Back press and outside touches are disabled, so the dialog closes only through its buttons
     * and always runs one of the two callbacks.
     */
    fun showTips(
        context: Context,
        content: String?,
        cancel: String?,
        confirm: String?,
        onSuccess: () -> Unit,
        onCancel: () -> Unit
    ) {
        StopRecordPop(context, content, cancel, confirm).run {
            setClick(object : StopRecordPop.ViewClickListener {
                override fun onClick(rId: Int) {
                    // Only click id 1 counts as cancel; any other id is treated as confirm.
                    if (rId == 1) {
                        dismiss()
                        onCancel.invoke()
                    } else {
                        dismiss()
                        onSuccess.invoke()
                    }
                }

            })
            XPopup.Builder(context).isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .popupWidth(DisplayUtils.dp2px(context, 300f))
                .shadowBgColor(context.resources.getColor(R.color.color_70_282A35))
                .asCustom(this).show()
        }
    }




    fun shuntLogin(face: () -> Unit, phone: () -> Unit) {
        face.invoke()
    }

    private fun commit(bodyBean: FaceCheckParam.BodyBean) {
        TextUtils.isEmpty(bodyBean.certificate).yes { showToast(R.string.c00113); null }.otherwise { "" }
            ?: return
        // Every path through onSuccess and onFailure calls onFinish, which hides this loader
        // again.
        showLoadingUI(true)
        HttpHelper.create(ApiService::class.java, AppConfig.BASEURL)
            .getFaceCheckParam(bodyBean.parameter())
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<FaceCheckParam.ResponseBean>(HttpHelper.context) {
                override fun onSuccess(t: FaceCheckParam.ResponseBean) {
                    if (t.ret == 0) {
                        recordingDetail.postValue(t.data)
                    } else {
                        // A ret with no matching enum value falls back to a plain toast of the
                        // server message.
                        AttentionEnum.find(t.ret).let {
                            if (it == null) {
                                toast(t.errMsg)
                            } else {
                                shuntAttention(it, t.errMsg, t.data?.registerLink)

                            }
                        }
                    }
                    onFinish()
                }

                override fun onFailure(msg: String?, code: Int) {
                    toast(msg ?: "")
                    onFinish()
                }

                private fun onFinish() {
                    showLoadingUI(false)
                }
            })
    }

    /**
     * 分流注册异常事件
     */
    private fun shuntAttention(attentionEnum: AttentionEnum?, title: String?, registerLink: String?) {
        // Redundant after find's null check in commit, but it keeps a null from ever reaching the
        // dialog LiveData.
        attentionEnum ?: return
        showAttentionDialog.postValue(Triple(attentionEnum, title, registerLink))
    }

    /**
     * 解绑
     */
    private fun unbindLicenseWithMobile(bodyBean: UnbindLicenseWithMobile.BodyBean) {
        showLoadingUI(true)
        HttpHelper.create(ApiService::class.java, AppConfig.BASEURL)
            .unbindLicenseWithMobile(bodyBean.parameter())
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<UnbindLicenseWithMobile.ResponseBean>(HttpHelper.context) {
                override fun onSuccess(t: UnbindLicenseWithMobile.ResponseBean) {
                    // Only a toast reports the result; no LiveData changes, so the screen state
                    // stays as before.
                    if (t.ret == 0) {
                        toast("解绑成功")
                    } else {
                        toast(t.errMsg)
                    }
                    onFinish()
                }

                override fun onFailure(msg: String?, code: Int) {
                    toast(msg ?: "")
                    onFinish()
                }

                private fun onFinish() {
                    showLoadingUI(false)
                }
            })
    }

    /**
     * Unlike the other requests, no loading UI is shown, and a non-zero ret only produces a toast.
     */
    fun login(bodyBean: ApiLogin.BodyBean) {

        HttpHelper.create(ApiService::class.java, AppConfig.BASEURL)
            .login(bodyBean.parameter())
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<ApiLogin.ResponseBean>(HttpHelper.context) {
                override fun onSuccess(t: ApiLogin.ResponseBean) {
                    when (t.ret) {
                        0 -> loginData.postValue(t.data)
                        else -> {
                            toast(t.errMsg)
                        }
                    }
                }

                override fun onFailure(msg: String?, code: Int) {
                    toast(msg ?: "")
                }

            })
    }


    /**
     * The cancel text is empty for ERROR_001, matching the single acknowledge button it needs.
     */
    enum class AttentionEnum(val title: String, val commit: String, val cancel: String, val errorCode: Int) {
        ERROR_001("该身份证注册的执业证已绑定到其他手机号，请先从上一个手机号解绑。", "我知道了", "", 100612),
        ERROR_002("您的身份证未注册执业证/执业证已失效，请先注册执业证，您可选择注册成为示例平台合伙人，获得执业证。", "去注册", "我知道了", 100614),
        ERROR_003("您的身份证注册的执业证已失效，请重新注册，您可选择注册成为示例平台合伙人，获得执业证。", "去注册", "我知道了", 100613),
        ERROR_004("当前手机号已绑定其他身份证下的已失效执业证，请先解绑再绑定新身份证。", "我知道了", "解绑", 100611);

        companion object {
            /**
             * Linear scan over all values, returning the first whose code matches, or null when
             * none does.
             */
            fun find(errorCode: Int): AttentionEnum? {
                AttentionEnum.values().forEach {
                    if (it.errorCode == errorCode) {
                        return it
                    }
                }
                return null
            }
        }
    }

    companion object {
        /**
         * Key under which initIntent reads the phone account from the intent extras.
         */
        const val EXTRA_PHONE = "phone"

    }

}
