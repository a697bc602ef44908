/*
 * Defines the unbindLicense request, whose parameter() always returns an empty map, and a response
 * carrying only desc.
 */
package com.meldara.record.entity

import com.meldara.network.BaseBean

object UnbindLicense {

    const val URL = "DRAgentUser/unbindLicense"

    class BodyBean(
    ) {

        fun parameter(): HashMap<String, Any> {
            val parameters = HashMap<String, Any>()
            return parameters
        }
    }


    class ResponseBean : BaseBean<ResponseBean.DataBean>() {

        data class DataBean(
                val desc: String
        )

    }
}
