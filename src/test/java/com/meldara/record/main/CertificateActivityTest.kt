/*
 * Tests the certificate screen's upload, save and state display against a MineScreens server whose
 * agent data a test can edit before start. Each test logs in an agent by id, opens the screen with
 * the state extra and attaches it, then waits for the views the server's answers drive. An upload
 * goes through the side's card, the gallery entry in the sheet and a picked photo, and the side's
 * prompt layout hides once its OCR answer arrives. server is a var so one test can swap in a
 * server with changed fields, logging in again each time.
 */
package com.meldara.record.main

import android.content.Intent
import android.view.View
import com.meldara.record.R
import com.meldara.record.main.MineScreens.CERTIFIED_ID
import com.meldara.record.main.MineScreens.UNCERTIFIED_ID
import com.meldara.record.main.activity.CertificateActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class CertificateActivityTest {
    private var server: StubServer = MineScreens.server()

    @After
    fun tearDown() = server.stop()

    /** The certificate screen as the mine tab opens it (network state "true"). */
    private fun open(): CertificateActivity {
        val intent = Intent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), CertificateActivity::class.java)
            .putExtra("state", true)
        return Robolectric.buildActivity(CertificateActivity::class.java, intent).setup().get().also { MineScreens.attach(it) }
    }

    private fun login(id: String) =
        MineScreens.login(androidx.test.core.app.ApplicationProvider.getApplicationContext(), server, id)

    /**
     * Compares only with VISIBLE, so GONE and INVISIBLE both count as hidden.
     */
    private fun CertificateActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** The side's card tapped, the gallery chosen in the sheet and [photo] picked there. */
    private fun CertificateActivity.uploadFromGallery(card: Int, photo: String) {
        MineScreens.tap(findViewById(card))
        // tv_female in the sheet is the gallery choice.
        MineScreens.tapInDialog(R.id.tv_female)
        MineScreens.pick(MineScreens.photo(this, photo))
    }

    @Test
    fun bothSidesUploadedSavedAndShownCertified() {
        login(UNCERTIFIED_ID)
        val activity = open()
        MineScreens.waitFor("the certificate state") { activity.visible(R.id.tv_tips) }
        assertTrue(activity.visible(R.id.ll_frontage))

        activity.uploadFromGallery(R.id.rl_frontage, "front.jpg")
        MineScreens.waitFor("the portrait side's OCR") { !activity.visible(R.id.ll_frontage) }
        activity.uploadFromGallery(R.id.rl_contrary, "back.jpg")
        MineScreens.waitFor("the emblem side's OCR") { !activity.visible(R.id.ll_contrary) }

        // With both sides in, save finishes the screen and toasts success.
        MineScreens.tap(activity.findViewById(R.id.tv_save))
        MineScreens.waitFor("the save") { activity.isFinishing }
        assertEquals("保存成功", MineScreens.latestToast())

        // A fresh screen reads the saved state from the server: both pictures shown and no tips.
        val again = open()
        MineScreens.waitFor("the new state") { !again.visible(R.id.ll_frontage) && !again.visible(R.id.ll_contrary) }
        assertFalse(again.visible(R.id.tv_tips))
    }

    @Test
    fun certificateStateShownPerServerFields() {
        login(CERTIFIED_ID)
        val valid = open()
        MineScreens.waitFor("the pictures") { !valid.visible(R.id.ll_frontage) && !valid.visible(R.id.ll_contrary) }
        assertFalse(valid.visible(R.id.tv_tips))
        // A valid certificate shows no expiry banner.
        assertFalse(valid.visible(R.id.rl_exp))
        server.stop()

        // The agent's cert_valid_end is set in the past, so the screen shows both expiry banners.
        server = MineScreens.server { MineScreens.agent(it, "10001").addProperty("cert_valid_end", "2020-03-01") }
        // The login is repeated against the new server before the screen opens.
        login(CERTIFIED_ID)
        val expired = open()
        MineScreens.waitFor("the expired banners") { expired.visible(R.id.rl_exp) && expired.visible(R.id.rl_ep) }
        server.stop()

        // rejected: not certified, with the server's reason; the screen asks for the pictures again
        server = MineScreens.server { MineScreens.agent(it, "10001").apply { addProperty("cert_state", 2); addProperty("why_not_pass", "照片模糊") } }
        login(CERTIFIED_ID)
        val rejected = open()
        MineScreens.waitFor("the rejected state") { rejected.visible(R.id.tv_tips) }
    }

    @Test
    fun saveNeedsBothSidesAndLeavingAfterAnUploadAsks() {
        login(UNCERTIFIED_ID)
        val activity = open()
        MineScreens.waitFor("the certificate state") { activity.visible(R.id.tv_tips) }
        MineScreens.tap(activity.findViewById(R.id.tv_save))
        // With neither side chosen, save only toasts one message; once the emblem side is uploaded
        // the toast changes, so one missing side is reported at a time.
        assertEquals("国徽面未选择", MineScreens.latestToast())

        activity.uploadFromGallery(R.id.rl_contrary, "back.jpg")
        MineScreens.waitFor("the emblem side's OCR") { !activity.visible(R.id.ll_contrary) }
        MineScreens.tap(activity.findViewById(R.id.tv_save))
        assertEquals("人像面未选择", MineScreens.latestToast())

        // After an upload the title bar's back does not leave at once: a prompt asks, and its
        // stop_record control closes the screen.
        MineScreens.tap(activity.findViewById<com.meldara.record.view.TitleBar>(R.id.title_bar).findViewById(R.id.iv_back))
        assertFalse(activity.isFinishing)
        MineScreens.tap(activity.findViewById(R.id.stop_record))
        assertTrue(activity.isFinishing)
    }
}
