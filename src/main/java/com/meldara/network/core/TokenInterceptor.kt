/*
 * Checks the stored token expiry before each OkHttp request and, once it has passed, refreshes the
 * token with the stored refresh token before the request goes on. A flag guarded by this
 * instance's monitor lets only one thread run the check while the others wait. isAsyncCheckToken
 * either reports its verdict at once through a callback or starts refreshNewToken, whose Rx result
 * runs that same callback on the main thread. The callback clears the flag and wakes the waiters;
 * a failed check wipes the saved login.
 */
package com.meldara.network.core

import android.content.Intent

import com.meldara.common.AppConfig
import com.meldara.common.Const
import com.meldara.common.utils.ActivityManager
import com.meldara.common.utils.SharePreferencesHelper
import com.meldara.common.utils.ToastUtils
import com.meldara.network.ApiService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 检查Token
 */
class TokenInterceptor : Interceptor {

    //只允许一个线程进行token验证, 从而防止多个线程同时进行token刷新操作
    private var isTokenChecking = false

    //本实例, 用作 wait() notifyAll() 的同步锁
    val myInstance = this

    /**
     * A thread that finds a check already running blocks until notifyAll and then claims the flag
     * for its own check. wait releases the monitor meanwhile, so the finishing thread can enter
     * and clear the flag.
     */
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        synchronized(myInstance) {
            //表明有其他线程正在进行token检查 那么进行等待
            if (isTokenChecking) {
                (myInstance as Object).wait()
            }
            isTokenChecking = true//对于其他阻塞线程唤醒, 相应线程阻塞
        }

        //进行token验证操作
        val isOK = isAsyncCheckToken { result ->
            if (!result) {
                clearLoginState()
            }
            // This runs either inline, before isAsyncCheckToken returns, or later on the main
            // thread after a refresh. Either way it must clear the flag, or later requests would
            // stay blocked.
            synchronized(myInstance) {
                isTokenChecking = false
                (myInstance as Object).notifyAll()//所有线程激活, 锁被释放
            }
        }

        // Only a refresh that has been started returns true, and this thread then waits for the
        // main-thread callback. In every other path the flag is already cleared.
        if (isOK) {
            synchronized(myInstance) {
                //异步等待
                while (isTokenChecking) {
                    (myInstance as Object).wait()
                }
            }
        }

        // The original request goes on unchanged whatever the outcome, because this class attaches
        // no token header.
        return chain.proceed(original)
    }

    /**
     * Blanking the stored expiry makes later checks find an empty value and pass without
     * refreshing. The login screen is opened by action in a new task, and then the current screen
     * is finished.
     */
    private fun clearLoginState() {
        val activity = ActivityManager.getScreenManager().currentActivity()
        activity?.let {
            ToastUtils.showToast(activity, "您的登录信息已失效，请重新登录")
        }
        SharePreferencesHelper.getInstance(activity).syncPutString("in_expire", "")
        SharePreferencesHelper.getInstance(activity).syncPutString(Const.REFRESH_TOKEN, "")
        SharePreferencesHelper.getInstance(activity).syncPutString(Const.TOKEN_KEY, "")
        SharePreferencesHelper.getInstance(activity).syncPutString(Const.USERINFO_UID_KEY, "")

        val intent = Intent()
        intent.action = "com.meldara.record.login"
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        activity?.startActivity(intent)
        ActivityManager.getScreenManager().finishActivity()
    }

    /**
     * 需要负责的事情:
     *     从本地取出token过期时间
     *     过期则用refresh token重新刷新
     * @return 是否正在异步刷新token, 需要等待刷新结束
     */
    private fun isAsyncCheckToken(callback: ((Boolean) -> Unit)): Boolean {
        // The expiry is stored as epoch seconds in text. A missing value counts as valid, and a
        // non-numeric value makes toInt throw.
        val tokenExpireTime =
            SharePreferencesHelper.getInstance(NetConfig.context).getString("in_expire")
        if (tokenExpireTime.isNullOrEmpty()) {
            callback(true)
            return false
        }
        val nowTime = System.currentTimeMillis() / 1000
        // For example, an expiry of 4598 checked at 4598 gives 0, so the token is refreshed;
        // checked at 4597, it is still used.
        if (tokenExpireTime.toInt() - nowTime <= 0) {//过期 刷新后再继续请求数据
            val refreshToken =
                SharePreferencesHelper.getInstance(NetConfig.context)
                    .getString(Const.REFRESH_TOKEN)
            if (refreshToken.isNotEmpty() && refreshToken.length > 0) {
                //回调负责 同步操作
                //当前线程阻塞, 待回调结束后 被回调线程会执行 notifyAll, 从而使本线程从阻塞态转为就绪态
                refreshNewToken(refreshToken) { b, _ ->
                    callback(b)
                }
                return true//线程阻塞
            } else {
                callback(false)
            }
        } else {
            callback(true)
        }
        return false//线程不阻塞
    }


    private fun refreshNewToken(
        refreshToken: String,
        callback: ((Boolean, String?) -> Unit)
    ) {
        val params = HashMap<String, String>()
        params["refresh_token"] = refreshToken
        HttpHelper2.create(
            ApiService::class.java,
            AppConfig.BASEURL
        ).refresh(params)?.subscribeOn(
            Schedulers.io()
        )?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object :
            RxSubscriber<TokenEntity>(HttpHelper.context) {
            override fun onSuccess(t: TokenEntity) {
                // A ret of 0 marks success; any other code is reported as a failed refresh.
                if (t.ret == 0) {
                    val token_type = t.data.token_type
                    val access_token = t.data.access_token
                    val token = "$token_type $access_token"
                    SharePreferencesHelper.getInstance(NetConfig.context)
                        .syncPutString(Const.TOKEN_KEY, token)
                    SharePreferencesHelper.getInstance(NetConfig.context)
                        .syncPutString(
                            Const.REFRESH_TOKEN,
                            t.data.refresh_token
                        )
                    // The new expiry is saved two seconds early: a refresh at 1000 with a lifetime
                    // of 3600 stores 4598.
                    SharePreferencesHelper.getInstance(NetConfig.context)
                        .syncPutString(
                            "in_expire",
                            (System.currentTimeMillis() / 1000 + t.data.in_expire - 2).toString()
                        )
                    callback(true, token)
                } else {
                    callback(false, null)
                }
            }

            override fun onFailure(msg: String?, code: Int) {
                // JVM monitors are reentrant, so the callback's own synchronized block on this
                // instance does not deadlock here.
                synchronized(myInstance) {
                    callback(false, null)
                }
            }
        })
    }

}
