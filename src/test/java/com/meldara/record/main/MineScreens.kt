package com.meldara.record.main

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.meldara.common.AppConfig
import com.meldara.common.Const
import com.meldara.common.utils.ActivityManager
import com.meldara.common.utils.SharePreferencesHelper
import com.meldara.network.core.HttpHelper
import com.meldara.network.core.NetConfig
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import server.StubServer
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** Shared steps of the mine, certificate, camera card and privacy screen tests. */
object MineScreens {
    const val CERTIFIED_ID = "110105198503123010"   // agent 10001, phone 13800000001, certified
    const val UNCERTIFIED_ID = "310115199005214029" // agent 10002, no certificate pictures
    const val NO_PHONE_ID = "440305198808081234"    // agent 10003, no phone bound

    /** The server on a free port, from the seed data with [edit] applied to it. */
    fun server(edit: (JsonObject) -> Unit = {}): StubServer {
        val data = Gson().fromJson(File(StubServer.DEFAULT_DATA).readText(), JsonObject::class.java)
        edit(data)
        val file = File.createTempFile("data", ".json").apply { writeText(data.toString()); deleteOnExit() }
        return StubServer(0, file.path).start()
    }

    fun agent(data: JsonObject, uid: String): JsonObject =
        data.getAsJsonArray("agents").map { it.asJsonObject }.first { it.get("uid").asString == uid }

    /** Points the app at the server and logs in by ID number and face check, as the login screen stores it. */
    fun login(ctx: Context, server: StubServer, id: String) {
        resetClickGuards()
        AppConfig.initEnvironmentConfig(ctx)
        AppConfig.BASEURL = server.baseUrl()
        NetConfig.init(ctx)
        HttpHelper.init(ctx, AppConfig.BASEURL)
        val faceCheckId = post(server, "/DRAgentUser/getFaceCheckParam", mapOf("certificate" to id, "scene" to "5"))
            .getAsJsonObject("faceCheckParam").get("faceCheckId").asString
        val tokens = post(server, "/DRAgentUser/login", mapOf("certificate" to id, "scene" to "5", "faceCheckId" to faceCheckId))
        val prefs = SharePreferencesHelper.getInstance(ctx)
        prefs.syncPutString(Const.TOKEN_KEY, "Bearer " + tokens.get("access_token").asString)
        prefs.syncPutString(Const.REFRESH_TOKEN, tokens.get("refresh_token").asString)
        prefs.syncPutString("in_expire", (System.currentTimeMillis() / 1000 + 3600).toString())
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** A server call of the test's own, sending the token [login] stored in [ctx]'s preferences when given. */
    fun post(server: StubServer, path: String, body: Map<String, String>, ctx: Context? = null): JsonObject {
        val builder = Request.Builder().url(server.baseUrl() + path)
            .post(Gson().toJson(body).toRequestBody("application/json".toMediaType()))
        ctx?.let { builder.header("Authorization", SharePreferencesHelper.getInstance(it).getString(Const.TOKEN_KEY)) }
        OkHttpClient().newCall(builder.build()).execute().use {
            return Gson().fromJson(it.body!!.string(), JsonObject::class.java).getAsJsonObject("data")
        }
    }

    fun attach(activity: Activity) = ActivityManager.getScreenManager().attachActivity(activity)

    /** Runs the main looper until [done], letting network threads work. */
    fun waitFor(what: String, done: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > until) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /**
     * The click guards keep the last click's time in statics, which outlive a test while the clock
     * starts anew: set them back as at the app's start.
     */
    fun resetClickGuards() {
        com.meldara.common.utils.ClickCheck::class.java.getDeclaredField("lastClickTime")
            .apply { isAccessible = true }.setLong(com.meldara.common.utils.ClickCheck, Long.MIN_VALUE / 2)
        com.luck.picture.lib.utils.DoubleUtils::class.java.getDeclaredField("lastClickTime")
            .apply { isAccessible = true }.setLong(null, Long.MIN_VALUE / 2)
    }

    /** A tap a second after the last one, past the screens' fast-click guard. */
    fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun latestToast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(com.meldara.common.R.id.tv_message)?.text?.toString()

    /** A small JPEG photo on disk, as the camera or the gallery would give it. */
    fun photo(ctx: Context, name: String): String {
        val img = BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 320) for (y in 0 until 200) img.setRGB(x, y, (x * 0x010000 + y * 0x000100) and 0xFFFFFF)
        val file = File(ctx.cacheDir, name)
        ImageIO.write(img, "jpg", file)
        return file.path
    }

    /** Hands [path] to the picker's result callback, as the picker does when a picture is chosen. */
    fun pick(path: String) {
        val media = LocalMedia().apply { realPath = path; this.path = path }
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(media))
    }

    /** The view with [id] in the latest dialog (the picture sheet), tapped. */
    fun tapInDialog(id: Int) = tap(ShadowDialog.getShownDialogs().last().findViewById<View>(id))
}
