/*
 * Wraps five server calls for one screen: creating a room from three ids, posting a room id with a
 * list of member ids, entering a room with a location, fetching a room's task and checking for an
 * app update. Each method builds a parameter map, calls ApiService on the IO scheduler, handles
 * the reply on the main thread and posts the outcome to LiveData, so callers observe the exposed
 * holders instead of reading return values. A reply with ret 0 feeds a data holder, while other
 * replies and network failures mostly become toast text. The calls share no state with each other.
 */
package com.meldara.record.vm

import androidx.lifecycle.MutableLiveData

import com.meldara.common.AppConfig
import com.meldara.common.utils.log.LogUtil
import com.meldara.library_base.viewmodel.BaseViewModel
import com.meldara.network.core.HttpHelper
import com.meldara.network.core.RxSubscriber
import com.meldara.record.api.ApiService
import com.meldara.record.room.entity.AppVersionBean
import com.meldara.record.room.entity.AppVersionEntity
import com.meldara.record.room.entity.CreateRoomInfo
import com.meldara.record.room.entity.CreateStreamBean
import com.meldara.record.room.entity.Location
import com.meldara.record.room.entity.StreamBean
import com.meldara.record.room.entity.TouchRecordEntity
import com.meldara.room.task.Task
import com.meldara.room.task.TaskEntity
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class EnvironmentMonitorViewModel : BaseViewModel() {
    /**
     * Each holder is created on first access by the lazy delegate; the public getters below hand
     * out these same instances, typed as MutableLiveData, so observers can also write to them.
     */
    private val createRoomInfoMutableLiveData by lazy { MutableLiveData<CreateRoomInfo>() }
    private val streanBeanMutableLiveData by lazy { MutableLiveData<StreamBean>() }
    private val task by lazy { MutableLiveData<Task>() }
    private val appVersionData by lazy { MutableLiveData<AppVersionBean>() }
    /**
     * Receives the whole create-room reply, not just its data, and only when ret is 0.
     */
    val createRoomInfo: MutableLiveData<CreateRoomInfo>
        get() = createRoomInfoMutableLiveData

    /**
     * Fed with the data part of an enterRoom reply.
     */
    val streamInfo: MutableLiveData<StreamBean>
        get() = streanBeanMutableLiveData

    /**
     * Fed with data.taskInfo from a getTask reply.
     */
    val taskData: MutableLiveData<Task>
        get() = task

    fun appVersionData(): MutableLiveData<AppVersionBean> {
        return appVersionData
    }


    /**
     * All three ids go into the request map unchanged; the outcome reaches callers only through
     * createRoomInfo or the toast event, never as a return value.
     */
    fun getCreateRoomData(drId: Int, remoteType: Int, taskType: Int) {
        val param = HashMap<String, Any>()
        param["drId"] = drId
        param["remoteType"] = remoteType
        param["taskType"] = taskType
        // The ?. chain means a null observable from the service ends the call with no request and
        // no callback.
        HttpHelper.create(ApiService::class.java, AppConfig.BASEURL)
                .createRoom(param)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : RxSubscriber<CreateRoomInfo>(HttpHelper.getContext()) {
                    override fun onSuccess(t: CreateRoomInfo) {
                        LogUtil.d("onSuccess t " + Gson().toJson(t))
                        // ret is matched in order: 0 publishes the reply, the codes 360801 and
                        // 1540449 post their own number as text, two further codes post the code
                        // joined to errmsg, and any other value posts errMsg. For example ret
                        // 2146657 with errmsg "busy" posts "2146657busy", because the leading
                        // string turns the + into concatenation.
                        if (t.ret == 0) {
                            createRoomInfoMutableLiveData.postValue(t)
                        } else if (t.ret == 360801) {
                            _toastEvent.postValue("360801")
                        } else if (t.ret == 2146657 || t.ret == 2130273) {
                            _toastEvent.postValue("" + t.ret + t.errmsg)
                        } else if (t.ret == 1540449) {
                            _toastEvent.postValue("1540449")
                        } else {
                            _toastEvent.postValue(t.errMsg)
                        }

                    }

                    // The failure message may be null and is posted unchanged.
                    override fun onFailure(msg: String?, code: Int) {
                        _toastEvent.postValue(msg)
                    }
                })
    }

    fun touchRecordUrl(roomId: Int, manIds: ArrayList<String>) {
        val param = HashMap<String, Any>()
        param["roomId"] = roomId
        param["manIds"] = manIds
        // The loading indicator is raised before the request and lowered in both callbacks, after
        // the toast is posted, so it clears whichever way the call ends.
        showLoadingUI(true)
        HttpHelper.create(ApiService::class.java, AppConfig.BASEURL)
                .touchRecordUrl(param)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : RxSubscriber<TouchRecordEntity>(HttpHelper.getContext()) {
                    override fun onSuccess(t: TouchRecordEntity) {
                        if (t.ret == 0) {
                            // A ret of 0 only produces a fixed success toast; nothing from the
                            // reply is kept.
                            _toastEvent.postValue("发送成功")
                        } else {
                            _toastEvent.postValue(t.errMsg)
                        }
                        showLoadingUI(false)
                    }

                    override fun onFailure(msg: String?, code: Int) {
                        _toastEvent.postValue(msg)
                        showLoadingUI(false)
                    }

                })
    }

    fun enterRoom(
            roomId: Int,
            ownerManId: String,
            participantManId: ArrayList<String>,
            latitude: Double,
            longitude: Double
    ) {

        val param = HashMap<String, Any>()
        param["roomId"] = roomId
        param["ownerManId"] = ownerManId
        param["participantManId"] = participantManId
        // The coordinates are wrapped in a Location object, so the map holds one nested value
        // rather than two numbers; termType is always sent as 1.
        param["location"] = Location(latitude, longitude)
        param["termType"] = 1
        HttpHelper.create(ApiService::class.java, AppConfig.BASEURL)
                .enterRoom(param)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : RxSubscriber<CreateStreamBean>(HttpHelper.getContext()) {
                    override fun onSuccess(t: CreateStreamBean) {
                        LogUtil.d("onSuccess t " + Gson().toJson(t))
                        if (t.ret == 0) {
                            // Only the data part reaches streamInfo; the wrapper carrying ret is
                            // dropped.
                            streanBeanMutableLiveData.postValue(t.data)
                        } else {
                            _toastEvent.postValue(t.errmsg)
                        }
                    }

                    override fun onFailure(msg: String?, code: Int) {
                        _toastEvent.postValue(msg)
                    }

                })
    }

    fun getTask(roomId: Int) {
        val param = HashMap<String, Any>()
        param["roomId"] = roomId
        HttpHelper.create(ApiService::class.java, AppConfig.BASEURL)
                .getTask(param)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : RxSubscriber<TaskEntity>(HttpHelper.getContext()) {
                    override fun onSuccess(t: TaskEntity) {
                        LogUtil.d("onSuccess t.ret  " + t.ret)
                        if (t.ret == 0) {
                            LogUtil.d("getTask " + Gson().toJson(t.data.taskInfo))
                            // Posts the nested taskInfo rather than the whole reply.
                            task.postValue(t.data.taskInfo)
                        } else {
                            _toastEvent.postValue(t.errmsg)
                        }
                    }

                    override fun onFailure(msg: String?, code: Int) {
                        _toastEvent.postValue(msg)
                    }

                })
    }


    //检查版本更新
    fun checkAppVersion() {
        // Unlike the other calls here, only a ret of 0 with a non-null versionInfo posts anything,
        // to appVersionData; every other reply and every failure leaves both the holder and the
        // toast event untouched.
        HttpHelper.create(ApiService::class.java, AppConfig.BASEURL)
                .checkAppVersion()
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : RxSubscriber<AppVersionEntity>(HttpHelper.getContext()) {
                    override fun onSuccess(t: AppVersionEntity) {
                        if (t.ret == 0 && t.data.versionInfo != null) {
                            appVersionData.postValue(t.data)
                        }
                    }

                    override fun onFailure(msg: String?, code: Int) {

                    }

                })
    }


}
