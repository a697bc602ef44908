/*
 * Serves the quality-report screen with two independent server calls: getAIQCInfo loads AI
 * quality-check details into the LiveData returned by getData, and finishUpload reports a finished
 * upload into finishUpload. Each call builds a parameter map, creates an ApiService through
 * HttpHelper, subscribes on the IO scheduler and observes on the main thread. Only a ret of 0
 * counts as success. Any other ret sends errMsg, and a request failure sends its message, to the
 * inherited _toastEvent.
 */
package com.meldara.record.vm

import androidx.lifecycle.MutableLiveData

import com.meldara.common.AppConfig
import com.meldara.library_base.viewmodel.BaseViewModel
import com.meldara.network.core.HttpHelper
import com.meldara.network.core.RxSubscriber
import com.meldara.record.api.ApiService
import com.meldara.record.room.entity.RecordDetailEntity
import com.meldara.record.room.entity.UploadBean

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

class QualityReportViewModel : BaseViewModel() {
    /**
     * Only getAIQCInfo writes this, and only when ret is 0; getData hands out this same instance.
     */
    private val recordingDetail = MutableLiveData<RecordDetailEntity>()
    /**
     * Holds the UploadBean of a successful finishUpload. It shares its name with the method below,
     * which Kotlin allows because one is a property and the other a function.
     */
    val finishUpload = MutableLiveData<UploadBean>()
    fun getData(): MutableLiveData<RecordDetailEntity> {
        return recordingDetail
    }

    fun finishUpload(roomId: String, videoPath: String) {
        val map: HashMap<String, Any> = HashMap()
        map["roomId"] = roomId
        map["videoPath"] = videoPath
        // If create yields null, the let block is skipped, so the call ends without posting
        // anything.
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
                                // The literal suffix is added with no separator, so an errMsg of
                                // "busy" is shown as "busyupload".
                                _toastEvent.postValue(t.errMsg+"upload")
                            }
                        }

                        override fun onFailure(msg: String?, code: Int) {
                            _toastEvent.postValue(msg)
                        }
                    })
            }

    }

    fun getAIQCInfo(drId: Int, taskId: Int) {
        val map: HashMap<String, Any> = HashMap()
        map["drId"] = drId
        map["taskId"] = taskId
        HttpHelper.create(ApiService::class.java, AppConfig.BASEURL)
            ?.let {
                it.getAIQCInfo(map)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(object : RxSubscriber<RecordDetailEntity>(HttpHelper.context) {
                        override fun onSuccess(t: RecordDetailEntity) {
                            if (t.ret==0) {
                                recordingDetail.postValue(t)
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
}
