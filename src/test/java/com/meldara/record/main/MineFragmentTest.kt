/*
 * Robolectric tests of the mine tab, hosted in a bare AppCompatActivity and fed by a StubServer
 * built from seed data. Each test goes through open, which records the server for tearDown,
 * registers the activity with the screen manager, logs an agent in and adds the fragment with
 * commitNow so its views exist before the first lookup. Server replies land off the main thread,
 * so checks on profile text and toasts go through MineScreens.waitFor. Started screens are read
 * one at a time from the shadow activity's queue.
 */
package com.meldara.record.main

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.meldara.common.AppConfig
import com.meldara.common.Const
import com.meldara.common.UserInfoCommon
import com.meldara.common.utils.SharePreferencesHelper
import com.meldara.record.R
import com.meldara.record.launch.LoginNewActivity
import com.meldara.record.main.MineScreens.CERTIFIED_ID
import com.meldara.record.main.MineScreens.UNCERTIFIED_ID
import com.meldara.record.main.activity.CertificateActivity
import com.meldara.record.main.activity.PrivacyActivity
import com.meldara.record.main.fragment.MineFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {
    /**
     * Nullable because it is set only inside open; a test that reopens overwrites it, so tearDown
     * stops only the last server.
     */
    private var server: StubServer? = null
    private lateinit var activity: AppCompatActivity

    @After
    fun tearDown() { server?.stop() }

    /** The mine tab as the home screen hosts it, for the agent logged in with [id]. */
    private fun open(id: String, srv: StubServer = MineScreens.server()): MineFragment {
        server = srv
        // The activity is rebuilt on every open, so later view lookups see only the newest
        // fragment.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        MineScreens.attach(activity)
        MineScreens.login(activity, srv, id)
        val fragment = MineFragment.newInstance()
        // commitNow, unlike commit, runs the transaction before returning, so the fragment's views
        // are already in the activity when open returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    private fun view(id: Int): View = activity.findViewById(id)
    private fun text(id: Int) = (view(id) as android.widget.TextView).text.toString()
    /**
     * createdFromResId is the resource id the shadow drawable was loaded from, so icon checks
     * compare against R.mipmap ids instead of bitmaps.
     */
    private fun drawableRes(id: Int) = shadowOf((view(id) as android.widget.ImageView).drawable).createdFromResId

    @Test
    fun profileAvatarUpdateCheckAndLogout() {
        open(CERTIFIED_ID)
        MineScreens.waitFor("the profile") { text(R.id.tv_name) == "王敏" }
        assertEquals("13800000001", text(R.id.tv_phone))
        assertEquals("示例人寿北京分公司", text(R.id.tv_institution_name))
        assertEquals("13800000001", UserInfoCommon.userPhone)

        // avatar: gallery pick -> compressed -> setHeader -> shown
        MineScreens.tap(view(R.id.image_head))
        // The head tap opens a sheet dialog; after its tv_female option is tapped, pick feeds a
        // generated 320x200 JPEG straight to the picker's result callback.
        MineScreens.tapInDialog(R.id.tv_female)
        MineScreens.pick(MineScreens.photo(activity, "head.jpg"))
        MineScreens.waitFor("the avatar upload") { MineScreens.latestToast() == "上传成功" }
        // Passing the activity makes post send the stored bearer token, so the profile is read as
        // this agent; the upload shows in head_url carrying the agent's uid segment.
        val headUrl = MineScreens.post(server!!, "/DRAgentUser/getUserInfo", emptyMap(), activity).get("head_url").asString
        assertTrue(headUrl, headUrl.contains("/avatar/10001-"))

        // update check: the server has no newer version
        MineScreens.tap(view(R.id.rl_update_version))
        MineScreens.waitFor("the version check") { MineScreens.latestToast() == activity.getString(R.string.c00193) }

        // the certificate and settings rows
        MineScreens.tap(view(R.id.rl_certificate))
        // nextStartedActivity removes the intent it returns, so the following assertion sees only
        // the settings row's start.
        assertEquals(CertificateActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        MineScreens.tap(view(R.id.rl_setting))
        assertEquals(PrivacyActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        // logout: confirm in the pop -> session cleared, back to login
        MineScreens.tap(view(R.id.image_exit))
        // stop_record is the confirm button of the logout pop; the login screen must then be
        // started and this activity finishing.
        MineScreens.tap(view(R.id.stop_record))
        assertEquals(LoginNewActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
        assertEquals("", SharePreferencesHelper.getInstance(activity).getString(Const.TOKEN_KEY))
        assertEquals("", SharePreferencesHelper.getInstance(activity).getString(Const.REFRESH_TOKEN))
    }

    @Test
    fun certificateStateShownPerServerFields() {
        open(CERTIFIED_ID)
        MineScreens.waitFor("the profile") { text(R.id.tv_name).isNotEmpty() }
        assertEquals(R.mipmap.icon_approve, drawableRes(R.id.image_state))
        assertEquals(View.VISIBLE, view(R.id.tv_state).visibility)
        assertEquals(View.GONE, view(R.id.image_advise).visibility)
        // The next open replaces server, so this one is stopped here; otherwise only the last
        // would be stopped in tearDown.
        server?.stop()

        // the ID card's validity ended: approved, but the date line gives way to the expired badge
        open(CERTIFIED_ID, MineScreens.server { MineScreens.agent(it, "10001").addProperty("cert_valid_end", "2020-03-01") })
        MineScreens.waitFor("the profile") { text(R.id.tv_name).isNotEmpty() }
        assertEquals(View.GONE, view(R.id.tv_state).visibility)
        assertEquals(R.mipmap.icon_out_date, drawableRes(R.id.tv_cet_back))
        server?.stop()

        // This agent has no certificate, so the unapproved icon and the advice image are expected.
        open(UNCERTIFIED_ID)
        MineScreens.waitFor("the profile") { text(R.id.tv_name) == "李强" }
        assertEquals(R.mipmap.icon_unapprove, drawableRes(R.id.image_state))
        assertEquals(View.VISIBLE, view(R.id.image_advise).visibility)
    }

    @Test
    fun aRecreatedViewStillShowsTheMessages() {
        val mine = open(CERTIFIED_ID)
        MineScreens.waitFor("the profile") { text(R.id.tv_name).isNotEmpty() }
        // Detaching and reattaching destroys and recreates the fragment's view while the fragment
        // itself stays; the tap afterwards hits the new view.
        activity.supportFragmentManager.beginTransaction().detach(mine).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(mine).commitNow()
        // Stopping the server before the tap makes the version check fail, so its failure toast
        // proves the recreated view still gets the request's result delivered.
        server?.stop()
        MineScreens.tap(view(R.id.rl_update_version))
        MineScreens.waitFor("the failed version check") { MineScreens.latestToast() == "网络连接失败" }
    }

    @Test
    fun avatarNeedsTheNetwork() {
        open(CERTIFIED_ID)
        MineScreens.waitFor("the profile") { text(R.id.tv_name).isNotEmpty() }
        val cm = activity.getSystemService(android.net.ConnectivityManager::class.java)
        // Null capabilities for the active network make the screen see no connection; the avatar
        // tap then toasts at once, so no wait is needed.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, null)
        MineScreens.tap(view(R.id.image_head))
        assertEquals(activity.getString(R.string.c00157), MineScreens.latestToast())
    }

    @Test
    fun testRowSwitchesToBetaAndBackRereadingTheSettings() {
        open(CERTIFIED_ID)
        val prefs = SharePreferencesHelper.getInstance(activity)
        // tv_test opens a pop whose stop_record confirms; this first confirm stores flag 2 and
        // keeps the token.
        MineScreens.tap(view(R.id.tv_test))
        MineScreens.tap(view(R.id.stop_record))
        assertEquals(2, prefs.getInt("ENVIRONMENT_FLAG"))
        assertNotEquals("", prefs.getString(Const.TOKEN_KEY)) // BETA keeps the stored session

        // The second switch stores flag 1 and clears all preferences, and BASEURL is read again
        // from the settings rather than being the StubServer URL that login set.
        MineScreens.tap(view(R.id.tv_test))
        MineScreens.tap(view(R.id.stop_record))
        assertEquals(1, prefs.getInt("ENVIRONMENT_FLAG"))
        assertEquals("", prefs.getString(Const.TOKEN_KEY)) // any other switch clears every preference
        assertEquals("http://127.0.0.1:8080", AppConfig.BASEURL) // restartApp read the settings again
    }
}
