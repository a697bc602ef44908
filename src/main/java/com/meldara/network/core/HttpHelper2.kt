/*
 * Builds one shared OkHttp builder and Retrofit instance kept in companion state and configured
 * through Builder. Call init(context, baseUrl) first, since the cache reads context and Retrofit
 * reads baseUrl. Setters only store values; build() applies them to the shared OkHttp builder, and
 * createRetrofit() snapshots that builder, so it must run after build() for them to take effect.
 */
package com.meldara.network.core

import android.content.Context
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.util.concurrent.TimeUnit

class HttpHelper2 {
  companion object {

    var retrofit: Retrofit? = null
    var okHttpBuilder: OkHttpClient.Builder? = null
    var httpHelper: HttpHelper2? = null
    lateinit var context: Context
    private var writeTimeout: Long? = null
    private var connectTimeout: Long? = null
    private var readTimeout: Long? = null
    private var interceptor: Interceptor? = null
    lateinit var baseUrl: String //根路由地址

    /**
     * Double-checked lazy singleton: the second read inside the lock stops two threads from both
     * creating an instance.
     */
    fun getInstance(): HttpHelper2 = httpHelper ?: synchronized(HttpHelper2::class.java) {
      httpHelper ?: HttpHelper2().also { httpHelper = it }
    }

    fun init(context: Context, baseUrl: String) {
      Companion.context = context
      Companion.baseUrl = baseUrl
    }

    fun init() {
      // Both Builder objects share the companion fields, so the second one's createRetrofit sees
      // the client the first one configured.
      Builder()
          .initOkHttp()
          .build()
      Builder()
          .createRetrofit()
    }

    fun <T> create(cls: Class<T>?, baseUrl: String): T {
      Companion.baseUrl = baseUrl
      // The first createRetrofit runs before build applies timeouts and the interceptor, so the
      // later call rebuilds retrofit with a client that includes them.
      Builder()
          .initOkHttp()
          .createRetrofit()
          .build()
      Builder()
          .createRetrofit()
      // Throws IllegalStateException on a null class or Retrofit.
      checkNotNull(cls)
      checkNotNull(retrofit)
      return retrofit!!.create(cls)
    }
  }

  class Builder {

    fun initOkHttp(): Builder {
      // Created once per process; later calls reuse it, so the cache and default timeouts come
      // from the first call.
      okHttpBuilder ?: synchronized(HttpHelper2::class.java) {
        if (okHttpBuilder == null) {
          okHttpBuilder = createOkHttpClient()
        }
      }
      return this
    }

    fun setConnectTimeout(timeout: Long): Builder {
      connectTimeout = timeout
      return this
    }

    fun setWriteTimeout(timeout: Long): Builder {
      writeTimeout = timeout
      return this
    }

    fun setReadTimeout(timeout: Long): Builder {
      readTimeout = timeout
      return this
    }

    fun addInterceptor(mInterceptor: Interceptor): Builder {
      interceptor = mInterceptor
      return this
    }

    fun createRetrofit(): Builder {
      retrofit = createRetrofit(baseUrl)
          .client(okHttpBuilder?.build())
          .build()
      return this
    }

    /**
     * Timeouts are read as seconds. Unset ones keep the 30000 defaults. The stored interceptor
     * is appended to the shared builder once, after the header and log interceptors.
     */
    fun build() {
      okHttpBuilder?.also {
        connectTimeout?.let { time -> it.connectTimeout(time, TimeUnit.SECONDS) }
        writeTimeout?.let { time -> it.writeTimeout(time, TimeUnit.SECONDS) }
        readTimeout?.let { time -> it.readTimeout(time, TimeUnit.SECONDS) }
        interceptor?.let { mInterceptor -> if (mInterceptor !in it.interceptors()) it.addInterceptor(mInterceptor) }
      }?.build()
    }

    /**
     * Used with TimeUnit.MILLISECONDS, so 30000 means 30 s.
     */
    private var duration = 30000L

    private fun createOkHttpClient(): OkHttpClient.Builder {
      return OkHttpClient.Builder()
          .cache(cache)
          .connectTimeout(duration, TimeUnit.MILLISECONDS)
          .writeTimeout(duration, TimeUnit.MILLISECONDS)
          .readTimeout(duration, TimeUnit.MILLISECONDS)
          .callTimeout(duration, TimeUnit.MILLISECONDS)
          .addInterceptor(RInterceptor.addHeaderIntercept())
          .addInterceptor(LogInterceptor())
    }

    /**
     * A getter, so each read makes a new Cache; 10 * 1024 * 1024 gives 10485760 bytes.
     */
    private val cache: Cache get() = Cache(File(context.cacheDir, "HttpCache"), 10 * 1024 * 1024.toLong())

    /**
     * Gson converts bodies and the RxJava2 adapter lets service methods return Rx types.
     */
    private fun createRetrofit(baseUrl: String): Retrofit.Builder {
      return Retrofit.Builder()
          .baseUrl(baseUrl)
          .addConverterFactory(GsonConverterFactory.create())
          .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
    }
  }
}
