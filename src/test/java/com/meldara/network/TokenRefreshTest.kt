/*
 * Runs the app's HTTP stack against StubServer to check two things: that an expired access token
 * is refreshed before a request goes out, and that a refused refresh ends the session. A session
 * is obtained with plain OkHttp calls to the server's face-check and login routes and stored
 * already expired. callUserInfo then sends a request through HttpHelper and waits for its outcome.
 * JUnit builds a new instance, and so a new server, for each test, and tearDown stops it.
 */
package com.meldara.network

import android.app.Activity
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.meldara.common.AppConfig
import com.meldara.common.Const
import com.meldara.common.utils.ActivityManager
import com.meldara.common.utils.SharePreferencesHelper
import com.meldara.network.core.HttpHelper
import com.meldara.network.core.HttpHelper2
import com.meldara.network.core.NetConfig
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.http.Body
import retrofit2.http.POST
import server.StubServer
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class TokenRefreshTest {
    interface UserApi {
        @POST("DRAgentUser/getUserInfo")
        fun userInfo(@Body map: HashMap<String, Any>): Observable<BaseBean<Any>>
    }

    private val server = StubServer(0).start()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val preferences = SharePreferencesHelper.getInstance(activity)

    @Before
    fun setUp() {
        // BASEURL is set before any init, so each client built below targets this test's server.
        AppConfig.BASEURL = server.baseUrl()
        NetConfig.init(activity.application)
        HttpHelper.init(activity.application, AppConfig.BASEURL)
        HttpHelper.init()
        HttpHelper2.init(activity.application, AppConfig.BASEURL)
        // The activity is attached so that a refused refresh can open login from it, where the
        // second test looks for the intent.
        ActivityManager.getScreenManager().attachActivity(activity)
    }

    @After
    fun tearDown() = server.stop()

    private fun post(path: String, body: Map<String, String>): JsonObject {
        // A bare OkHttpClient has none of the app's interceptors, so these setup calls carry no
        // token; only the reply's data object is returned.
        val request = Request.Builder().url(server.baseUrl() + path)
            .post(Gson().toJson(body).toRequestBody("application/json".toMediaType())).build()
        OkHttpClient().newCall(request).execute().use {
            return Gson().fromJson(it.body!!.string(), JsonObject::class.java).getAsJsonObject("data")
        }
    }

    /** Logs in by ID number and face check, storing the session as the login screen does, expired. */
    private fun storeExpiredSession() {
        val id = "110105198503123010"
        val faceCheckId = post("/DRAgentUser/getFaceCheckParam", mapOf("certificate" to id, "scene" to "5"))
            .getAsJsonObject("faceCheckParam").get("faceCheckId").asString
        val tokens = post("/DRAgentUser/login", mapOf("certificate" to id, "scene" to "5", "faceCheckId" to faceCheckId))
        preferences.syncPutString(Const.TOKEN_KEY, "Bearer " + tokens.get("access_token").asString)
        preferences.syncPutString(Const.REFRESH_TOKEN, tokens.get("refresh_token").asString)
        // Expiry is stored in seconds, one second before now: at 5,000 ms it would be 4, so the
        // token already counts as expired.
        preferences.syncPutString("in_expire", (System.currentTimeMillis() / 1000 - 1).toString())
    }

    private fun callUserInfo(): Any {
        val result = AtomicReference<Any>()
        HttpHelper.create(UserApi::class.java, AppConfig.BASEURL).userInfo(hashMapOf())
            .subscribeOn(Schedulers.io())
            .subscribe({ result.set(it) }, { result.set(it) })
        val end = System.currentTimeMillis() + 10_000
        while (result.get() == null && System.currentTimeMillis() < end) {
            // Robolectric runs the main looper only when idled, so anything the request posts to
            // the main thread runs here; the wait gives up after 10 s.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result.get()
    }

    @Test
    fun expiredTokenIsRefreshedBeforeTheRequest() {
        storeExpiredSession()
        val oldToken = preferences.getString(Const.TOKEN_KEY)

        val reply = callUserInfo() as BaseBean<*>

        // ret is 0, the token differs from the stored one and the expiry lies ahead, so the
        // refresh ran before the request.
        assertEquals(0, reply.ret)
        assertNotEquals(oldToken, preferences.getString(Const.TOKEN_KEY))
        assertTrue(preferences.getString("in_expire").toLong() > System.currentTimeMillis() / 1000)
    }

    @Test
    fun refusedRefreshSendsTheUserToLogin() {
        storeExpiredSession()
        // The server refuses this refresh token, which must clear the token and open the login
        // action.
        preferences.syncPutString(Const.REFRESH_TOKEN, "unknown")

        callUserInfo()

        assertEquals("", preferences.getString(Const.TOKEN_KEY))
        assertEquals(Const.LOGIN_ACTION, shadowOf(activity).nextStartedActivity.action)
    }
}
