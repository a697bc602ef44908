/*
 * Builds the encrypted request for the union verify check endpoint and declares its response type.
 * BodyBean turns itself into JSON with Gson, encrypts that text with AES using its own iv, and
 * parameter() returns a map holding the iv and the ciphertext under "r". HoleCheck and its trace
 * beans are nested inside the body, so they are encrypted along with it. ResponseBean parses the
 * reply through BaseBean with an empty DataBean.
 */
package com.meldara.record.entity

import com.meldara.common.aes.AES
import com.meldara.common.utils.log.LogUtil
import com.meldara.network.BaseBean
import com.meldara.record.dict.LoginClientType
import com.google.gson.Gson

/**
 * 联合验证
 * /DRAgentUser/unionVerifyCheck
 */
object UnionVerifyCheck {

    const val URL = "DRAgentUser/unionVerifyCheck"

    /**
     * 定义一个类型参数的解析类
     */
    class ResponseBean : BaseBean<ResponseBean.DataBean>(){

        class DataBean {

        }
    }

    /**
     * Gson serializes every field, private ones included, with the property names as JSON keys, so
     * renaming a property changes the encrypted payload; clienttype defaults to the phone client
     * type.
     */
    data class BodyBean(
        private val iv: String,
        val token: String,
        private val checktype: String,
        private val holeCheck: HoleCheck,
        private val clienttype : String = LoginClientType.PHONE.type,
        private val ua: String
    ){
        /**
         * The iv is sent in plain form under "iv" and also sits inside the encrypted JSON under
         * "r".
         */
        fun parameter() = HashMap<String,Any>().apply {
            put("iv",this@BodyBean.iv)
            put("r",generateRStr())
        }

        /**
         * 将请求体序列化为 JSON 并加密
         */
        private fun generateRStr(): String {
            val aesEncrypt = aesEncrypt(Gson().toJson(this))
            LogUtil.d("Dragon", "aesEncrypt = $aesEncrypt")
            return aesEncrypt
        }

        private fun aesEncrypt(data: String): String {
            return try {
                // On any exception the error is logged and an empty string is returned, so
                // parameter() still builds the map instead of throwing.
                AES.encryptWithKeyBase64(data, iv, "AES_KEY_16_BYTES")
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.d("Dragon", "msg = ${e.message}")
                ""
            }
        }

        data class HoleCheck(
            /**
             * strace : [{"x":"20","y":"20","alpha":"1.2","beta":"1.21","gamma":"1.52","press":"1.1"},{"x":"ads","y":"adf","alpha":"1.21","beta":"1.22","gamma":"1.23","press":"1.24"},{"x":"adfs","y":"23","alpha":"a1.2","beta":"a1.2","gamma":"a1.2","press":"a1.6"}]
             * moveType : 1
             * screenWidth : 1000
             * screenHeight : 1500
             */
            val strace: List<HoleCheckStraceBean>,
            val moveType: Int,
            val screenWidth: String,
            val screenHeight: String,
            ) {

            data class HoleCheckStraceBean(
                /**
                 * x : 20
                 * y : 20
                 * alpha : 1.2
                 * beta : 1.21
                 * gamma : 1.52
                 * press : 1.1
                 */
                val x: String,
                val y: String,
                val alpha: String,
                val beta: String,
                val gamma: String,
                val press: String,
            ) {

            }

            /**
             * The type value is what goes into moveType: 1 for BITMAP and 2 for SEEKBAR.
             */
            enum class MoveTypeEnum(
                val title: String,
                val type: Int
            ) {
                BITMAP("1图片滑块", 1),
                SEEKBAR("2底部滑块", 2)
                ;
            }
        }
    }
}
