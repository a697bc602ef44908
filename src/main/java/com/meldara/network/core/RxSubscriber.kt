/*
 * Base Rx observer that passes each emitted value to onSuccess and turns any error into a
 * user-facing message and code for onFailure, which subclasses implement. The error path also
 * clears stored login values and opens the login screen when the error text contains 401.
 */
package com.meldara.network.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.meldara.common.Const
import com.meldara.common.utils.ActivityManager
import com.meldara.common.utils.SharePreferencesHelper
import com.meldara.common.utils.log.LogUtil
import com.meldara.network.exception.ServerException
import com.google.gson.JsonParseException
import io.reactivex.observers.DefaultObserver
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.json.JSONException
import retrofit2.HttpException

open abstract class RxSubscriber<T>(private val activity: Context) : DefaultObserver<T>() {

    fun getActivity(): Context {
        return activity
    }

    override fun onStart() {
        LogUtil.d("onStart")
    }

    private fun showLoading() {
    }

    private fun onNoNetWork() {

    }

    override fun onComplete() {
    }

    protected fun showProgress() {
    }

    override fun onError(e: Throwable) {
        handleError(e)
    }

    /**
     * 统一处理所有请求异常
     */
    private fun handleError(e: Throwable) {
        LogUtil.e("t===== ${e.message}")
        // Stays -1 unless the exception carries a status, so only HttpException and
        // ServerException report a real code.
        var code = -1
        val error = e.toString()
        // This matches the text of any exception, not only HTTP 401 responses; after redirecting,
        // the exception still goes through the message mapping below.
        if (error.contains("401")) {
            SharePreferencesHelper.getInstance(activity).syncPutString("in_expire", "")
            SharePreferencesHelper.getInstance(activity).syncPutString(Const.REFRESH_TOKEN, "")
            SharePreferencesHelper.getInstance(activity).syncPutString(Const.TOKEN_KEY, "")
            SharePreferencesHelper.getInstance(activity).syncPutString(Const.USERINFO_UID_KEY, "")
            val current: Activity = ActivityManager.getScreenManager().currentActivity()
            val intent = Intent()
            intent.action = "com.meldara.record.login"
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            current.startActivity(intent)
        }
        val msg: String
        if (e is UnknownHostException) {
            msg = "网络异常，请检查网络后重试"
        } else if (e is HttpException) {
            code = e.code()
            // For example, an HttpException with code 403 yields the refused message and code 403;
            // a 401 gets the generic message with code 401.
            msg = if (code == 403) {
                "请求被拒绝，请联系客服处理"
            } else if (code == 404) {
                "您访问的资源不可用，请联系客服处理"
            } else {
                "请求失败，稍后重试"
            }
        } else if (e is SocketTimeoutException) {
            msg = "网络连接超时"
        } else if (e is JsonParseException || e is JSONException) {
            msg = "解析错误"
        } else if (e is ConnectException) {
            msg = "网络连接失败"
        } else if (e is ServerException) {
            code = e.code
            // Codes 500, 502, 503 and 504 get specific text; e.g. 503 reports maintenance, while
            // 501 falls to the generic message.
            msg = when (code) {
                500 -> "服务器接口异常，请稍后重试"
                502 -> "服务器网关出错，请稍后重试"
                503 -> "服务器维护中，请稍后重试"
                504 -> "服务器请求超时，请稍后重试"
                else -> "请求失败，稍后重试"
            }
        } else {
            LogUtil.d("-------1 " + e.localizedMessage)
            msg = "请求失败，请稍后重试"
        }
        LogUtil.d("message $msg")
        // onComplete is called explicitly because Rx does not invoke it after onError, so subclass
        // cleanup there runs on failures too.
        onComplete()
        onFailure(msg, code)
    }

    override fun onNext(t: T & Any) {
        onSuccess(t)
    }

    abstract fun onFailure(msg: String?, code: Int)

    abstract fun onSuccess(t: T)

}
