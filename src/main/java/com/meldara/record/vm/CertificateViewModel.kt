/*
 * Fetches certificate data from the server: OCR of an uploaded image, the stored certificate info,
 * and the result of saving chosen front and back ids. Each request runs on the io scheduler and is
 * observed on the main thread. On ret 0 it posts its data to a LiveData. Any other ret, or a
 * transport failure, posts only a message to _toastEvent and leaves the LiveData unchanged.
 */
package com.meldara.record.vm

import androidx.lifecycle.MutableLiveData
import com.meldara.common.AppConfig
import com.meldara.library_base.viewmodel.BaseViewModel
import com.meldara.network.core.HttpHelper
import com.meldara.network.core.RxSubscriber
import com.meldara.record.api.ApiService
import com.meldara.record.entity.CertOCR
import com.meldara.record.room.entity.CertificateBean
import com.meldara.record.room.entity.CertificateInfo
import com.meldara.record.room.entity.SaveCertificateBean
import com.meldara.record.room.entity.SaveCertificateEntiy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CertificateViewModel : BaseViewModel() {

    internal val ocrBean = MutableLiveData<CertOCR.ResponseBean.DataBean>()  //证件信息
    val certificateBean = MutableLiveData<CertificateBean>()  //单证件获取data
    private val saveCertificateBean = MutableLiveData<SaveCertificateBean>()  //保存后的result结果

    /**
     * Hands out the mutable holder itself, so callers can also post into it.
     */
    fun saveCertificateBean(): MutableLiveData<SaveCertificateBean> = saveCertificateBean

    fun ocrBeanData(): MutableLiveData<CertOCR.ResponseBean.DataBean> = ocrBean

    /**
     * Unlike the camera flow, failures here post nothing to ocrBean, so its observers see only
     * successes.
     */
    fun uploadFile(bodyBean: CertOCR.BodyBean) { //上传图片识别证件
        HttpHelper.create(ApiService::class.java, AppConfig.BASEURL)
                .uploadFile(bodyBean.parameter())
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : RxSubscriber<CertOCR.ResponseBean>(HttpHelper.context) {
                    override fun onSuccess(t: CertOCR.ResponseBean) {
                        if (t.ret == 0) {
                            // Tags the result with the side from the request body, so front and
                            // back results sharing ocrBean can be told apart.
                            t.data?.apply { type = bodyBean.side }
                            ocrBean.postValue(t.data)
                        } else {
                            _toastEvent.postValue(t.errMsg)
                        }
                    }

                    override fun onFailure(msg: String?, code: Int) {
                        _toastEvent.postValue(msg)
                    }
                })
    }

    fun getCertificateInfo() {  //获取单证件信息
        HttpHelper.create(ApiService::class.java, AppConfig.BASEURL)
                .getCertificateInfo()
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : RxSubscriber<CertificateInfo>(HttpHelper.context) {
                    // A ret of 0 with null data is posted as null to certificateBean.
                    override fun onSuccess(t: CertificateInfo) {
                        if (t.ret == 0) {
                            certificateBean.postValue(t.data)
                        } else {
                            _toastEvent.postValue(t.errMsg)
                        }
                    }

                    override fun onFailure(msg: String?, code: Int) {
                        _toastEvent.postValue(msg)
                    }
                })
    }

    /**
     * Zero means not chosen. saveCertificate(12, 0) sends only front_id=12, and with both ids 0 an
     * empty map is still sent.
     */
    fun saveCertificate(frontId:Int,backId:Int){ //保存证件信息，id为0时不提交
        val map=hashMapOf<String,Any>()
        if (frontId != 0) {
            map["front_id"]=frontId
        }
        if (backId != 0) {
            map["back_id"]=backId
        }
        HttpHelper.create(ApiService::class.java, AppConfig.BASEURL)
            .saveCertificateInfo(map)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<SaveCertificateEntiy>(HttpHelper.context) {
                override fun onSuccess(t: SaveCertificateEntiy) {
                    if (t.ret == 0) {
                        saveCertificateBean.postValue(t.data)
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
