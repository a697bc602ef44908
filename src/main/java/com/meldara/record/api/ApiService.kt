/*
 * Declares the backend's HTTP POST endpoints as a Retrofit interface, and each one returns an
 * RxJava Observable of a typed response. Most calls take a HashMap body that the configured
 * converter serializes, but checkAppVersion, getUserInfo and getCertificateInfo take no body.
 * Paths that start with a slash resolve from the host root of the base URL, while paths without
 * one are appended to the base URL's own path. Retrofit builds and sends the request only when the
 * Observable is subscribed, so callers must subscribe, and pick schedulers, before anything goes
 * out.
 */
package com.meldara.record.api

import com.meldara.record.entity.ApiLogin
import com.meldara.record.entity.CertOCR
import com.meldara.record.entity.FaceCheckParam
import com.meldara.record.entity.QueryVerify
import com.meldara.record.entity.UnbindLicense
import com.meldara.record.entity.UnbindLicenseWithMobile
import com.meldara.record.entity.UnionVerifyCheck
import com.meldara.record.entity.UnionVerifyInit
import com.meldara.record.room.entity.AppVersionEntity
import com.meldara.record.room.entity.CertificateInfo
import com.meldara.record.room.entity.CreateRoomInfo
import com.meldara.record.room.entity.CreateStreamBean
import com.meldara.record.room.entity.HeaderEntity
import com.meldara.record.room.entity.HistoryEntity
import com.meldara.record.room.entity.LogoutEntity
import com.meldara.record.room.entity.RecordDetailEntity
import com.meldara.record.room.entity.RecordEntity
import com.meldara.record.room.entity.RecordInfoEntity
import com.meldara.record.room.entity.SaveCertificateEntiy
import com.meldara.record.room.entity.TouchRecordEntity
import com.meldara.record.room.entity.UploadBean
import com.meldara.record.room.entity.UserInfo
import com.meldara.room.task.TaskEntity

import io.reactivex.Observable

import java.util.HashMap

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit creates the implementation at runtime, so every method needs an HTTP annotation and a
 * call adapter that can return io.reactivex.Observable.
 */
interface ApiService {

    /**
     * Has no leading slash, so this path resolves relative to the base URL path rather than the
     * host root.
     */
    @POST("DRAgentUser/login")
    fun login(
        @Body map: HashMap<String, Any>
    ): Observable<ApiLogin.ResponseBean>

    /**
     * With no body parameter, Retrofit sends this POST with an empty body.
     */
    @POST("/DRecord/CheckAppVersion")
    fun checkAppVersion(
    ): Observable<AppVersionEntity>

    @POST("/DRecord/CreateRoom")
    fun createRoom(
        @Body map: HashMap<String, Any>
    ): Observable<CreateRoomInfo>

    @POST("/DRecord/EnterRoom")
    fun enterRoom(
        @Body map: HashMap<String, Any>
    ): Observable<CreateStreamBean>


    @POST("/DRecord/FinishUpload")
    fun finishUpload(
        @Body map: HashMap<String, Any>
    ): Observable<UploadBean>


    @POST("/DRecord/GetDRecordList")
    fun getDRecordList(
        @Body map: HashMap<String, Any>
    ): Observable<RecordEntity>

    /**
     * Returns the same RecordDetailEntity type as getRecordingDetail, so both responses parse into
     * one shape.
     */
    @POST("/DRecord/GetAIQCInfo")
    fun getAIQCInfo(
        @Body map: HashMap<String, Any>
    ): Observable<RecordDetailEntity>

    @POST("/DRecord/GetRecordingDetail")
    fun getRecordingDetail(
        @Body map: HashMap<String, Any>
    ): Observable<RecordDetailEntity>


    @POST("/DRecord/GetRecordingList")
    fun getRecordingList(
        @Body map: HashMap<String, Any>
    ): Observable<HistoryEntity>


    @POST("/DRecord/GetDRecordDetail")
    fun getRecordDetail(
        @Body map: HashMap<String, Any>
    ): Observable<RecordInfoEntity>

    /**
     * Returns TaskEntity from the com.meldara.room.task package, which sits outside the record
     * module's entity packages.
     */
    @POST("/DRecord/GetRoomTaskInfo")
    fun getTask(
        @Body map: HashMap<String, Any>
    ): Observable<TaskEntity>


    /**
     * Relative path under dRecord, resolved against the base URL path and not the host root like
     * the /DRecord calls.
     */
    @POST("dRecord/touchRecordUrl")
    fun touchRecordUrl(
        @Body map: HashMap<String, Any>
    ): Observable<TouchRecordEntity>

    @POST("/DRAgentUser/setHeader")
    fun uploadHeader(
        @Body map: HashMap<String, Any>
    ): Observable<HeaderEntity>

    /**
     * Has no body parameter, so the request carries no fields from the caller.
     */
    @POST("DRAgentUser/getUserInfo")
    fun getUserInfo(
    ): Observable<UserInfo>


    /**
     * 上传图片
     */
    @POST("DRAgentUser/certOCR")
    fun uploadFile(
        @Body map: HashMap<String, Any>
    ): Observable<CertOCR.ResponseBean>

    @POST("/DRAgentUser/saveCertInfo")
    fun saveCertificateInfo(
        @Body map: HashMap<String, Any>
    ): Observable<SaveCertificateEntiy>


    /**
     * Like getUserInfo, it takes nothing from the caller and posts an empty body.
     */
    @POST("DRAgentUser/getCertificateInfo")
    fun getCertificateInfo(
    ): Observable<CertificateInfo>

    @POST("DRAgentUser/logout")
    fun logout(
        @Body map: HashMap<String, Any>
    ): Observable<LogoutEntity>


    @POST("DRAgentUser/queryVerify")
    fun queryVerify(
        @Body map: HashMap<String, Any>
    ): Observable<QueryVerify.ResponseBean>

    @POST("DRAgentUser/unbindLicense")
    fun unbindLicense(
        @Body map: HashMap<String, Any>
    ): Observable<UnbindLicense.ResponseBean>


    @POST("DRAgentUser/unbindLicenseWithMobile")
    fun unbindLicenseWithMobile(
        @Body map: HashMap<String, Any>
    ): Observable<UnbindLicenseWithMobile.ResponseBean>

    @POST("DRAgentUser/unionVerifyInit")
    fun unionVerifyInit(
        @Body map: HashMap<String, Any>
    ): Observable<UnionVerifyInit.ResponseBean>


    @POST("DRAgentUser/unionVerifyCheck")
    fun unionVerifyCheck(
        @Body map: HashMap<String, Any>
    ): Observable<UnionVerifyCheck.ResponseBean>

    @POST("DRAgentUser/getFaceCheckParam")
    fun getFaceCheckParam(
        @Body map: HashMap<String, Any>
    ): Observable<FaceCheckParam.ResponseBean>
}
