/*
 * Declares the Retrofit endpoints of the recording workflow, each a POST whose body is a
 * string-to-value map turned into the request body by the converter on the Retrofit instance. Each
 * method returns an RxJava Observable, so no request is sent until someone subscribes, and the
 * response or any network error arrives through that subscription.
 */
package com.meldara.room.api

import com.meldara.room.entity.CheckIdentity
import com.meldara.room.entity.CommonData
import com.meldara.room.entity.CommonEntity
import com.meldara.room.entity.FaceInfo
import com.meldara.room.entity.SignFileEntity
import com.meldara.room.entity.TermBriefInfo
import com.meldara.room.entity.UploadEntity
import com.meldara.room.entity.UploadResultEntity
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface RoomService {

    /**
     * A leading slash makes every path absolute, so it replaces any path in the base URL and keeps
     * only its host.
     */
    @POST("/DRecord/recHandWriteWord")
    fun recHandWriteWord(@Body map: HashMap<String, Any>): Observable<CheckIdentity>

    @POST("/DRecord/faceCheckByPhoto")
    fun checkIdentityByFaceInfo(@Body map: HashMap<String, Any>): Observable<FaceInfo>

    @POST("/DRecord/signFile")
    fun signFile(@Body map: HashMap<String, Any>): Observable<SignFileEntity>

    @POST("/DRecord/uploadPicture")
    fun uploadPicture(@Body map: HashMap<String, Any>): Observable<UploadEntity>

    @POST("/DRecord/reportRiskCopyResult")
    fun reportRiskCopyResult(@Body map: HashMap<String, Any>): Observable<UploadResultEntity>

    @POST("/DRecord/GetTermBriefInfo")
    fun getTermBriefInfo(@Body map: HashMap<String, Any>): Observable<TermBriefInfo>

    @POST("/DRecord/BeginRecord")
    fun beginRecord(@Body map: HashMap<String, Any>): Observable<CommonEntity>

    @POST("/DRecord/cancelRecord")
    fun cancelRecord(@Body map: HashMap<String, Any>): Observable<CommonEntity>

    /**
     * Unlike begin and cancel, finishing a record yields CommonData rather than CommonEntity.
     */
    @POST("/DRecord/finishRecord")
    fun finishRecord(@Body map: HashMap<String, Any>): Observable<CommonData>
}
