package com.meldara.network

import com.meldara.network.core.TokenEntity
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {
    /**
     * A new access token for the stored refresh token.
     */
    @POST("DRAgentUser/refresh")
    fun refresh(@Body map: HashMap<String, String>): Observable<TokenEntity>
}
