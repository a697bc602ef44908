/*
 * Response code values that are compared with BaseRespInfo.errCode. Zero means success, and the
 * other values are specific error codes.
 */
package com.meldara.common

object HttpCommon {

    /**
     * http请求成功
     */
    const val HTTP_SUCCESS = 0

    /*
     *  需要 短信验证询问
     */
    const val ERROR_CODE_LOGIN_NEED_PHONE:Int=11002
    const val ERROR_CODE_100609:Int=100609

    /**
     * The five face-check codes are not in numeric order by suffix: 100610, 100612, 100614,
     * 100611, 100613.
     */
    const val ERROR_CODE_FACECHECKPARAM_0 : Int = 100610
    const val ERROR_CODE_FACECHECKPARAM_1 : Int = 100612
    const val ERROR_CODE_FACECHECKPARAM_2 : Int = 100614
    const val ERROR_CODE_FACECHECKPARAM_3 : Int = 100611
    const val ERROR_CODE_FACECHECKPARAM_4 : Int = 100613


    const val ERROR_CODE_LOGIN_NEED_IMG=10065

}
