package com.meldara.network.core

import com.meldara.common.Const
import com.meldara.common.utils.SharePreferencesHelper
import okhttp3.Interceptor

object RInterceptor {
    /**
     * Adds the stored token ("<token_type> <access_token>") and the user agent to each request.
     */
    @JvmStatic
    fun addHeaderIntercept(): Interceptor = Interceptor { chain ->
        val builder = chain.request().newBuilder()
            .header("User-Agent", GlobalConst.getUserAgent(NetConfig.context))
        val token = SharePreferencesHelper.getInstance(NetConfig.context).getString(Const.TOKEN_KEY)
        if (token.isNotEmpty()) builder.header("Authorization", token)
        chain.proceed(builder.build())
    }
}
