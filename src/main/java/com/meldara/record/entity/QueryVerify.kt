/*
 * Builds the queryVerify request map and describes its token response. BodyBean fills from and
 * needpigsaw with defaults when they are omitted. parameter() always adds a fixed scene of bdzs
 * that callers cannot override.
 */
package com.meldara.record.entity

import com.meldara.network.BaseBean

object QueryVerify {

    const val URL = "DRAgentUser/queryVerify"

    class BodyBean(
        val mobile: String,
        private val pigsawtoken: String,
        private val from: String = "drlogin",
        private val needpigsaw: String = "1"
    ) {

        fun parameter(): HashMap<String, Any> {
            val parameters = HashMap<String, Any>()
            parameters.put("mobile", mobile)
            parameters.put("pigsawtoken", pigsawtoken)
            parameters.put("from", from)
            parameters.put("needpigsaw", needpigsaw)
            parameters.put("scene","bdzs")
            return parameters
        }
    }

    class ResponseBean : BaseBean<ResponseBean.DataBean>() {
        /**
         * DataBean carries the returned access and refresh tokens, in_expire and token type.
         */
        class DataBean(
            val access_token: String,
            val refresh_token: String,
            val in_expire: Int,
            val token_type: String
        )
    }
}
