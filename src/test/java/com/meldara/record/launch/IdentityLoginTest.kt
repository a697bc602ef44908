/*
 * Drives ID-number login through the login screen and the identity screen against a
 * LaunchSession's local server. The face-check SDK's static hostFacePresent flag decides whether
 * the face check passes. Each test taps through the real views and waits for a screen to finish.
 * It then reads the next started intent, the stored preferences and, through profile(), what the
 * server now holds for the stored token. The flag and the server are reset after every test so
 * neither carries into the next one.
 */
package com.meldara.record.launch

import android.view.View
import android.widget.EditText
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.meldara.common.Const
import com.meldara.record.R
import com.meldara.record.main.activity.HomeActivity
import com.meldara.record.main.tap
import com.meldara.record.main.waitFor
import com.meldara.record.view.IdentityEditText
import com.meldara.record.view.LoginEditText
import com.webank.facelight.tools.WbCloudFaceVerifySdk
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IdentityLoginTest {
    private val session = LaunchSession()

    @After
    fun tearDown() {
        // hostFacePresent is static, so a test that clears it would otherwise leave every later
        // test without a face.
        WbCloudFaceVerifySdk.hostFacePresent = true
        session.stop()
    }

    private fun loginScreen() = Robolectric.buildActivity(LoginNewActivity::class.java).setup().get()

    /** The logged-in agent's profile, as the server holds it. */
    private fun profile(): JsonObject {
        // Calls the server directly with the token the login stored, so assertions see what the
        // server saved rather than what a screen shows; the call is synchronous and use closes the
        // response.
        val request = Request.Builder().url(session.server.baseUrl() + "/DRAgentUser/getUserInfo")
            .header("Authorization", session.preferences.getString(Const.TOKEN_KEY))
            .post("{}".toRequestBody("application/json".toMediaType())).build()
        OkHttpClient().newCall(request).execute().use {
            return Gson().fromJson(it.body!!.string(), JsonObject::class.java).getAsJsonObject("data")
        }
    }

    @Test
    fun idNumberAndFaceCheckLogIn() {
        val login = loginScreen()
        // Switches the screen to ID-number mode, which hides the SMS code field; the checkbox is
        // the agreement, which commit requires.
        tap(login.findViewById(R.id.v_touch_manner))
        assertEquals(View.GONE, login.findViewById<View>(R.id.let_edittext_verification).visibility)
        login.findViewById<LoginEditText>(R.id.let_edittext_account).setText("110105198503123010")
        tap(login.findViewById(R.id.checkbox))
        tap(login.findViewById(R.id.tv_commit))

        // Login finishes asynchronously, so the test waits for the screen to finish before reading
        // the started intent.
        waitFor { login.isFinishing }
        assertEquals(HomeActivity::class.java.name, session.started()!!.component!!.className)
        assertEquals("110105198503123010", session.preferences.getString(Const.USER_ACCOUNT_IDENTITY))
        assertEquals("10001", profile().get("uid").asString)
    }

    @Test
    fun aPhoneWithoutLicenceBindsAnIdNumberByFaceCheck() {
        val login = loginScreen()
        session.smsLogin(login, "13800000009")
        // peek leaves the intent queued; started() then takes it, since the shadow's
        // nextStartedActivity removes what it returns.
        waitFor { shadowOf(session.app).peekNextStartedActivity() != null }
        val intent = session.started()!!
        assertEquals("13800000009", intent.getStringExtra("phone"))

        // A phone with no ID yet is sent on to the identity screen with the phone as an extra;
        // opening that intent builds the screen the system would start.
        val identity = session.open<IdentityActivity>(intent)
        identity.findViewById<IdentityEditText>(R.id.let_edittext).findViewById<EditText>(R.id.et_message).setText("440305198808081234")
        tap(identity.findViewById(R.id.checkbox))
        tap(identity.findViewById(R.id.tv_commit))

        waitFor { identity.isFinishing }
        assertEquals(HomeActivity::class.java.name, session.started()!!.component!!.className)
        // The profile's mobile matching the SMS phone shows the ID number was bound to that
        // account.
        assertEquals("13800000009", profile().get("mobile").asString)
    }

    @Test
    fun noFaceOrAWrongIdNumberLogsNobodyIn() {
        WbCloudFaceVerifySdk.hostFacePresent = false
        val login = loginScreen()
        tap(login.findViewById(R.id.v_touch_manner))
        login.findViewById<LoginEditText>(R.id.let_edittext_account).setText("110105198503123010")
        tap(login.findViewById(R.id.checkbox))
        tap(login.findViewById(R.id.tv_commit))
        // With no face the login screen stays put and shows the face-check failure toast instead
        // of finishing.
        waitFor { lastToast() == "人脸识别失败，请重试" }

        val identity = Robolectric.buildActivity(IdentityActivity::class.java).setup().get()
        identity.findViewById<IdentityEditText>(R.id.let_edittext).findViewById<EditText>(R.id.et_message).setText("44030519880808123X")
        tap(identity.findViewById(R.id.tv_commit))
        // The ID check runs synchronously on tap, so the toast is read at once, and the field's
        // warning group becomes visible.
        assertEquals("身份证不合法", lastToast())
        assertEquals(View.VISIBLE, identity.findViewById<View>(R.id.group_exclamation_point).visibility)

        assertFalse(login.isFinishing)
        // No screen was started anywhere in the test, so nobody reached home.
        assertNull(session.started())
    }
}
