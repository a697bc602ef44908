/*
 * Fetches the app update info and the current user's profile, each through ApiService on the IO
 * scheduler with the reply handled on the main thread. Successful replies land in appVersionData()
 * or userBean, and anything else becomes toast text. The two calls share no state, so they can run
 * in either order.
 */
package com.meldara.record.vm

import androidx.lifecycle.MutableLiveData

import com.meldara.common.AppConfig
import com.meldara.library_base.viewmodel.BaseViewModel
import com.meldara.network.core.HttpHelper
import com.meldara.network.core.RxSubscriber
import com.meldara.record.api.ApiService
import com.meldara.record.room.entity.AppVersionBean
import com.meldara.record.room.entity.AppVersionEntity
import com.meldara.record.room.entity.UserInfo
import com.meldara.record.room.entity.UserInfoBean

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class HomeViewModel : BaseViewModel() {
    /**
     * Both holders are created lazily; appVersionData() and userBean hand out these same
     * instances.
     */
    private val appVersionData by lazy { MutableLiveData<AppVersionBean>() }
    private val userInfoBean by lazy { MutableLiveData<UserInfoBean>() }
    fun appVersionData(): MutableLiveData<AppVersionBean> {
        return appVersionData
    }

    val userBean: MutableLiveData<UserInfoBean>
        get() = userInfoBean

    //检查版本更新
    fun checkAppVersion() {
        // A null observable from the service ends the chain at ?. with no request and no callback.
        HttpHelper.create(ApiService::class.java, AppConfig.BASEURL)
                .checkAppVersion()
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : RxSubscriber<AppVersionEntity>(HttpHelper.getContext()) {
                    override fun onSuccess(t: AppVersionEntity) {
                        // Any non-zero ret, or a ret of 0 with versionInfo missing, posts the
                        // server's message. Network failures post their own message.
                        if (t.ret == 0 && t.data.versionInfo != null) {
                            // Posts the data wrapper, which carries versionInfo, rather than
                            // versionInfo alone.
                            appVersionData.postValue(t.data)
                        } else {
                            _toastEvent.postValue(t.errMsg)
                        }
                    }

                    override fun onFailure(msg: String?, code: Int) {
                        // The failure message may be null and is posted as is.
                        _toastEvent.postValue(msg)
                    }

                })
    }

    /**
     * Only the data part of a ret 0 reply is published to userBean; other ret values post errMsg.
     */
    fun getUserData() {
        HttpHelper.create(ApiService::class.java, AppConfig.BASEURL)
                .getUserInfo()
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : RxSubscriber<UserInfo>(HttpHelper.getContext()) {
                    override fun onSuccess(t: UserInfo) {
                        if (t.ret == 0) {
                            userInfoBean.postValue(t.data)
                        } else {
                            _toastEvent.postValue(t.errMsg)
                        }

                    }

                    override fun onFailure(msg: String?, code: Int) {
                        _toastEvent.postValue(msg)
                    }

                })
    }
}
