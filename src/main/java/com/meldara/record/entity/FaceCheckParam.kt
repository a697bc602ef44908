/*
 * Builds the request map and response shape for a face-check parameter call at the URL path.
 * BodyBean copies certificate, mobile and scene from a Builder, and parameter() turns them into a
 * fresh string-keyed map. ResponseBean wraps DataBean, which nests the returned face-check fields
 * in FaceCheckParamX.
 */
package com.meldara.record.entity

import com.meldara.common.dect.LoginScentTypeEnum
import com.meldara.network.BaseBean

object FaceCheckParam {

    const val URL = "DRAgentUser/getFaceCheckParam"

    /**
     * The private constructor means callers go through Builder.build, which defaults certificate
     * and mobile to empty strings but requires a scene.
     */
    class BodyBean private constructor(builder: Builder) {

        val certificate: String
        val mobile: String
        val scene: LoginScentTypeEnum

        init {
            certificate = builder.certificate
            this.mobile = builder.mobile
            scene = builder.scene
        }

        data class Builder(
            val certificate: String,
            val mobile: String,
            val scene: LoginScentTypeEnum
        ) {
            companion object {
                fun build(
                    certificate: String = "",
                    mobile: String = "",
                    scene: LoginScentTypeEnum
                ): BodyBean {
                    return BodyBean(Builder(certificate, mobile, scene))
                }
            }
        }

        /**
         * Each call returns a new map, so callers may add or change entries without touching the
         * bean.
         */
        fun parameter(): HashMap<String, Any> {
            val parameters = HashMap<String, Any>()
            parameters.put("certificate", certificate)
            parameters.put("mobile", mobile)
            // Only scene.type is sent, not the enum object.
            parameters.put("scene", scene.type)
            return parameters
        }
    }


    class ResponseBean : BaseBean<ResponseBean.DataBean>() {

        data class DataBean(
                val faceCheckParam: FaceCheckParamX,
                val needFaceCheck: Int,
                val desc: String,
                val registerLink: String
        )

        data class FaceCheckParamX(
                val bizSeqNo: String,
                val nonceStr: String,
                val requestId: String,
                val orderNo: String,
                val faceCheckId: String,
                val sign: String,
                val userId: String,
                val bizToken: String,
                val faceId: String,
                val url: String
        )

    }
}
