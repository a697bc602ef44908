package com.meldara.record.main

import android.app.Activity
import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.meldara.common.AppConfig
import com.meldara.common.Const
import com.meldara.common.utils.ClickCheck
import com.meldara.common.utils.SharePreferencesHelper
import com.meldara.network.core.HttpHelper
import com.meldara.network.core.NetConfig
import com.meldara.record.R
import com.meldara.record.main.adapter.RecordTaskAdapter
import com.meldara.record.room.entity.DrInfEntity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import server.StubServer
import java.time.Duration

/**
 * The server stand-in with an agent logged in by ID number + face check, the session stored as
 * the login screen stores it, and the app's settings pointed at the server.
 */
class HomeSession(certificate: String = "110105198503123010") {
    val server: StubServer = StubServer(0).start()
    val app: Application = ApplicationProvider.getApplicationContext()
    private var token: String? = null

    init {
        // the fast-click guard keeps the last tap's time across tests, whose clocks start anew
        ClickCheck::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, Long.MIN_VALUE / 2)
        AppConfig.initEnvironmentConfig(app)
        AppConfig.BASEURL = server.baseUrl()
        AppConfig.OSS_ENDPOINT = server.baseUrl()
        AppConfig.OSS_HOST = server.baseUrl() + "/drecord"
        NetConfig.init(app)
        HttpHelper.init(app, AppConfig.BASEURL)
        HttpHelper.init()
        val faceCheckId = post("/DRAgentUser/getFaceCheckParam", mapOf("certificate" to certificate, "scene" to "5"))
            .getAsJsonObject("faceCheckParam").get("faceCheckId").asString
        val tokens = post("/DRAgentUser/login", mapOf("certificate" to certificate, "scene" to "5", "faceCheckId" to faceCheckId))
        val token = "Bearer " + tokens.get("access_token").asString
        this.token = token
        val preferences = SharePreferencesHelper.getInstance(app)
        preferences.syncPutString(Const.TOKEN_KEY, token)
        preferences.syncPutString(Const.REFRESH_TOKEN, tokens.get("refresh_token").asString)
        preferences.syncPutString("in_expire", (System.currentTimeMillis() / 1000 + 7000).toString())
    }

    /** A request to the server as the logged-in agent; returns the reply's data. */
    fun post(path: String, body: Map<String, Any>): JsonObject {
        val builder = Request.Builder().url(server.baseUrl() + path)
            .post(Gson().toJson(body).toRequestBody("application/json".toMediaType()))
        token?.let { builder.header("Authorization", it) }
        OkHttpClient().newCall(builder.build()).execute().use {
            val reply = Gson().fromJson(it.body!!.string(), JsonObject::class.java)
            check(reply.get("ret").asInt == 0) { "$path: $reply" }
            return reply.get("data") as? JsonObject ?: JsonObject()
        }
    }

    /** The drIds the server lists for a tab's status filter (first page of 10). */
    fun drIds(status: Int): List<Int> =
        post("/DRecord/GetDRecordList", mapOf("status" to status, "page" to 1, "pageSize" to 10))
            .getAsJsonArray("drInfoList").map { it.asJsonObject.get("drId").asInt }

    fun stop() = server.stop()
}

/** The screens check the network through their own context's ConnectivityManager: Wi-Fi is up. */
fun <T : Activity> T.online(): T = also {
    val connectivity = baseContext.getSystemService(ConnectivityManager::class.java)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
        ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
}

/** Runs the main looper until the condition holds (network replies arrive on other threads). */
fun waitFor(timeoutMs: Long = 15000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        shadowOf(Looper.getMainLooper()).idle()
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** Lets the time of ClickCheck's fast-click guard pass, then taps. */
fun tap(view: View) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    view.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** A list page of the home screen, by its class. */
fun <T : Fragment> FragmentActivity.page(type: Class<T>): T =
    type.cast(supportFragmentManager.fragments.first { type.isInstance(it) })!!

/** The rows a list page shows. */
fun Fragment.rows(): List<DrInfEntity> =
    (requireView().findViewById<RecyclerView>(R.id.rv).adapter as RecordTaskAdapter).data

/** The view of a list page's row, by the row's drId. */
fun Fragment.rowView(drId: Int): View {
    val rv = requireView().findViewById<RecyclerView>(R.id.rv)
    val position = rows().indexOfFirst { it.data.drId == drId }
    rv.scrollToPosition(position)
    shadowOf(Looper.getMainLooper()).idle()
    return rv.findViewHolderForAdapterPosition(position)!!.itemView
}
