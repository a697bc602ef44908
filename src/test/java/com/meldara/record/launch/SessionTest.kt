/*
 * Checks that a token the server refuses logs the user out. A revoked token is stored with an
 * expiry one hour ahead, as seconds since the epoch plus 3600, so home loads and sends its
 * requests. The refusal then starts the login action and clears the stored token.
 */
package com.meldara.record.launch

import com.meldara.common.Const
import com.meldara.common.utils.ActivityManager
import com.meldara.record.main.activity.HomeActivity
import com.meldara.record.main.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private val session = LaunchSession()

    @After
    fun tearDown() = session.stop()

    @Test
    fun aRefusedTokenSendsTheUserBackToLogin() {
        session.preferences.syncPutString(Const.TOKEN_KEY, "Bearer revoked")
        session.preferences.syncPutString("in_expire", (System.currentTimeMillis() / 1000 + 3600).toString())
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        ActivityManager.getScreenManager().attachActivity(home)

        var login: android.content.Intent? = null
        waitFor { login = session.started(); login != null }
        assertEquals(Const.LOGIN_ACTION, login!!.action)
        // The login intent carries an action, not a component, so the package manager resolves
        // which screen answers it.
        val screen = session.app.packageManager.resolveActivity(login!!, 0)!!.activityInfo.name
        assertEquals(LoginNewActivity::class.java.name, screen)
        assertEquals("", session.preferences.getString(Const.TOKEN_KEY))
    }
}
