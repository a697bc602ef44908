/*
 * Loads one record's details and reports a finished upload for the record-detail screen.
 * getRecordInfo sends drId, and finishUpload sends roomId and videoPath. Each goes through an
 * ApiService made by HttpHelper, subscribed on the IO scheduler and observed on the main thread.
 * On ret 0 the response is posted to recordInfo or finishUpload. Any other ret shows errMsg, and a
 * transport failure shows its message, through the inherited _toastEvent.
 */
package com.meldara.record.vm

import androidx.lifecycle.MutableLiveData

import com.meldara.common.AppConfig
import com.meldara.library_base.viewmodel.BaseViewModel
import com.meldara.network.core.HttpHelper
import com.meldara.network.core.RxSubscriber
import com.meldara.record.api.ApiService
import com.meldara.record.room.entity.RecordInfoEntity
import com.meldara.record.room.entity.UploadBean

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

class RecordDetailViewModel : BaseViewModel() {
    /**
     * Updated only by a response with ret 0, so an error response leaves the previous value in
     * place for observers.
     */
    val recordInfo = MutableLiveData<RecordInfoEntity>()
    val finishUpload = MutableLiveData<UploadBean>()
    fun getRecordInfo(drId: Int) {
        val map: HashMap<String, Any> = HashMap()
        map["drId"] = drId
        // A null result from create skips the whole request, with neither LiveData nor toast
        // posted.
        HttpHelper.create(ApiService::class.java, AppConfig.BASEURL)
            ?.let {
                it.getRecordDetail(map)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(object : RxSubscriber<RecordInfoEntity>(HttpHelper.context) {
                        override fun onSuccess(t: RecordInfoEntity) {
                            if (t.ret==0) {
                                recordInfo.postValue(t)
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

    /**
     * roomId is an Int here, while the other view models pass a String under the same roomId key,
     * so the map value type differs.
     */
    fun finishUpload(roomId: Int, videoPath: String) {
        val map: HashMap<String, Any> = HashMap()
        map["roomId"] = roomId
        map["videoPath"] = videoPath
        HttpHelper.create(ApiService::class.java, AppConfig.BASEURL)
            ?.let {
                it.finishUpload(map)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(object : RxSubscriber<UploadBean>(HttpHelper.context) {
                        override fun onSuccess(t: UploadBean) {
                            if (t.ret==0) {
                                finishUpload.postValue(t)
                            } else {
                                // The error text is shown as is, without the "upload" suffix that
                                // the other finishUpload versions append.
                                _toastEvent.postValue(t.errMsg)
                            }
                        }

                        override fun onFailure(msg: String?, code: Int) {
                            _toastEvent.postValue(msg)
                        }
                    })
            }

    }
}
