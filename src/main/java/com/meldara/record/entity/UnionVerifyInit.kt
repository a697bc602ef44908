/*
 * Builds the request for the union verify init call and decodes its reply. BodyBean gathers the
 * client id, user agent, client type and picture size into a parameter map. ResponseBean carries
 * an encrypted payload d and its iv. DataBean decrypts that payload to JSON and parses it with
 * Gson into UnionVerifyBean, which holds the check type, a token and the hole-check geometry.
 */
package com.meldara.record.entity

import android.text.TextUtils
import com.meldara.common.aes.AES
import com.meldara.common.otherwise
import com.meldara.common.utils.log.LogUtil
import com.meldara.common.yes
import com.meldara.network.BaseBean
import com.meldara.record.dict.LoginClientType
import com.google.gson.Gson

object UnionVerifyInit{

    /**
     * Request path for this call, given relative to the network base.
     */
    const val URL = "DRAgentUser/unionVerifyInit"
    /**
     * Picture size is sent as strings and defaults to 680 by 390.
     */
    const val DEFAULT_WIDTH = "680"
    const val DEFAULT_HEIGHT = "390"

    class BodyBean(private val clientid: String,
                   private val picWidth: String = DEFAULT_WIDTH,
                   private val picHeight: String = DEFAULT_HEIGHT,
                   private val iscps: String = "1",
                   private val clienttype: String = LoginClientType.PHONE.type,
                   private val ua: String) {

        /**
         * Builds a new map on each call with the same six keys, which are the parameter names sent
         * on the wire.
         */
        fun parameter(): HashMap<String, Any> {
            return HashMap<String, Any>().apply {
                put("clientid", clientid)
                put("ua", ua)
                put("iscps", iscps)
                put("picWidth", picWidth)
                put("picHeight", picHeight)
                put("clienttype", clienttype)
            }
        }

    }

    class ResponseBean:BaseBean<ResponseBean.DataBean>(){
        // d: encrypted payload, iv: initialization vector
        class DataBean(val d: String?, val iv: String?){

            /**
             * Returns null when decryption gives an empty string, and also when Gson throws, so
             * callers must handle null.
             */
            fun decryptBean(): UnionVerifyBean? {

                val str = aesDecrypt()

                return try {
                    (!TextUtils.isEmpty(str)).yes {
                        Gson().fromJson(str, UnionVerifyBean::class.java)
                    }.otherwise {
                        null
                    }
                } catch (e: Exception) {
                    // Parse errors are logged and become null instead of propagating.
                    e.printStackTrace()
                    LogUtil.d("Dragon","数据解析异常："+e.message)
                    null
                }
            }

            /**
             * Decrypts d with iv under a fixed key; any exception is logged and mapped to an empty
             * string.
             */
            private fun aesDecrypt(): String {
                return try {
                    AES.decryptWithKeyBase64(d, iv, "AES_KEY_16_BYTES").also {
                        // Only the length of the decrypted text is logged.
                        LogUtil.d("Dragon", "decryptWithKeyBase64 length = ${it?.length}")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtil.d("Dragon", "msg = ${e.message}")
                    ""
                }
            }

            override fun toString(): String {
                return super.toString()
            }

            data class UnionVerifyBean(
                val checktype: String?,
                val token: String?,
                val holeCheck: HoleCheck?,
            ) {

                data class HoleCheck(
                    val initx: Int?,
                    val inity: Int?,
                    val xxx: Int?,
                    val width: Int?,
                    val height: Int?,
                    val front: String,
                    val back: String,
                    val length: Int?,
                )

            }
        }
    }

}
