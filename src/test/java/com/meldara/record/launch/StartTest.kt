/*
 * Covers the launcher screen: first-run privacy consent, the version check, and where the app goes
 * next. Each test opens the screen through the package's launch intent. settle then waits for the
 * version answer and advances the main looper by the one second the screen waits before leaving.
 * session is a var so the update test can stop it and rebuild it with server settings that
 * announce an update; tearDown stops whichever session is current.
 */
package com.meldara.record.launch

import android.content.Intent
import android.os.Looper
import android.view.View
import com.meldara.common.AppConfig
import com.meldara.common.Const
import com.meldara.record.R
import com.meldara.record.main.activity.HomeActivity
import com.meldara.record.main.tap
import com.meldara.record.main.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private var session = LaunchSession()

    @After
    fun tearDown() = session.stop()

    /** Starts the launcher screen and lets it check the version and wait its second. */
    private fun splash(): SplashActivity {
        // Launching through the manifest's launcher intent checks that the splash screen is what
        // the app starts with.
        val intent = session.app.packageManager.getLaunchIntentForPackage(session.app.packageName)!!
        return session.open(intent)
    }

    private fun settle(splash: SplashActivity) {
        waitFor { splash.viewModel!!.appVersionData().value != null }
        // The main looper is paused in tests, so idleFor moves its clock past the screen's
        // one-second wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun firstRunAsksConsentThenChecksTheVersionAndOpensLogin() {
        val splash = splash()
        tap(splash.findViewById(R.id.tv_agree))
        // Agreeing is stored at once, before the version check runs.
        assertTrue(session.preferences.getBoolean(Const.FLAG_PRIVACY_AGREEMENT))
        settle(splash)

        assertEquals(LoginNewActivity::class.java.name, session.started()!!.component!!.className)
        assertTrue(splash.isFinishing)
        // the consent is asked once: the next start goes straight on
        assertNull(splash().findViewById<View>(R.id.tv_agree))
    }

    @Test
    fun disagreeingClosesTheApp() {
        val splash = splash()
        tap(splash.findViewById(R.id.tv_disagree))

        assertTrue(splash.isFinishing)
        // Disagreeing finishes the screen without storing consent.
        assertFalse(session.preferences.getBoolean(Const.FLAG_PRIVACY_AGREEMENT))
    }

    @Test
    fun aStoredSessionOpensHome() {
        session.preferences.putBoolean(Const.FLAG_PRIVACY_AGREEMENT, true)
        // An expiry one hour ahead, in seconds, lets the stored session go straight to home.
        session.preferences.syncPutString("in_expire", (System.currentTimeMillis() / 1000 + 3600).toString())
        settle(splash())

        assertEquals(HomeActivity::class.java.name, session.started()!!.component!!.className)
    }

    @Test
    fun anOptionalUpdateCanBeIgnoredAForcedOneCannot() {
        session.stop()
        // With updateType 1 the update dialog offers a cancel button.
        session = LaunchSession(mapOf("version" to mapOf("hasNewVersion" to true, "version" to "1.2.0", "updateType" to 1, "updateInfo" to "")))
        session.preferences.putBoolean(Const.FLAG_PRIVACY_AGREEMENT, true)
        var splash = splash()
        waitFor { splash.findViewById<View>(R.id.tv_cancel) != null }
        tap(splash.findViewById(R.id.tv_cancel))
        // Cancelling stores "1" under a key built from the version, and the login screen opens
        // after the one-second wait.
        assertEquals("1", session.preferences.getString("is_ignore_1.2.0"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(LoginNewActivity::class.java.name, session.started()!!.component!!.className)
        // ignored: the next start shows no update
        settle(splash())
        // The first login intent was taken by the assertion above, so this one comes from the
        // second start, which showed no update.
        assertEquals(LoginNewActivity::class.java.name, session.started()!!.component!!.className)

        session.stop()
        // With updateType 2 cancel is hidden, and confirm starts a VIEW intent for BASEURL plus
        // UPDATE_APP_URL.
        session = LaunchSession(mapOf("version" to mapOf("hasNewVersion" to true, "version" to "1.3.0", "updateType" to 2, "updateInfo" to "")))
        splash = splash()
        waitFor { splash.findViewById<View>(R.id.tv_confirm) != null }
        assertEquals(View.GONE, splash.findViewById<View>(R.id.tv_cancel).visibility)
        tap(splash.findViewById(R.id.tv_confirm))
        val update = session.started()!!
        assertEquals(Intent.ACTION_VIEW, update.action)
        assertEquals(AppConfig.BASEURL + AppConfig.UPDATE_APP_URL, update.dataString)
    }
}
