/*
 * Loads one page of recordings for a given id and publishes the whole server reply through
 * historyData(); non-zero ret codes and network failures are posted as toast text instead. Callers
 * observe historyData() and call getRecordingList again for further pages.
 */
package com.meldara.record.vm

import androidx.lifecycle.MutableLiveData

import com.meldara.common.AppConfig
import com.meldara.library_base.viewmodel.BaseViewModel
import com.meldara.network.core.HttpHelper
import com.meldara.network.core.RxSubscriber
import com.meldara.record.api.ApiService
import com.meldara.record.room.entity.HistoryEntity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class HistoryViewModel : BaseViewModel() {
    /**
     * Created lazily on first access; historyData() returns this same instance.
     */
    private val historyData by lazy { MutableLiveData<HistoryEntity>() }
    fun historyData(): MutableLiveData<HistoryEntity> {
        return historyData
    }

    /**
     * page and pageSize are sent unchanged; each reply replaces the previous value in the holder,
     * so an observer that wants a growing list must append the pages itself.
     */
    fun getRecordingList(drId: Int, page: Int, pageSize: Int) {
        val param = HashMap<String, Any>()
        param["drId"] = drId
        param["page"] = page
        param["pageSize"] = pageSize
        HttpHelper.create(ApiService::class.java, AppConfig.BASEURL)
                .getRecordingList(param)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : RxSubscriber<HistoryEntity>(HttpHelper.getContext()) {
                    override fun onSuccess(t: HistoryEntity) {
                        if (t.ret == 0) {
                            historyData.postValue(t)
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
