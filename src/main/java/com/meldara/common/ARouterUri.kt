/*
 * Builds route path strings from a shared base prefix, so both login routes begin with
 * "/sl_login/".
 */
package com.meldara.common

object ARouterUri {

    //不可调用
    private object IBaseModule {
        private const val SL_BASE = "/sl_"

        const val LOGIN_MODULE = "${SL_BASE}login/"
    }

    object ILoginModule {
        /**
         * 首页
         */
        const val ROUTE_LOGIN_MAIN = "${IBaseModule.LOGIN_MODULE}main"

        /**
         * 盘点
         */
        const val ROUTE_LOGIN_INVENTORY = "${IBaseModule.LOGIN_MODULE}inventory"
    }

}
