/*
 * Exercises the check screen that comes before recording, under Robolectric. Before each test,
 * permissions are granted, the privacy agreement is accepted, storage, volume and battery are set,
 * and GPS is given a recent location. Each test then opens the screen with an order's extras
 * against HomeSession's server. Helpers find pop-ups in the content view and lay out RecyclerView
 * rows by scrolling and idling the main looper. enter() walks the tap, the screen-capture consent,
 * an optional attendant choice and the record screen's start. tearDown resets the RxJava scheduler
 * hooks and stops the session.
 */
package com.meldara.record.room

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.media.AudioManager
import android.os.BatteryManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.meldara.record.R
import com.meldara.record.entity.EnvironmentEntity
import com.meldara.record.main.HomeSession
import com.meldara.record.main.activity.RecordDetailActivity
import com.meldara.record.main.online
import com.meldara.record.main.tap
import com.meldara.record.main.waitFor
import com.meldara.record.room.activity.EnvironmentMonitorActivity
import com.meldara.record.entity.MessageBean
import com.meldara.record.main.activity.CertificateActivity
import com.meldara.record.room.activity.LocalRecordActivity
import com.meldara.record.room.activity.RemoteRecordActivity
import com.meldara.record.view.pop.StopRecordPop
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.meldara.record.view.pop.AttendantPop
import com.meldara.record.view.pop.NoticePop
import com.meldara.record.view.pop.ShareMessagePop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tencent.qcloudtts.LongTextTTS.LongTextTtsController
import com.tencent.qcloudtts.VoiceSpeed
import android.media.AudioDeviceInfo
import com.meldara.common.AppConfig
import com.meldara.common.Const
import com.meldara.common.utils.SharePreferencesHelper
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.AudioDeviceInfoBuilder
import com.meldara.record.wxapi.WXEntryActivity
import device.PhoneWeChat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EnvironmentMonitorTest {
    /**
     * The Robolectric application, whose system-service shadows and preferences every helper below
     * changes.
     */
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private var session: HomeSession? = null

    @Before
    fun device() {
        // Granted up front so permission requests do not stop the check flow.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_CONNECT)
        // A static setting, so it is reset before each test; the voice preview test raises it so
        // that a preview lasts long enough to observe.
        LongTextTtsController.hostMillisPerChar = 0
        // the user consented at the first start (the location fix asks for it)
        SharePreferencesHelper.getInstance(app).putBoolean(Const.FLAG_PRIVACY_AGREEMENT, true)
        // Defaults that pass all three device checks: 2048 MiB free, volume 10 of 15, battery 80.
        device(freeMiB = 2048, volume = 10, battery = 80)
        // GPS enabled plus a fresh passive fix, so steps that need a location find one already
        // there.
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, Location(LocationManager.PASSIVE_PROVIDER).apply {
            latitude = 39.9; longitude = 116.4; time = System.currentTimeMillis() })
    }

    @After
    fun tearDown() {
        // Clears any TestScheduler a test installed for the computation scheduler, so later tests
        // run their timers on the normal scheduler.
        RxJavaPlugins.reset()
        session?.stop()
    }

    /** Free space on /data, media volume out of maxVolume, battery percentage. */
    private fun device(freeMiB: Long, volume: Int, battery: Int, maxVolume: Int = 15) {
        // The last argument is the available block count; 256 blocks of 4096 bytes make one MiB,
        // so freeMiB = 500 gives 128 000 blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4 * 1024, 0, (freeMiB * 256).toInt())
        val audio = app.getSystemService(AudioManager::class.java)
        // The maximum is set before the stream volume, so a volume such as 7 is judged against 14
        // and not against the previous maximum.
        shadowOf(audio).setStreamMaxVolume(maxVolume)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
        // The battery check reads this capacity property as a percentage.
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, battery)
    }

    /**
     * setup() runs create, start and resume before the screen is returned.
     */
    private fun open(intent: Intent): EnvironmentMonitorActivity =
        Robolectric.buildActivity(EnvironmentMonitorActivity::class.java, intent).setup().get().online()

    private fun order(drId: Int, recordType: Int, taskType: Int = 1) = Intent(app, EnvironmentMonitorActivity::class.java)
        .putExtra("record_type", recordType).putExtra("drId", drId).putExtra("taskType", taskType)

    /**
     * Pop-ups are added as children of the content view; the last child of the type is the one
     * shown most recently.
     */
    private inline fun <reified T : View> Activity.pop(): T? =
        findViewById<ViewGroup>(android.R.id.content).children.filterIsInstance<T>().lastOrNull()

    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Scrolling and idling lay out the row, so a view holder exists even for a position that
     * started off screen.
     */
    private fun RecyclerView.row(position: Int): View {
        scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Returns the resource id the icon was created from, for comparison with the play and stop
     * mipmaps.
     */
    private fun RecyclerView.playIcon(position: Int) =
        shadowOf(row(position).findViewById<ImageView>(R.id.image_voice_state).drawable).createdFromResId

    @Suppress("UNCHECKED_CAST")
    private fun Activity.rows(id: Int) =
        (findViewById<RecyclerView>(id).adapter as BaseQuickAdapter<EnvironmentEntity, *>).data

    /**
     * Null when no toast has been shown yet.
     */
    private fun latestToast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(com.meldara.common.R.id.tv_message)?.text?.toString()

    /** Taps enter, gives the screen capture consent and waits for the record screen's intent. */
    private fun EnvironmentMonitorActivity.enter(chooseAttendant: Int? = null): Intent {
        tap(findViewById(R.id.enter_room))
        // The tap first asks for screen-capture consent for a result; clearing the started list
        // removes that request, so the next started activity is the record screen.
        val consent = shadowOf(this).nextStartedActivityForResult
        shadowOf(this).clearNextStartedActivities()
        // Any intent with RESULT_OK counts as consent; the record intent later carries this result
        // code.
        shadowOf(this).receiveResult(consent.intent, Activity.RESULT_OK, Intent("projection"))
        shadowOf(Looper.getMainLooper()).idle()
        // The row index picks how the attendants are placed for a remote order.
        if (chooseAttendant != null) {
            val attendant = pop<AttendantPop>()!!
            tap(attendant.findViewById<RecyclerView>(R.id.rv_data).row(chooseAttendant))
        }
        var started: Intent? = null
        // nextStartedActivity takes one entry off the queue, so it is polled until the record
        // screen's intent appears.
        waitFor { started = shadowOf(this).nextStartedActivity; started != null }
        return started!!
    }

    @Test
    fun fromTheOrderTheRoomIsCreatedCheckedSharedAndEntered() {
        val session = HomeSession().also { session = it }
        val detail = Robolectric.buildActivity(RecordDetailActivity::class.java,
            Intent(app, RecordDetailActivity::class.java).putExtra("drId", 1002)).setup().get()
        // The button gets its listener only after the detail has loaded; a tap before then would
        // do nothing.
        waitFor { detail.findViewById<View>(R.id.tv_remote_record).hasOnClickListeners() }
        tap(detail.findViewById(R.id.tv_remote_record))
        // The intent the detail screen started is replayed to build the check screen the way its
        // caller opened it.
        val env = open(shadowOf(detail).nextStartedActivity)

        // the room is created: the check page with its notice
        waitFor { env.shown(R.id.ll_container) }
        assertFalse(env.shown(R.id.rl_container))
        val notice = env.pop<NoticePop>()!!
        tap(notice.findViewById(R.id.tv_left))
        assertFalse(notice.isShow)

        // the device checks: storage, volume and battery pass here; the verdict shows 3 s after the ping
        assertEquals(listOf(true, true, true), env.rows(R.id.rv_environment).drop(1).map { it.state })
        // Each poll idles the looper for 3 s, until either the approval icon or the refusal icon
        // shows.
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); env.shown(R.id.image_state_approval) || env.shown(R.id.image_state_unapproval) }

        // a voice preview plays and the play icon comes back; choosing the third speed keeps it
        val voices = env.findViewById<RecyclerView>(R.id.rv_voice)
        // At 50 ms per character the preview still plays right after the click, so the stop icon
        // can be seen; idling 10 s then lets it finish.
        LongTextTtsController.hostMillisPerChar = 50
        voices.row(2).findViewById<View>(R.id.ll_voice).performClick()
        assertEquals(R.mipmap.icon_stop, voices.playIcon(2))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(R.mipmap.icon_start, voices.playIcon(2))
        tap(voices.row(2))
        // Only the tapped third row is selected; the other voices are cleared.
        assertEquals(listOf(false, false, true), env.rows(R.id.rv_voice).map { it.state })

        // share by SMS to the one member with a phone
        tap(env.findViewById(R.id.tv_share))
        // The share dialog offers message, copy and WeChat; each step below opens it again.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_message))
        val sms = env.pop<ShareMessagePop>()!!
        tap(sms.findViewById<RecyclerView>(R.id.rv_person).row(0))
        tap(sms.findViewById(R.id.tv_confirm))
        waitFor { latestToast() == "发送成功" }
        // After sharing, the check page stays as it was.
        assertTrue(env.shown(R.id.ll_container))

        // copy the invitation
        tap(env.findViewById(R.id.tv_share))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_copy))
        val copied = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        // The copied text is kept so the WeChat share can be matched to the same room.
        assertTrue(copied, copied.contains("microAppMidPage?roomId="))
        assertEquals("复制成功", latestToast())
        assertTrue(env.shown(R.id.ll_container))
        assertFalse(env.shown(R.id.load_view))

        // share by WeChat: it gets the mini program's page of the room, and its answer closes WXEntryActivity
        PhoneWeChat.install(app)
        tap(env.findViewById(R.id.tv_share))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_weixin))
        val shared = PhoneWeChat.open(app, shadowOf(env).nextStartedActivity)!!
        // The regex takes "roomId=<digits>" from the clipboard text; the trailing space ensures
        // the shared page names exactly that room and no longer id.
        assertTrue(shared, shared.contains("index.html?" + Regex("roomId=\\d+").find(copied)!!.value + " "))
        // WXEntryActivity finishes as soon as it has handled WeChat's answer.
        assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get().isFinishing)

        // enter: the insured (or guardian) is with the agent
        val record = env.enter(chooseAttendant = 2)
        // A remote order leads to RemoteRecordActivity with recordType 2, and resultCode is the
        // consent result handed back in enter().
        assertEquals(RemoteRecordActivity::class.java.name, record.component!!.className)
        assertEquals(1002, record.getIntExtra("drId", 0))
        assertEquals(2, record.getIntExtra("recordType", 0))
        assertEquals(Activity.RESULT_OK, record.getIntExtra("resultCode", 0))
        // room_option is a JSON string; its voiceSpeed must match the third voice chosen above.
        val option = JsonParser.parseString(record.getStringExtra("room_option")).asJsonObject
        assertEquals(VoiceSpeed.VOICE_SPEED_VERY_FAST.num, option.get("voiceSpeed").asInt)
        // The check screen finishes itself once it has started the record screen.
        assertTrue(env.isFinishing)
    }

    /**
     * Collects the type of each MessageBean posted on EventBus; registered only around the step
     * that should post a refresh.
     */
    class Refreshes {
        val types = mutableListOf<Int>()
        @Subscribe fun on(event: MessageBean) { types.add(event.type) }
    }

    /** The server's record of who entered: owner and participants of the term. */
    private fun term(record: Intent): Pair<String, Set<String>> {
        // Looks up the term by the termId the record intent carries and returns its owner and the
        // set of its participants.
        val info = session!!.post("/DRecord/GetTermBriefInfo", mapOf("termId" to record.getStringExtra("termId")!!)).getAsJsonObject("termInfo")
        return info.get("ownerManId").asString to info.getAsJsonArray("participant").map { it.asJsonObject.get("manId").asString }.toSet()
    }

    /**
     * Maps an array of objects to the set of their roleId strings.
     */
    private fun JsonObject.ids(key: String) = getAsJsonArray(key).map { it.asJsonObject.get("roleId").asString }.toSet()

    @Test
    fun eachCheckPassesOnlyAboveItsThreshold() {
        session = HomeSession()
        // Each value sits at its failing edge: 500 MiB, volume 7 of 14 (exactly half), 30 percent.
        // The next step raises each by one, so each check passes only strictly above its edge.
        device(freeMiB = 500, volume = 7, battery = 30, maxVolume = 14)
        val env = open(order(1001, 1))
        waitFor { env.shown(R.id.ll_container) }
        assertEquals(listOf(false, false, false), env.rows(R.id.rv_environment).drop(1).map { it.state })
        device(freeMiB = 501, volume = 8, battery = 31, maxVolume = 14)
        // Detecting again reads the new device values without reopening the screen.
        tap(env.findViewById(R.id.detect_environment))
        assertEquals(listOf(true, true, true), env.rows(R.id.rv_environment).drop(1).map { it.state })
    }

    @Test
    fun localTakesEveryoneRemoteTheAgentAndTheChosenAttendants() {
        val session = HomeSession().also { session = it }
        // local: all three members enter, the agent (role 1) owns the room
        val local = open(order(1002, 1)).apply { waitFor { shown(R.id.ll_container) } }.enter()
        assertEquals(LocalRecordActivity::class.java.name, local.component!!.className)
        // A local order: agent A10001 owns the term and all three members take part.
        assertEquals("A10001" to setOf("A10001", "C002", "C003"), term(local))
        assertEquals(setOf("A10001", "C002", "C003"), JsonParser.parseString(local.getStringExtra("room_option")).asJsonObject.ids("owners"))

        // remote: only after a share (here WeChat, with no WeChat on the device); the attendant rows
        // are "all apart", "the applicant is with me", "the insured (or guardian) is with me"
        for ((row, entering) in listOf(0 to setOf("A10001"), 1 to setOf("A10001", "C002"))) {
            // A fresh screen opens on each pass; row 0 lets only the agent enter, row 1 the agent
            // and C002.
            val env = open(order(1002, 2)).apply { waitFor { shown(R.id.ll_container) } }
            tap(env.findViewById(R.id.enter_room))
            // Entering a remote room before any share is refused with a toast.
            assertEquals("请先分享链接给投保或被保人", latestToast())
            tap(env.findViewById(R.id.tv_share))
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_weixin))
            // the second time, GPS is off at first: the choice opens its settings and is made again
            val gps = shadowOf(app.getSystemService(LocationManager::class.java))
            // GPS is on for the first pass and off for the second.
            gps.setProviderEnabled(LocationManager.GPS_PROVIDER, row == 0)
            // With GPS off, enter() returns the settings intent, so remote is replaced after the
            // choice is made again.
            var remote = env.enter(chooseAttendant = row)
            if (row == 1) {
                gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
                // The attendant pop-up is still showing, so the same row is tapped again.
                tap(env.pop<AttendantPop>()!!.findViewById<RecyclerView>(R.id.rv_data).row(row))
                waitFor { shadowOf(env).nextStartedActivity?.also { remote = it } != null }
            }
            assertEquals("A10001" to entering, term(remote))
            val option = JsonParser.parseString(remote.getStringExtra("room_option")).asJsonObject
            // The size is checked too, because the set comparison below would hide duplicate
            // owners.
            assertEquals(entering.size, option.getAsJsonArray("owners").size())
            assertEquals(entering, option.ids("owners"))
            // roles always lists all three members, whoever enters.
            assertEquals(setOf("A10001", "C002", "C003"), option.ids("roles"))
        }
    }

    @Test
    fun serverCodes() {
        val session = HomeSession().also { session = it }
        // a member's ID has expired: its dialog, then the certificate screen
        val expired = open(order(1005, 1))
        // The dialog appears only after the server's reply arrives.
        waitFor { expired.pop<StopRecordPop>() != null }
        val dialog = expired.pop<StopRecordPop>()!!
        assertEquals("吴昊的身份证已过期，请更新证件后再录制", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        // Its button starts CertificateActivity and finishes the check screen.
        tap(dialog.findViewById(R.id.stop_record))
        assertEquals(CertificateActivity::class.java.name, shadowOf(expired).nextStartedActivity.component!!.className)
        assertTrue(expired.isFinishing)

        // the order's state changed: a toast and the lists are told to refresh
        val refreshes = Refreshes().also { EventBus.getDefault().register(it) }
        open(order(1008, 1))
        waitFor { latestToast() == "双录单状态已变化，请刷新重试" }
        // Unregistered before the assertion, so later posts cannot change the recorded types.
        EventBus.getDefault().unregister(refreshes)
        // Exactly one event, of type 1.
        assertEquals(listOf(1), refreshes.types)

        // any other refusal shows the error page with the server's message, and its retry asks again
        val refused = open(order(1003, 2))
        waitFor { refused.shown(R.id.load_view) }
        assertEquals("该双录单不支持此录制方式", refused.findViewById<TextView>(R.id.tv_error).text.toString())
        var replies = 0
        // LiveData's observeForever delivers the current value at once, so replies is 1 after
        // registering; reaching 2 means the retry got a new reply.
        refused.viewModel!!._toastEvent.observeForever { replies++ }
        tap(refused.findViewById(R.id.tv_retry))
        waitFor { replies == 2 }
        // A repeated refusal keeps the error page.
        assertTrue(refused.shown(R.id.load_view))
    }

    @Test
    fun resourcesNotReadyAreAskedForAgainUntilTheRoomIsReady() {
        val clock = TestScheduler()
        // The TestScheduler replaces the computation scheduler, so the screen's repeated asks
        // advance only through advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val session = HomeSession().also { session = it }
        // a recording of the order began a moment ago and has not ended
        val room = session.post("/DRecord/CreateRoom", mapOf("drId" to 1001, "remoteType" to 1, "taskType" to 1)).get("roomId").asInt
        // Entering the room and then beginning to record leaves a recording of order 1001 running.
        val termId = session.post("/DRecord/EnterRoom", mapOf("roomId" to room, "ownerManId" to "A10001",
            "participantManId" to listOf("A10001", "C001"), "termType" to 1)).get("termId").asString
        session.post("/DRecord/BeginRecord", mapOf("roomId" to room))
        val env = open(order(1001, 1))
        // Waits until the first reply has been posted to _toastEvent.
        waitFor { env.viewModel?._toastEvent?.value == "360801" }
        var replies = 0
        // The current value counts as the first reply, so replies >= 2 means the screen asked
        // again.
        env.viewModel!!._toastEvent.observeForever { replies++ }
        assertTrue(env.shown(R.id.rl_container))
        // the timer starts on another thread: the clock moves on in 5 s steps until the next reply
        waitFor { clock.advanceTimeBy(5, TimeUnit.SECONDS); replies >= 2 }
        assertFalse(env.shown(R.id.ll_container))
        // it ends; a later ask gets the room
        session.post("/DRecord/cancelRecord", mapOf("termId" to termId))
        waitFor { clock.advanceTimeBy(5, TimeUnit.SECONDS); env.shown(R.id.ll_container) }
    }

    @Test
    fun plainMessagesOnlyToastTheHeadsetCheckLeavesTheAudioModeAndARetryEntersOnce() {
        session = HomeSession()
        val audio = app.getSystemService(AudioManager::class.java)
        val env = open(order(1001, 1)).apply { waitFor { shown(R.id.ll_container) } }

        // a wired headset blocks entering, with a toast on the check page
        shadowOf(audio).setInputDevices(listOf(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()))
        tap(env.findViewById(R.id.enter_room))
        // Handing back the consent leads to the headset check.
        shadowOf(env).receiveResult(shadowOf(env).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent("projection"))
        shadowOf(env).clearNextStartedActivities()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请关闭蓝牙耳机或者拔掉有线耳机", latestToast())
        assertTrue(env.shown(R.id.ll_container))
        assertFalse(env.shown(R.id.load_view))
        // The check leaves the audio mode at MODE_NORMAL after it runs.
        assertEquals(AudioManager.MODE_NORMAL, audio.mode)
        // With no input devices, the later attempts pass the headset check.
        shadowOf(audio).setInputDevices(listOf())

        // the first attempt finds no server: a toast; the second one starts the record screen once
        val savedBaseUrl = AppConfig.BASEURL
        // Nothing answers on port 9 of the loopback address, so this attempt's request fails.
        AppConfig.BASEURL = "http://127.0.0.1:9"
        tap(env.findViewById(R.id.enter_room))
        shadowOf(env).receiveResult(shadowOf(env).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent("projection"))
        shadowOf(env).clearNextStartedActivities()
        // rl_container hides once the failed request has finished.
        waitFor { !env.shown(R.id.rl_container) }
        assertTrue(env.shown(R.id.ll_container))
        // Restored before the second attempt so that it reaches the server.
        AppConfig.BASEURL = savedBaseUrl
        assertEquals(LocalRecordActivity::class.java.name, env.enter().component!!.className)
        // The sleep and idle give a possible second start time to appear; null shows the record
        // screen started once only.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, shadowOf(env).nextStartedActivity)
    }
}
