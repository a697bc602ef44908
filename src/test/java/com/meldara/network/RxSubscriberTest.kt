/*
 * Feeds errors straight into RxSubscriber.onError and checks the message and code it passes to
 * onFailure, and whether it sends the user to login. The subscriber keeps only the latest failure
 * in one field, so each assertion reads the most recent call.
 */
package com.meldara.network

import android.app.Activity
import com.meldara.common.Const
import com.meldara.common.utils.ActivityManager
import com.meldara.common.utils.SharePreferencesHelper
import com.meldara.network.core.RxSubscriber
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import retrofit2.Response
import java.net.UnknownHostException

@RunWith(RobolectricTestRunner::class)
class RxSubscriberTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private var failure: Pair<String?, Int>? = null
    private val subscriber = object : RxSubscriber<String>(activity) {
        override fun onSuccess(t: String) {}
        override fun onFailure(msg: String?, code: Int) {
            failure = msg to code
        }
    }

    /**
     * A Retrofit HttpException carrying the given status and an empty body.
     */
    private fun httpError(code: Int) = HttpException(Response.error<String>(code, "".toResponseBody()))

    @Test
    fun errorsMapToMessageAndCode() {
        subscriber.onError(httpError(404))
        assertEquals("您访问的资源不可用，请联系客服处理" to 404, failure)
        subscriber.onError(UnknownHostException())
        // Errors without an HTTP status, such as an unresolvable host, get code -1. Neither this
        // nor the 404 starts an activity.
        assertEquals("网络异常，请检查网络后重试" to -1, failure)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun unauthorisedClearsTheSessionAndOpensLogin() {
        val preferences = SharePreferencesHelper.getInstance(activity)
        preferences.syncPutString(Const.TOKEN_KEY, "Bearer abc")
        preferences.syncPutString("in_expire", "99")
        // Attached to the screen manager; the login intent is then read from this activity's
        // started activities.
        ActivityManager.getScreenManager().attachActivity(activity)

        subscriber.onError(httpError(401))

        // A 401 empties the token and its expiry rather than removing them, then opens the login
        // action while still reporting 401.
        assertEquals("", preferences.getString(Const.TOKEN_KEY))
        assertEquals("", preferences.getString("in_expire"))
        assertEquals(Const.LOGIN_ACTION, shadowOf(activity).nextStartedActivity.action)
        assertEquals(401, failure!!.second)
    }
}
