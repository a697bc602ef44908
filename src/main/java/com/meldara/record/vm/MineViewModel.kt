/*
 * Runs three server calls: loading the user profile, uploading a JPEG image as a data URI, and
 * checking for an app update. Each call builds its request, runs it on the IO scheduler, handles
 * the reply on the main thread and posts a successful payload to its own LiveData, which callers
 * observe through the getters. Non-zero ret codes go to the toast event. Network failures go to
 * the toast event as well, except in getUserData, where they go to the error page event.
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
import com.meldara.record.room.entity.HeaderBean
import com.meldara.record.room.entity.HeaderEntity
import com.meldara.record.room.entity.UserInfo
import com.meldara.record.room.entity.UserInfoBean

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MineViewModel: BaseViewModel() {
    /**
     * All three holders are created lazily, and the getters below return these same instances.
     */
    private val userInfoBean by lazy { MutableLiveData<UserInfoBean>() }
    private val headerBean by lazy { MutableLiveData<HeaderBean>() }
    private val appVersionData by lazy { MutableLiveData<AppVersionBean>() }
    fun appVersionData(): MutableLiveData<AppVersionBean> {
        return appVersionData
    }
    fun getUserBean(): MutableLiveData<UserInfoBean> {
        return userInfoBean
    }
    fun getHeader(): MutableLiveData<HeaderBean> {
        return headerBean
    }

    /**
     * Sends the same request as HomeViewModel.getUserData, but a network failure is routed to the
     * error page event instead of a toast.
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
                        // The failure message may be null and is posted unchanged.
                        _errorPageEvent.postValue(msg)
                    }

                })
    }

    fun uploadHeader(base64: String) {
        val param = HashMap<String, Any>()
        // The argument must be bare base64 of the image bytes, because the data URI prefix is
        // added here; "abc=" goes out as "data:image/jpeg;base64,abc=", and an already prefixed
        // string would carry the prefix twice.
        param["head_base64"] = "data:image/jpeg;base64,$base64"
        HttpHelper.create(ApiService::class.java, AppConfig.BASEURL)
                .uploadHeader(param)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : RxSubscriber<HeaderEntity>(HttpHelper.getContext()) {
                    override fun onSuccess(t: HeaderEntity) {
                        if (t.ret == 0) {
                            // headerBean gets only the data part of the reply.
                            headerBean.postValue(t.data)
                        } else {
                            _toastEvent.postValue(t.errMsg)
                        }
                    }

                    override fun onFailure(msg: String?, code: Int) {
                        _toastEvent.postValue(msg)
                    }

                })
    }

    //检查版本更新
    fun checkAppVersion() {
        // Unlike the version checks in EnvironmentMonitorViewModel and HomeViewModel, any ret 0
        // reply is published here even when versionInfo is null, so observers of appVersionData()
        // must handle a missing versionInfo.
        HttpHelper.create(ApiService::class.java, AppConfig.BASEURL)
                .checkAppVersion()
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : RxSubscriber<AppVersionEntity>(HttpHelper.getContext()) {
                    override fun onSuccess(t: AppVersionEntity) {
                        if (t.ret == 0) {
                            appVersionData.postValue(t.data)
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
