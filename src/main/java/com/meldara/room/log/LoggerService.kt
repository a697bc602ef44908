/*
 * Retrofit endpoint that posts a key-value map to the report path and returns the reply as an
 * RxJava Observable of CommonEntity.
 */
package com.meldara.room.log

import com.meldara.room.entity.CommonEntity

import io.reactivex.Observable

import java.util.HashMap

import retrofit2.http.Body
import retrofit2.http.POST

interface LoggerService {
    @POST("/DRecord/report")
    fun logReport(@Body map: HashMap<String, Any?>): Observable<CommonEntity>
}
