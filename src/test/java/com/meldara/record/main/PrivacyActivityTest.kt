/*
 * Robolectric tests of the settings screen reached from the mine tab, backed by a StubServer from
 * seed data. open logs in through MineScreens, sets the phone the profile would have supplied and
 * starts PrivacyActivity, registered with the screen manager. Row taps are checked through the
 * started intents, and binding changes through the server's own getUserInfo reply.
 */
package com.meldara.record.main

import android.view.View
import com.meldara.common.AppConfig
import com.meldara.common.Const
import com.meldara.common.UserInfoCommon
import com.meldara.common.utils.SharePreferencesHelper
import com.meldara.record.R
import com.meldara.record.launch.LoginNewActivity
import com.meldara.record.launch.WebViewActivity
import com.meldara.record.main.MineScreens.CERTIFIED_ID
import com.meldara.record.main.MineScreens.NO_PHONE_ID
import com.meldara.record.main.activity.PrivacyActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class PrivacyActivityTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own server on a free port,
     * stopped in tearDown.
     */
    private val server: StubServer = MineScreens.server()

    @After
    fun tearDown() = server.stop()

    /** The settings screen as the mine tab opens it, after the profile gave the phone [phone]. */
    private fun open(id: String, phone: String): PrivacyActivity {
        // Login stores the session in the application's preferences, which the activity built next
        // reads.
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
        MineScreens.login(app, server, id)
        // The unbinding row's visibility follows this phone, so it has to be set before the
        // activity is created.
        UserInfoCommon.initUserInfoBean(phone)
        return Robolectric.buildActivity(PrivacyActivity::class.java).setup().get().also { MineScreens.attach(it) }
    }

    @Test
    fun agreementPagesAndUnbindingBackToLogin() {
        val activity = open(CERTIFIED_ID, "13800000001")
        val started = shadowOf(activity)
        for ((row, page) in listOf(R.id.rl_user_protocol to "/static/html/drecord-protocol.html",
                R.id.rl_privacy to "/static/html/drecord-privacy.html",
                R.id.rl_face_privacy to "/static/html/drecord-face-license.html",
                R.id.rl_del_account to "/static/html/drecord-cancellation.html")) {
            MineScreens.tap(activity.findViewById(row))
            // nextStartedActivity removes each intent, so every loop pass sees only its own row's
            // start.
            val intent = started.nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, intent.component?.className)
            // Each page is expected under the base URL that login pointed at the StubServer.
            assertEquals(AppConfig.BASEURL + page, intent.getStringExtra("url"))
        }

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rl_relieve_binding).visibility)
        MineScreens.tap(activity.findViewById(R.id.rl_relieve_binding))
        MineScreens.tap(activity.findViewById(R.id.stop_record))
        // The unbinding reply comes from another thread, so the wait peeks, leaving the intent
        // queued, until the login screen start appears.
        MineScreens.waitFor("the login screen") {
            started.peekNextStartedActivity()?.component?.className == LoginNewActivity::class.java.name
        }
        assertTrue(activity.isFinishing)
        assertEquals("", SharePreferencesHelper.getInstance(activity).getString(Const.TOKEN_KEY))
        // the server dropped the phone: the agent logs in again with none bound
        MineScreens.login(activity, server, CERTIFIED_ID)
        assertEquals("", MineScreens.post(server, "/DRAgentUser/getUserInfo", emptyMap(), activity).get("mobile").asString)
    }

    @Test
    fun unbindingIsOfferedOnlyWithABoundPhone() {
        // An empty phone hides both the row and its divider.
        val activity = open(NO_PHONE_ID, "")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rl_relieve_binding).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.v_relieve_binding).visibility)
    }

    @Test
    fun cancellingTheConfirmKeepsTheBinding() {
        val activity = open(CERTIFIED_ID, "13800000001")
        MineScreens.tap(activity.findViewById(R.id.rl_relieve_binding))
        // wait_minute dismisses the pop without unbinding: nothing starts and the server still
        // reports the phone.
        MineScreens.tap(activity.findViewById(R.id.wait_minute))
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        assertEquals("13800000001", MineScreens.post(server, "/DRAgentUser/getUserInfo", emptyMap(), activity).get("mobile").asString)
    }
}
