/*
 * Fetches one page of a record task list, filtered by status, for the task screen. getDRecordList
 * sends status, page and pageSize to ApiService on the IO scheduler and handles the result on the
 * main thread. A response with ret 0 is posted to recordInfo, and other ret values toast errmsg. A
 * request failure goes to the inherited _errorPageEvent instead of a toast.
 */
package com.meldara.record.vm

import androidx.lifecycle.MutableLiveData

import com.meldara.common.AppConfig
import com.meldara.common.utils.log.LogUtil
import com.meldara.library_base.viewmodel.BaseViewModel
import com.meldara.network.core.HttpHelper
import com.meldara.network.core.RxSubscriber
import com.meldara.record.api.ApiService
import com.meldara.record.room.entity.RecordEntity
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

class RecordTaskViewModel : BaseViewModel() {
    val recordInfo = MutableLiveData<RecordEntity>()
    fun getDRecordList(status: Int, pageNo: Int, pageSize: Int) {
        val map: HashMap<String, Any> = HashMap()
        map["status"] = status
        // The caller's pageNo is sent under the key "page".
        map["page"] = pageNo
        map["pageSize"] = pageSize
        HttpHelper.create(ApiService::class.java, AppConfig.BASEURL)
            ?.let {
                it.getDRecordList(map)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(object : RxSubscriber<RecordEntity>(HttpHelper.context) {
                        override fun onSuccess(t: RecordEntity) {
                            // Serialises the whole response with a new Gson instance for the debug
                            // log before the ret check, so error responses are logged too.
                            LogUtil.d("t onSuccess  " + Gson().toJson(t))
                            if (t.ret == 0) {
                                recordInfo.postValue(t)
                            } else {
                                _toastEvent.postValue(t.errmsg)
                            }
                        }

                        override fun onFailure(msg: String?, code: Int) {
                            LogUtil.d("onFailure ==== ")
                            // Failures surface as an error page rather than a toast, unlike the
                            // ret errors above.
                            _errorPageEvent.postValue(msg)
                        }
                    })
            }

    }
}
