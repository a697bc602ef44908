/*
 * Builds an OSS client for the endpoint and bucket set in AppConfig and wraps it in an OssService.
 * The client signs each request locally from the AppConfig key pair. Timeouts, concurrency and
 * retry limits are set on the ClientConfiguration before it is passed to the OSSClient
 * constructor.
 */
package com.meldara.common.oss.service

import android.content.Context
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider
import com.alibaba.sdk.android.oss.common.utils.OSSUtils
import com.meldara.common.AppConfig

class OssUtil {

    /**
     * Every call creates a new OSSClient and credential provider.
     */
    fun getOss(context: Context): OssService {
        // 配置 OSS
        val credentialProvider =
            object : OSSCustomSignerCredentialProvider() {
                // The SDK passes in the content to be signed, and the returned signature is
                // computed with the access and secret keys.
                override fun signContent(content: String?): String {
                    return OSSUtils.sign(AppConfig.OSS_AK, AppConfig.OSS_SK, content)
                }
            }
        val conf = ClientConfiguration()
        conf.setConnectionTimeout(15 * 1000) // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000) // socket超时，15秒
        conf.setMaxConcurrentRequest(5) // 最大并发请求数
        conf.setMaxErrorRetry(3) // 失败后最大重试次数
        val oss: OSS =
            OSSClient(context, AppConfig.OSS_ENDPOINT, credentialProvider, conf)
        return OssService(oss, AppConfig.OSS_BUCKET, null)
    }
}
