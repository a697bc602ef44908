/*
 * Models the certificate OCR call. BodyBean turns a card side and a base64 image into request
 * fields. The response carries the uploaded image URL, an OCR id and the parsed expiry, issuer and
 * issue-date fields, and these response types are Parcelable.
 */
package com.meldara.record.entity

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

import com.meldara.network.BaseBean

object CertOCR {

    const val URL = "DRAgentUser/certOCR"

    class ResponseBean : BaseBean<ResponseBean.DataBean?>() {
        @Parcelize
        data class DataBean(val cert_url: String, val ocr_id: Int, val ocr_info: OcrInfo) :
            Parcelable {
            var type: SideTypeEnum? = null
        }


        @Parcelize
        @Keep
        data class OcrInfo(val expiryDate: String, val issue: String, val issueDate: String) :
            Parcelable
    }

    class BodyBean(
        val side: SideTypeEnum?,//身份证正反面 0 人像面 1 国徽面
        private val base64: String?//证件图片base64编码
    ) {
        fun parameter(): HashMap<String, Any> {
            val map = HashMap<String, Any>()
            map["side"] = side?.type ?: ""
            // The raw base64 is wrapped as a JPEG data URI.
            map["cert_base64"] = "data:image/jpeg;base64,$base64"
            return map
        }
    }

    @Parcelize
    enum class SideTypeEnum(val title: String, val type: String) : Parcelable {
        IDENTITY_FRONTAGE("身份证-国徽", "1"),
        IDENTITY_PEOPLE("身份证-人相", "0"),
    }
}
