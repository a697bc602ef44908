/*
 * Serves the waiting screen: getRecordingDetail loads a recording's details by drId and taskId
 * into the LiveData returned by getData, and finishUpload reports a completed upload by roomId and
 * videoPath into finishUpload. Both build a parameter map, create an ApiService through
 * HttpHelper, subscribe on the IO scheduler and observe on the main thread. Only a ret of 0 counts
 * as success. Other responses show errMsg, and request failures show their message, through the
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

class WaitingViewModel : BaseViewModel() {
    /**
     * getData returns this same instance, so its observers receive every detail posted by
     * getRecordingDetail.
     */
    private val recordingDetail = MutableLiveData<RecordDetailEntity>()
    val finishUpload = MutableLiveData<UploadBean>()
    fun getData(): MutableLiveData<RecordDetailEntity> {
        return recordingDetail
    }

    fun getRecordingDetail(drId: Int, taskId: Int) {
        val map: HashMap<String, Any> = HashMap()
        map["drId"] = drId
        map["taskId"] = taskId
        // If create yields null, nothing is requested and no event is posted.
        HttpHelper.create(ApiService::class.java, AppConfig.BASEURL)
            ?.let {
                it.getRecordingDetail(map)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(object : RxSubscriber<RecordDetailEntity>(HttpHelper.context) {
                        override fun onSuccess(t: RecordDetailEntity) {
                            if(t.ret==0){
                                recordingDetail.postValue(t)
                            }else{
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
     * roomId is a String here and is sent unchanged under the roomId key.
     */
    fun finishUpload(roomId: String, videoPath: String) {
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
                                // The suffix is added with no separator, so an errMsg of "busy"
                                // shows as "busyupload".
                                _toastEvent.postValue(t.errMsg+"upload")
                            }
                        }

                        override fun onFailure(msg: String?, code: Int) {
                            _toastEvent.postValue(msg)
                        }
                    })
            }

    }
}
