/*
 * Describes the login call: its path, the token payload it returns, and a request body whose
 * private constructor is reached only through three companion factories. Each factory picks a
 * scene and fills just the fields that scene uses, passing empty strings for the rest. parameter()
 * then flattens every field into one map, so all five keys are always sent whatever the scene.
 */
package com.meldara.record.entity

import androidx.annotation.Keep
import com.meldara.common.dect.LoginScentTypeEnum
import com.meldara.network.BaseBean

object ApiLogin {
    const val URL = "DRAgentUser/login"

    /**
     * The payload is a nullable DataBean through BaseBean, so callers must handle a response
     * without data.
     */
    class ResponseBean : BaseBean<ResponseBean.DataBean?>() {
        data class DataBean(
            val access_token: String,
            val userInfo: UserInfo,
            val in_expire: Int,
            val token_type: String,
            val refresh_token: String
        )

        @Keep
        data class UserInfo(val uid: String)
    }

    class BodyBean private constructor(builder: Builder) {

        private val scene//认证场景
                : LoginScentTypeEnum
        val mobile // 手机号
                : String?
        val vercode // 验证码 手机号认证时传
                : String?
        val certificate // 证件号
                : String?
        private val faceCheckId // 人脸识别id
                : String?

        fun parameter(): HashMap<String, Any> {
            // Every field comes from a Builder holding non-null strings, so toString() passes each
            // value through unchanged; fields a scene does not use go out as empty strings.
            val map = HashMap<String, Any>()
            map["certificate"] = certificate.toString()
            // The scene is sent as the enum's type value rather than its name.
            map["scene"] = scene.type
            map["faceCheckId"] = faceCheckId.toString()
            map["mobile"] = mobile.toString()
            map["vercode"] = vercode.toString()
            return map
        }


        /**
         * The factories below pass these five values by position, so reordering these parameters
         * would silently swap them.
         */
        data class Builder(
            val scene: LoginScentTypeEnum,
            val mobile: String,//手机号
            val vercode: String,//验证码
            val certificate: String, //证件号
            val faceCheckId: String//face
        ) {
            companion object {
                fun buildFace(certificate: String, faceCheckId: String): BodyBean {//人脸认证
                    return BodyBean(
                        Builder(
                            LoginScentTypeEnum.FACE,
                            "",
                            "",
                            certificate,
                            faceCheckId
                        )
                    )
                }

                fun buildPhone(mobile: String, vercode: String): BodyBean {//手机认证
                    return BodyBean(
                        Builder(
                            LoginScentTypeEnum.PHONE,
                            mobile,
                            vercode,
                            "",
                            ""
                        )
                    )
                }

                fun buildPhoneAndId(certificate: String, faceCheckId: String, mobile: String): BodyBean {//手机+身份证号
                    return BodyBean(
                        Builder(
                            LoginScentTypeEnum.PHONE_AND_ID,
                            mobile,
                            "",
                            certificate,
                            faceCheckId
                        )
                    )
                }
            }
        }

        init {
            scene = builder.scene
            mobile = builder.mobile
            vercode = builder.vercode
            certificate = builder.certificate
            faceCheckId = builder.faceCheckId
        }
    }
}
