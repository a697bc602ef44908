package com.meldara.record.launch

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.meldara.common.AppConfig
import com.meldara.common.utils.ClickCheck
import com.meldara.common.utils.SharePreferencesHelper
import com.meldara.network.core.HttpHelper
import com.meldara.record.R
import com.meldara.record.main.tap
import com.meldara.record.main.waitFor
import com.meldara.record.view.LoginEditText
import com.meldara.record.view.SlideValidateView
import com.meldara.record.view.pop.SlidingBlockPop
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.StubServer
import java.io.File

/**
 * The server stand-in (its settings changed where a test says so), the app pointed at it, and
 * what the phone provides: Picasso's content provider, the camera permission granted.
 */
class LaunchSession(settings: Map<String, Any> = emptyMap()) {
    val app: Application = ApplicationProvider.getApplicationContext()
    val server: StubServer
    val preferences: SharePreferencesHelper get() = SharePreferencesHelper.getInstance(app)

    init {
        // the fast-click guard keeps the last tap's time across tests, whose clocks start anew
        ClickCheck::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, Long.MIN_VALUE / 2)
        server = StubServer(0, dataFile(settings)).start()
        AppConfig.BASEURL = server.baseUrl()
        HttpHelper.init(app, AppConfig.BASEURL)
        HttpHelper.init()
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.meldara.record.com.squareup.picasso")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    private fun dataFile(settings: Map<String, Any>): String {
        if (settings.isEmpty()) return StubServer.DEFAULT_DATA
        val data = JsonParser.parseString(File(StubServer.DEFAULT_DATA).readText()).asJsonObject
        val target = data.getAsJsonObject("settings")
        settings.forEach { (k, v) -> target.add(k, com.google.gson.Gson().toJsonTree(v)) }
        return File.createTempFile("data", ".json").apply { deleteOnExit(); writeText(data.toString()) }.path
    }

    fun stop() = server.stop()

    /** The next activity the app started, as the system received it. */
    fun started(): Intent? = shadowOf(app).nextStartedActivity

    /** Starts the screen an intent names, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
}

/** The text of the last toast (the app's toasts carry their own view). */
fun lastToast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(com.meldara.common.R.id.tv_message)?.text?.toString()

/** The send-code control of the login screen's code field. */
fun LoginNewActivity.sendCode() = tap(findViewById<LoginEditText>(R.id.let_edittext_verification).findViewById(R.id.v_touch_msg))

/**
 * Solves the slider check as a user does: waits for the puzzle, drags the piece from where it is
 * drawn to the gap the puzzle data names, then lifts.
 */
fun LoginNewActivity.solveSlider() {
    var slide: SlideValidateView? = null
    waitFor { slide = findViewById(R.id.slide); slide?.let { it.width > 0 } == true }
    val view = slide!!
    view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
    val pop = generateSequence(view.parent) { it.parent }.filterIsInstance<SlidingBlockPop>().first()
    val scale = view.width / pop.dataBean.width.toFloat()
    val y = pop.dataBean.inity * scale
    val from = pop.dataBean.initx * scale
    val to = pop.dataBean.targetX!! * scale
    val down = SystemClock.uptimeMillis()
    fun touch(action: Int, x: Float) {
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))
        Thread.sleep(30)
        shadowOf(Looper.getMainLooper()).idle()
    }
    touch(MotionEvent.ACTION_DOWN, from)
    for (i in 1..10) touch(MotionEvent.ACTION_MOVE, from + (to - from) * i / 10)
    touch(MotionEvent.ACTION_UP, to)
}

/** Logs in with a phone number and its SMS code, the slider check first when the server asks. */
fun LaunchSession.smsLogin(login: LoginNewActivity, phone: String) {
    login.findViewById<LoginEditText>(R.id.let_edittext_account).setText(phone)
    tap(login.findViewById(R.id.checkbox))
    login.sendCode()
    login.solveSlider()
    val code = login.findViewById<LoginEditText>(R.id.let_edittext_verification)
    // sent: the send control counts down, disabled
    waitFor { !code.findViewById<View>(R.id.v_touch_msg).isEnabled }
    code.setText(server.lastSmsCode(phone)!!)
    tap(login.findViewById(R.id.tv_commit))
}
