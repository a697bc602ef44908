/*
 * Drives the card camera screen from the certificate screen's emblem-side sheet through binding,
 * capture or gallery pick, and hand-back. The device package's shadows replace the surface view,
 * camera session, image reader and image, and PhoneCamera.install adds a back camera, so binding
 * and still capture run under test. Each test logs in an uncertified agent, opens the certificate
 * screen, takes the camera intent it starts and builds the camera screen from it. bound() grants
 * permissions and gives focus, which triggers the binding, and captured() waits for the crop.
 */
package com.meldara.record.main

import android.Manifest
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import com.meldara.record.R
import com.meldara.record.main.MineScreens.UNCERTIFIED_ID
import com.meldara.record.main.activity.CameraCardActivity
import com.meldara.record.main.activity.CertificateActivity
import com.meldara.record.vm.CameraCardViewModel
import device.PhoneCamera
import device.PhoneCameraSession
import device.PhoneImage
import device.PhoneImageReader
import device.PhoneSurfaceView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import server.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneSurfaceView::class, PhoneCameraSession::class, PhoneImageReader::class, PhoneImage::class])
class CameraCardActivityTest {
    private val server: StubServer = MineScreens.server()

    @After
    fun tearDown() = server.stop()

    private fun certificateScreen(): CertificateActivity {
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
        MineScreens.login(app, server, UNCERTIFIED_ID)
        // The state extra true opens the screen as the mine tab does.
        val intent = Intent(app, CertificateActivity::class.java).putExtra("state", true)
        return Robolectric.buildActivity(CertificateActivity::class.java, intent).setup().get().also { MineScreens.attach(it) }
    }

    /** The camera chosen in the emblem side's sheet: the intent the certificate screen starts. */
    private fun cameraIntent(certificate: CertificateActivity): Intent {
        // rl_contrary opens the emblem side's sheet and tv_male in it picks the camera;
        // nextStartedActivity removes the intent from the shadow's queue.
        MineScreens.tap(certificate.findViewById(R.id.rl_contrary))
        MineScreens.tapInDialog(R.id.tv_male)
        return shadowOf(certificate).nextStartedActivity
    }

    private fun CameraCardActivity.status() = viewModel!!.cameraStatus.value

    /** The screen gains focus on the phone's back camera: it binds Preview and ImageCapture and shows its controls. */
    private fun ActivityController<CameraCardActivity>.bound(): CameraCardActivity {
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
        PhoneCamera.install(app)
        // Both permissions must be granted before the focus change: with only CAMERA the screen
        // closes for the app settings instead, as the last test shows.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        // Focus, not setup, starts the binding, so the test waits until the shutter control shows.
        windowFocusChanged(true)
        MineScreens.waitFor("the bound camera's controls") { get().findViewById<View>(R.id.iv_commit).visibility == View.VISIBLE }
        return get()
    }

    /** The shutter: the phone's camera takes the still, and the screen crops it into its preview. */
    private fun CameraCardActivity.captured() {
        MineScreens.tap(findViewById(R.id.iv_commit))
        // Capture and crop finish asynchronously, so the test waits for TAKE_CUT.
        MineScreens.waitFor("the cropped preview") { status() == CameraCardViewModel.CameraStatus.TAKE_CUT }
    }

    @Test
    fun opensCropsAndHandsTheCardBack() {
        val certificate = certificateScreen()
        val intent = cameraIntent(certificate)
        assertEquals(CameraCardActivity::class.java.name, intent.component?.className)
        val controller = Robolectric.buildActivity(CameraCardActivity::class.java, intent).setup()
        val camera = controller.get()
        // The card type and the signet image both come from the intent the certificate screen
        // built.
        assertEquals(CameraCardViewModel.CardTypeEnum.IDENTITY_FRONTAGE, camera.viewModel!!.cardBean.value!!.cardTypeEnum)
        assertEquals(R.mipmap.ic_idcard_frontage, shadowOf(camera.findViewById<ImageView>(R.id.iv_signet).drawable).createdFromResId)
        // the bound views follow the status: not started, then the live preview
        assertEquals(View.GONE, camera.findViewById<View>(R.id.preview_view).visibility)
        controller.bound()
        assertEquals(CameraCardViewModel.CameraStatus.PREVIEW, camera.status())
        assertEquals(View.VISIBLE, camera.findViewById<View>(R.id.preview_view).visibility)

        camera.captured()
        assertNotNull(camera.findViewById<ImageView>(R.id.iv_preview).drawable)
        assertEquals(View.VISIBLE, camera.findViewById<View>(R.id.iv_right).visibility)
        // The card data is read before the hand-back so its file paths can still be checked after
        // the screen finishes.
        val data = camera.viewModel!!.cardBean.value!!
        assertTrue(File(data.picturePath).length() > 0)

        MineScreens.tap(camera.findViewById(R.id.iv_right))
        MineScreens.waitFor("the hand-back") { camera.isFinishing }
        // Handing back deletes both the picture and its temporary file.
        assertFalse(File(data.picturePath).exists())
        assertFalse(File(data.pictureTempPath).exists())
        // the certificate screen got the recognised side over the event bus
        MineScreens.waitFor("the emblem side on the certificate screen") {
            certificate.findViewById<View>(R.id.ll_contrary).visibility == View.GONE
        }
    }

    @Test
    fun aGalleryPictureGoesUpAndBackToTheCertificateScreen() {
        val certificate = certificateScreen()
        val camera = Robolectric.buildActivity(CameraCardActivity::class.java, cameraIntent(certificate)).setup().bound()
        // iv_image opens the gallery; the picked photo goes up without a capture, and the screen
        // still finishes and the certificate screen updates.
        MineScreens.tap(camera.findViewById(R.id.iv_image))
        MineScreens.pick(MineScreens.photo(camera, "card.jpg"))
        MineScreens.waitFor("the hand-back") { camera.isFinishing }
        MineScreens.waitFor("the emblem side on the certificate screen") {
            certificate.findViewById<View>(R.id.ll_contrary).visibility == View.GONE
        }
    }

    @Test
    fun aRejectedPictureGoesBackToThePreview() {
        val camera = Robolectric.buildActivity(CameraCardActivity::class.java, cameraIntent(certificateScreen())).setup().bound()
        camera.captured()
        // Overwriting the captured file with text leaves no readable picture, so confirm fails and
        // the screen returns to the live preview with a toast instead of finishing.
        File(camera.viewModel!!.cardBean.value!!.picturePath).writeText("not a picture")
        MineScreens.tap(camera.findViewById(R.id.iv_right))
        MineScreens.waitFor("the preview again") { camera.status() == CameraCardViewModel.CameraStatus.PREVIEW }
        assertFalse(camera.isFinishing)
        assertEquals("图片无法识别，请重新拍摄", MineScreens.latestToast())
    }

    @Test
    fun withoutEveryPermissionTheScreenClosesForTheSettings() {
        val intent = cameraIntent(certificateScreen())
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
        // Only CAMERA is granted, without MANAGE_EXTERNAL_STORAGE, so on focus the screen finishes
        // and starts the app-details settings.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val controller = Robolectric.buildActivity(CameraCardActivity::class.java, intent).setup()
        controller.windowFocusChanged(true)
        assertTrue(controller.get().isFinishing)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(controller.get()).nextStartedActivity.action)
    }
}
