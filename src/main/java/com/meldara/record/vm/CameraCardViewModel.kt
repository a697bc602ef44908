/*
 * Drives an ID-card capture screen. The caller passes a DataBean in the intent, and its card side
 * chooses the side sent with the request. The captured file is Base64-encoded and sent for OCR,
 * and the result lands in upImageResult, where null means any failure. cameraStatus holds a
 * CameraStatus whose fields are View visibility values for the screen's controls. initIntent
 * should run before an upload, since the side is read from cardBean at send time.
 */
package com.meldara.record.vm

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.meldara.common.AppConfig
import com.meldara.common.otherwise
import com.meldara.common.yes
import com.meldara.library_base.viewmodel.BaseViewModel
import com.meldara.network.core.HttpHelper
import com.meldara.network.core.RxSubscriber
import com.meldara.record.R
import com.meldara.record.api.ApiService
import com.meldara.record.entity.CertOCR
import com.meldara.record.util.BitmapUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class CameraCardViewModel : BaseViewModel() {
    //身份证正反面参数实体（初次加载时赋值）
    val cardBean = MutableLiveData<DataBean>()

    //初始化输入数据
    fun initIntent(intent: Intent?) {
        // With no intent, cardBean stays unset, so a later upload sends a null side.
        intent ?: return
        cardBean.value = intent.getParcelableExtra(EXTRA_DATA)
    }

    //相机状态，证件照张数，是否已裁剪，当前在显示对勾
    val cameraStatus = MutableLiveData<CameraStatus>()

    //显示背景图的Drawable
    val cardImg = MutableLiveData<Drawable>()

    //数据处理（BASE64转码 -> 上传数据 -> 解析结果）
    fun uploadFile(file: File) {
        // An empty result from the conversion is treated as an unreadable image and takes the
        // failure branch below.
        val fileToBase64 = BitmapUtil.fileToBase64(file)
        showLoadingUI(true)
        TextUtils.isEmpty(fileToBase64).yes {
            toast("图片处理失败，请重新尝试")
            // On failure the camera drops back to PREVIEW and null is posted, the same signal the
            // network path uses, so observers handle one failure shape.
            clickCancel()
            upImageResult.postValue(null)
        }.otherwise {
            uploadFile(fileToBase64)
        }
    }

    /**
     * Subscribes on the io scheduler and delivers on the main thread. If the service call returns
     * null, the safe calls skip the whole chain and nothing is posted.
     */
    private fun uploadFile(base64: String) {
        CertOCR.BodyBean(
            cardBean.value?.cardTypeEnum?.side,
            base64
        ).apply {
            showLoadingUI(true)
        }.let {
            HttpHelper.create(ApiService::class.java, AppConfig.BASEURL).uploadFile(it.parameter())
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : RxSubscriber<CertOCR.ResponseBean>(HttpHelper.context) {
                    override fun onSuccess(t: CertOCR.ResponseBean) {
                        // Only ret 0 counts as success. The data is stamped with the side that was
                        // sent, e.g. IDENTITY_PEOPLE, so observers know which face was read.
                        if (t.ret == 0) {
                            t.data?.apply { type = cardBean.value?.cardTypeEnum?.side }
                            upImageResult.postValue(t.data)
                        } else {
                            toast(t.errMsg)
                            upImageResult.postValue(null)
                        }
                    }

                    override fun onFailure(msg: String?, code: Int) {
                        toast(msg)
                        upImageResult.postValue(null)
                    }
                })
        }
    }

    //获取OCR解析数据实体
    val upImageResult = MutableLiveData<CertOCR.ResponseBean.DataBean>()

    //取消事件
    fun clickCancel() {
        cameraStatus.postValue(CameraStatus.PREVIEW)
    }

    /**
     * writeToParcel writes the temp path, then the final path, then the card side name.
     * createFromParcel reads them back in that same order, so adding a field needs both changed
     * together.
     */
    data class DataBean(
        //相机预览时的图片路径
        var pictureTempPath: String = "",
        //裁剪后的图片路径
        var picturePath: String = "",
        //证件的正反面 图片(正/反面)
        val cardTypeEnum: CardTypeEnum
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<DataBean> =
                object : Parcelable.Creator<DataBean> {
                    override fun createFromParcel(parcel: Parcel): DataBean =
                        DataBean(parcel.readString()!!, parcel.readString()!!, CardTypeEnum.CREATOR.createFromParcel(parcel))
                    override fun newArray(size: Int): Array<DataBean?> = arrayOfNulls<DataBean>(size)
                }
        }
        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(pictureTempPath)
            parcel.writeString(picturePath)
            cardTypeEnum.writeToParcel(parcel, flags)
        }
    }

    //证件类型（正/反面）及对应的背景图
    enum class CardTypeEnum(
        val side: CertOCR.SideTypeEnum,
        val src: Int
    ) : Parcelable {
        IDENTITY_FRONTAGE(CertOCR.SideTypeEnum.IDENTITY_FRONTAGE, R.mipmap.ic_idcard_frontage),
        IDENTITY_PEOPLE(CertOCR.SideTypeEnum.IDENTITY_PEOPLE, R.mipmap.ic_idcard_people);

        override fun describeContents(): Int = 0
        /**
         * Stored by constant name, so renaming a constant makes valueOf throw
         * IllegalArgumentException on a parcel written with the old name.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<CardTypeEnum> =
                object : Parcelable.Creator<CardTypeEnum> {
                    override fun createFromParcel(parcel: Parcel): CardTypeEnum =
                        valueOf(parcel.readString()!!)
                    override fun newArray(size: Int): Array<CardTypeEnum?> = arrayOfNulls<CardTypeEnum>(size)
                }

            //按正反面查找，找不到时默认正面
            fun find(side: CertOCR.SideTypeEnum): CardTypeEnum =
                values().firstOrNull { it.side == side } ?: IDENTITY_FRONTAGE
        }
    }

    /**
     * Each constant sets the visibility of eight controls in one step. In TAKE_CUT, for example,
     * preview is INVISIBLE and keeps its layout space, picture and commit are GONE, and right,
     * cancel and take show.
     */
    enum class CameraStatus(
        val title: String,
        val preview: Int,
        val picture: Int,
        val commit: Int,
        val right: Int,
        val cancel: Int,
        val take: Int,
        val signet: Int
    ) {
        DEFAULT("默认状态，未启动", View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE),
        PREVIEW("启动状态，预览照片", View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE),
        TAKE_CUT("已拍照，已裁剪", View.INVISIBLE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE),
        CHECK("正在检查", View.INVISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE)
    }

    companion object {
        const val EXTRA_RESULT_DATA = "data"
        const val EXTRA_DATA = "data"
    }

    /**
     * Initializers and init blocks run in textual order, so this must stay below the cameraStatus
     * declaration or it would touch an uninitialized field.
     */
    init {
        cameraStatus.value = CameraStatus.DEFAULT
    }
}
