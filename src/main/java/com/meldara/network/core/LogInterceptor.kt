/*
 * Logs each request and its response body with the round-trip time in milliseconds, then hands
 * back a copy of the response whose body is rebuilt from the text it read.
 */
package com.meldara.network.core

import android.util.Log
import com.meldara.common.unicodeToUTF_8
import com.meldara.common.utils.log.LogUtil
import com.google.gson.Gson
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.IOException

/**
 * 描述：Log Interceptor
 * 日志拦截器
 */
class LogInterceptor : Interceptor {
  var TAG = "http"

  @Throws(IOException::class)
  override fun intercept(chain: Interceptor.Chain): Response {
    val request: Request = chain.request()
    val startTime = System.currentTimeMillis()
    val response: Response = chain.proceed(chain.request())
    val endTime = System.currentTimeMillis()
    val duration = endTime - startTime
    // The body can be read only once, so it is read fully here and recreated at the end; a
    // response with no body throws NullPointerException.
    val responseBody: ResponseBody = response.body!!
    val contentType: MediaType? = responseBody.contentType()
    val content: String = responseBody.string()
    LogUtil.d(TAG, "\n")
    LogUtil.d(TAG, "----------Start----------------")
    LogUtil.d(TAG, "| " + Gson().toJson(request.toString()).unicodeToUTF_8())
    val method: String = request.method
    if ("POST" == method) {
      val sb = StringBuilder()
      if (request.body is FormBody) {
        val body = request.body!! as FormBody
        // Form fields are joined as name=value pairs with the trailing comma removed, e.g.
        // a=1,b=2; other POST bodies are not logged.
        for (i in 0 until body.size) {
          sb.append(body.encodedName(i) + "=" + body.encodedValue(i) + ",")
        }
        if (sb.isNotEmpty()) {
          sb.delete(sb.length - 1, sb.length)
        }
        Log.d(TAG, "| RequestParams:{$sb}")
      }
    }
    LogUtil.d(TAG, "| Response:" + content.unicodeToUTF_8())
    LogUtil.d(TAG, "----------End:${duration}毫秒----------")
    return response.newBuilder()
        .body(ResponseBody.create(contentType, content))
        .build()
  }
}
