/*
 * Defines the unbindLicenseWithMobile request and response. parameter() returns a new map holding
 * only the mobile, and DataBean carries one desc string.
 */
package com.meldara.record.entity

import com.meldara.network.BaseBean

object UnbindLicenseWithMobile {

    const val URL = "DRAgentUser/unbindLicenseWithMobile"

    class BodyBean(val mobile:String
    ) {

        fun parameter(): HashMap<String, Any> {
            val parameters = HashMap<String, Any>()
            parameters.put("mobile",mobile)
            return parameters
        }
    }


    class ResponseBean : BaseBean<ResponseBean.DataBean>() {

        data class DataBean(
                val desc: String
        )

    }
}
