// Stand-in for the phone: hosts the app under Robolectric, starts the server stand-in and the app
// from its launcher, and reads a user's commands from standard input (see README, "The start").
// As the phone's system it installs the content providers the app's manifest declares and its own
// media store and camera app (PhoneMedia), its back camera (PhoneCamera), its WeChat (PhoneWeChat)
// and its screen recorder (ScreenRecorder). It answers
// the system as a user would: the app's permissions are granted, an activity started
// for a result outside the app (screen capture, system pages) returns RESULT_OK. The customers' own
// devices in a remote session are played through RemoteMember (command "member").
package device

import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebView
import android.widget.Checkable
import android.widget.EditText
import android.widget.TextView
import com.meldara.common.AppConfig
import com.meldara.network.core.HttpHelper
import com.meldara.network.core.HttpHelper2
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import server.StubServer
import java.io.File
import java.io.FileOutputStream
import java.io.PrintStream
import java.net.BindException
import java.net.URI
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess

/** `java -cp <test class path> device.Main`: runs the phone and exits when it is done. */
object Main {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore().run(Device::class.java)
        result.failures.forEach { println("[device failed] ${it.trace}") }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi",
    shadows = [ScreenRecorder::class, PhoneSurfaceView::class, PhoneCameraSession::class, PhoneImageReader::class, PhoneImage::class])
class Device {
    @Test
    fun run() = Phone().run()
}

class Phone {
    /** What the user sees; the app's and the server's own output goes to standard error (the log). */
    private val out = System.out
    private val app = RuntimeEnvironment.getApplication()
    private val input = LinkedBlockingQueue<String>()
    private val stack = ArrayList<Screen>()
    private var lastStep = System.currentTimeMillis()
    private var toasts = 0
    private var quit = false
    private lateinit var server: StubServer

    /** One activity on the back stack; the requester gets its result when it finishes. */
    private class Screen(val controller: ActivityController<out Activity>, val requester: Activity?, val requestCode: Int) {
        val activity: Activity get() = controller.get()
        var resumed = true
    }

    /** The commands: name → (usage, action). */
    val commands = linkedMapOf<String, Pair<String, (List<String>) -> Unit>>(
        "screen" to ("screen" to { _ -> printScreen() }),
        "tap" to ("tap <id or text>" to { a -> tap(a.joinToString(" ")) }),
        "type" to ("type <id> <text>" to { a -> type(a[0], a.drop(1).joinToString(" ")) }),
        "swipe" to ("swipe <x1> <y1> <x2> <y2> [ms]" to { a -> swipe(a.map { it.toFloat() }) }),
        "back" to ("back" to { _ -> top()?.activity?.onBackPressed() }),
        "wait" to ("wait <ms>" to { a -> pump(a[0].toLong()) }),
        "shot" to ("shot <file.png>" to { a -> shot(File(a[0])) }),
        "member" to ("member <manId> [join [<latitude> <longitude>] | reply [<words>] | leave]" to { a -> member(a) }),
        "say" to ("say <text>" to { a -> com.tencent.aai.AAIClient.hostSay(a.joinToString(" ")) }),
        "faces" to ("faces <n>" to { a -> com.google.mediapipe.solutions.facedetection.FaceDetection.hostFaceCount = a[0].toInt() }),
        "quit" to ("quit" to { _ -> quit = true }),
    )

    private fun show(line: Any?) = out.println(line)

    fun run() {
        System.setOut(SmsLog(out))
        startServer()
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS or PackageManager.GET_PROVIDERS)
        shadowOf(app).grantPermissions(*(info.requestedPermissions ?: emptyArray()))
        // a service the app binds runs, as on a phone (Robolectric binds none by default)
        System.setProperty("robolectric.bindRealServices", "true")
        // where the phone is and how it stands: a position fix, free storage, media volume, battery
        shadowOf(app.getSystemService(android.location.LocationManager::class.java)).setLastKnownLocation(android.location.LocationManager.PASSIVE_PROVIDER,
            android.location.Location(android.location.LocationManager.PASSIVE_PROVIDER).apply { latitude = 39.9087; longitude = 116.3975; time = System.currentTimeMillis() })
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 16 * 1024 * 1024, 0, 8 * 1024 * 1024)
        app.getSystemService(android.media.AudioManager::class.java).setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 12, 0)
        shadowOf(app.getSystemService(android.os.BatteryManager::class.java)).setIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CAPACITY, 80)
        for (provider in info.providers ?: emptyArray()) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(provider.name) as Class<ContentProvider>, provider.authority)
        }
        // the phone's own media store, with the photos in its camera folder, and its camera app
        PhoneMedia.seed()
        Robolectric.setupContentProvider(PhoneMedia::class.java, android.provider.MediaStore.AUTHORITY)
        val camera = ComponentName("com.android.camera", "com.android.camera.Camera")
        shadowOf(app.packageManager).addActivityIfNotPresent(camera)
        shadowOf(app.packageManager).addIntentFilterForActivity(camera, android.content.IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        // the phone's WeChat (PhoneWeChat)
        PhoneWeChat.install(app)
        // the phone's back camera, which CameraX finds through the system's camera service
        PhoneCamera.install(app)
        // the phone's media player (it decodes nothing): a recording of its screen plays for as long as
        // it was recorded, any other video for 10 s
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(ScreenRecorder.length(it) ?: 10_000, 100) }
        // its screen recorder records what the screen shows
        ScreenRecorder.drawScreen = ::drawScreen
        Thread({
            val reader = System.`in`.bufferedReader()
            do {
                val line = reader.readLine()
                input.put(line ?: "quit")
            } while (line != null)
        }, "stdin").apply { isDaemon = true }.start()
        launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, null, -1)
        pump(300)
        while (!quit) {
            val line = input.poll(10, TimeUnit.MILLISECONDS)
            if (line == null) {
                step()
                continue
            }
            val words = line.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
            if (words.isEmpty()) continue
            val command = commands[words[0]]
            try {
                if (command == null) show("? commands: " + commands.values.joinToString(", ") { it.first })
                else command.second(words.drop(1))
            } catch (e: Exception) {
                show("! ${words[0]}: ${e.message ?: e}")
                e.printStackTrace()
            }
            pump(150)
        }
        server.stop()
    }

    /** The server stand-in on the port the app's settings name (or any free one if it is taken). */
    private fun startServer() {
        server = try {
            StubServer(URI(AppConfig.BASEURL).port).start()
        } catch (e: BindException) {
            StubServer(0).start().also {
                AppConfig.BASEURL = it.baseUrl()
                AppConfig.OSS_ENDPOINT = it.baseUrl()
                AppConfig.OSS_HOST = it.baseUrl() + "/" + AppConfig.OSS_BUCKET
                HttpHelper.init(app, AppConfig.BASEURL)
                HttpHelper2.init(app, AppConfig.BASEURL)
            }
        }
        show("[server] ${server.baseUrl()}")
    }

    // ---- time: the main looper follows the wall clock ----

    private fun pump(ms: Long) {
        val end = System.currentTimeMillis() + ms
        do {
            step()
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }

    private fun step() {
        val now = System.currentTimeMillis()
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((now - lastStep).coerceAtLeast(0)))
            lastStep = now
            manageActivities()
            reportToasts()
            drawFrame()
        } catch (e: Throwable) {
            lastStep = now
            show("[crash] $e")
            e.stackTrace.take(8).forEach { show("    at $it") }
        }
    }

    // ---- the activity manager ----

    private fun top(): Screen? = stack.lastOrNull()

    private fun launch(intent: Intent, requester: Activity?, requestCode: Int) {
        val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
        if (info == null || info.packageName != app.packageName) {
            show("[system] opens ${PhoneWeChat.open(app, intent) ?: "${intent.action ?: ""} ${intent.dataString ?: intent.component?.className ?: ""}".trimEnd()}")
            // the phone's camera app takes the shot where the app asks for it
            if (intent.action == android.provider.MediaStore.ACTION_IMAGE_CAPTURE) intent.getParcelableExtra<android.net.Uri>(android.provider.MediaStore.EXTRA_OUTPUT)?.let { PhoneMedia.shoot(app, it) }
            if (requester != null && requestCode >= 0) shadowOf(requester).callOnActivityResult(requestCode, Activity.RESULT_OK, Intent())
            return
        }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(info.name) as Class<out Activity>
        val previous = top()
        if (previous != null && previous.resumed) {
            previous.controller.windowFocusChanged(false)
            previous.controller.pause()
            previous.resumed = false
        }
        try {
            val controller = Robolectric.buildActivity(cls, Intent(intent).setComponent(ComponentName(app, info.name)))
            stack += Screen(controller, requester, requestCode)
            controller.setup()
            // the window on top has the focus, as the phone's window manager gives it
            controller.windowFocusChanged(true)
            show("[screen] ${cls.simpleName}")
        } catch (e: Throwable) {
            show("[crash] ${cls.simpleName}: $e")
            e.stackTrace.take(8).forEach { show("    at $it") }
        }
        previous?.controller?.stop()
    }

    private fun manageActivities() {
        while (true) {
            val started = shadowOf(app).nextStartedActivity ?: break
            val forResult = shadowOf(app).peekNextStartedActivityForResult()
            val requestCode = if (forResult?.intent === started) shadowOf(app).nextStartedActivityForResult.requestCode else -1
            launch(started, top()?.activity, requestCode)
        }
        val finishing = stack.filter { it.activity.isFinishing }
        if (finishing.isEmpty()) return
        val wasTop = top()
        for (s in finishing) {
            if (s.resumed) s.controller.pause()
            if (s !== wasTop || s.resumed) s.controller.stop()
            s.controller.destroy()
            stack.remove(s)
        }
        val now = top()
        if (now == null) {
            show("[app closed]")
            return
        }
        if (!now.resumed) {
            now.controller.restart()
            for (s in finishing) if (s.requester === now.activity && s.requestCode >= 0) {
                val result = shadowOf(s.activity)
                shadowOf(now.activity).callOnActivityResult(s.requestCode, result.resultCode, result.resultIntent)
            }
            now.controller.resume()
            now.controller.windowFocusChanged(true)
            now.resumed = true
            show("[screen] ${now.activity.javaClass.simpleName}")
        }
    }

    private fun reportToasts() {
        val shown = ShadowToast.shownToastCount()
        if (shown > toasts) {
            val toast = ShadowToast.getLatestToast()
            val text = ShadowToast.getTextOfLatestToast() ?: (toast?.view?.let { texts(it).firstOrNull() }) ?: ""
            show("[toast] $text")
        }
        toasts = shown
    }

    // ---- the customers' own devices in a remote session ----

    private val members = HashMap<String, RemoteMember>()

    /**
     * A customer's device in the room of the record screen on top: joins it with a stream (at a
     * location when given), carries out the action waiting on the person (saying the words when
     * given), leaves; with no verb, tells what waits on them.
     */
    private fun member(a: List<String>) {
        val man = a.getOrNull(0) ?: throw IllegalArgumentException("member <manId> [join|reply|leave]")
        when (a.getOrNull(1)) {
            "join" -> {
                val roomId = top()?.activity?.intent?.getIntExtra("roomId", 0) ?: 0
                require(roomId != 0) { "no recording room on screen" }
                val member = members[man]?.takeIf { it.roomId == roomId } ?: RemoteMember(app, roomId, man).also { members[man] = it }
                val stream = member.join(a.getOrNull(2)?.toDouble(), a.getOrNull(3)?.toDouble())
                show("[member] $man joined room $roomId with stream $stream")
            }
            "reply" -> show("[member] $man " + (members[man]?.reply(a.drop(2).joinToString(" ").ifEmpty { null }) ?: "has nothing to do"))
            "leave" -> {
                members[man]?.leave()
                show("[member] $man left")
            }
            else -> show("[member] $man " + (members[man]?.waitingFor?.let { "is waited on at step/action/seq $it" } ?: "has nothing to do"))
        }
    }

    // ---- the screen ----

    /** The top activity's windows, bottom first (the activity, then popups and dialogs). */
    private fun windows(): List<View> {
        val activity = top()?.activity ?: return emptyList()
        val wm = WindowManagerGlobal.getInstance()
        return wm.viewRootNames.mapNotNull { wm.getRootView(it) }
            .filter { it.isShown && (it === activity.window.decorView || owner(it.context) === activity) }
    }

    private fun owner(c: android.content.Context?): Activity? {
        var ctx = c
        while (ctx is android.content.ContextWrapper) {
            if (ctx is Activity) return ctx
            ctx = ctx.baseContext
        }
        return null
    }

    private fun idName(v: View): String? =
        if (v.id == View.NO_ID) null else try {
            if (v.resources.getResourcePackageName(v.id) == "android") null else v.resources.getResourceEntryName(v.id)
        } catch (e: Exception) {
            null
        }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun content(root: View): View = root.findViewById(android.R.id.content) ?: root

    private fun walk(v: View, depth: Int, visit: (View, Int) -> Unit) {
        if (!v.isShown || offScreen(v)) return
        val listed = idName(v) != null || (v is TextView && v.text.isNotEmpty())
        if (listed) visit(v, depth)
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), if (listed) depth + 1 else depth, visit)
    }

    /** Wholly outside the display (a pager's other pages). */
    private fun offScreen(v: View): Boolean {
        val loc = IntArray(2).also { v.getLocationOnScreen(it) }
        val metrics = v.resources.displayMetrics
        return loc[0] >= metrics.widthPixels || loc[1] >= metrics.heightPixels || loc[0] + v.width < 0 || loc[1] + v.height < 0
    }

    private fun printScreen() {
        val top = top() ?: return show("(no app on screen)")
        show("== ${top.activity.javaClass.simpleName}")
        for (root in windows()) {
            if (root !== top.activity.window.decorView) show("-- window")
            walk(content(root), 0) { v, depth ->
                val loc = IntArray(2).also { v.getLocationOnScreen(it) }
                val line = StringBuilder("  ".repeat(depth)).append(idName(v) ?: "-").append("  ").append(v.javaClass.simpleName)
                if (v is TextView) line.append("  \"").append(v.text.toString().replace("\n", "\\n")).append('"')
                if (v is EditText && v.text.isEmpty() && !v.hint.isNullOrEmpty()) line.append(" (").append(v.hint).append(')')
                if (v is Checkable) line.append(if (v.isChecked) "  [checked]" else "  [unchecked]")
                if (v is WebView) line.append("  ").append(page(shadowOf(v).lastLoadedUrl))
                if (!v.isEnabled) line.append("  [disabled]")
                line.append("  [${loc[0]},${loc[1]}][${loc[0] + v.width},${loc[1] + v.height}]")
                show(line)
            }
        }
    }

    /** What the web view shows: its address and the page's title, as the phone's browser engine loads it. */
    private fun page(url: String?): String {
        url ?: return ""
        val title = try {
            Regex("<title>(.*?)</title>").find(URI(url).toURL().readText())?.groupValues?.get(1) ?: ""
        } catch (e: Exception) {
            "(${e.javaClass.simpleName})"
        }
        return "$url  \"$title\""
    }

    /** A view by id (or "parent/id"), else by its text, topmost window first. */
    private fun find(spec: String): View? {
        val roots = windows().reversed().map { content(it) }
        val path = spec.split("/")
        for (root in roots) {
            var found: View? = null
            walk(root, 0) { v, _ ->
                if (found == null && idName(v) == path.last() && (path.size == 1 || hasAncestor(v, path[0]))) found = v
            }
            if (found != null) return found
        }
        for (exact in listOf(true, false)) for (root in roots) {
            var found: View? = null
            walk(root, 0) { v, _ ->
                if (found == null && v is TextView && (if (exact) v.text.toString() == spec else v.text.contains(spec))) found = v
            }
            if (found != null) return found
        }
        return null
    }

    private fun hasAncestor(v: View, id: String): Boolean {
        var p = v.parent
        while (p is View) {
            if (idName(p) == id) return true
            p = p.parent
        }
        return false
    }

    private fun tap(spec: String) {
        val v = find(spec) ?: throw IllegalArgumentException("no view \"$spec\" on screen")
        var x = v.width / 2f
        var y = v.height / 2f
        val text = (v as? TextView)?.text
        val at = text?.indexOf(spec) ?: -1
        if (text is Spanned && at >= 0 && text.getSpans(at, at + spec.length, ClickableSpan::class.java).isNotEmpty()) {
            val layout = (v as TextView).layout
            val offset = at + spec.length / 2
            val line = layout.getLineForOffset(offset)
            x = layout.getPrimaryHorizontal(offset) + v.totalPaddingLeft - v.scrollX
            y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + v.totalPaddingTop - v.scrollY
        }
        val loc = IntArray(2).also { v.getLocationOnScreen(it) }
        touch(v.rootView, listOf(loc[0] + x to loc[1] + y), 80)
    }

    private fun swipe(a: List<Float>) {
        val root = windows().lastOrNull() ?: return
        val ms = if (a.size > 4) a[4].toLong() else 500L
        val steps = (ms / 20).coerceAtLeast(2).toInt()
        touch(root, (0..steps).map { a[0] + (a[2] - a[0]) * it / steps to a[1] + (a[3] - a[1]) * it / steps }, ms / steps)
    }

    /** Presses at the first point, moves through the others, lifts at the last (screen pixels). */
    private fun touch(root: View, points: List<Pair<Float, Float>>, gapMs: Long) {
        val origin = IntArray(2).also { root.getLocationOnScreen(it) }
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, p: Pair<Float, Float>) {
            val e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p.first - origin[0], p.second - origin[1], 0)
            root.dispatchTouchEvent(e)
            e.recycle()
            pump(gapMs)
        }
        send(MotionEvent.ACTION_DOWN, points.first())
        for (p in points.drop(1)) send(MotionEvent.ACTION_MOVE, p)
        send(MotionEvent.ACTION_UP, points.last())
    }

    private fun type(spec: String, text: String) {
        val v = find(spec) ?: throw IllegalArgumentException("no view \"$spec\" on screen")
        val field = v as? EditText ?: firstEditText(v) ?: throw IllegalArgumentException("\"$spec\" takes no text")
        field.requestFocus()
        field.setText(text)
        field.setSelection(field.text.length)
    }

    private fun firstEditText(v: View): EditText? = when (v) {
        is EditText -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { firstEditText(v.getChildAt(it)) }
        else -> null
    }

    /** What the phone draws its windows on between shots. */
    private val frame by lazy {
        val metrics = app.resources.displayMetrics
        Canvas(Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888))
    }

    /** A phone draws its windows when they change; scrolls and animations advance as they are drawn. */
    private fun drawFrame() {
        for (root in windows()) if (root.isDirty) root.draw(frame)
    }

    /** The screen as the user sees it: each window drawn where it lies. */
    private fun drawScreen(canvas: Canvas) {
        canvas.drawColor(Color.BLACK)
        for (root in windows()) {
            val loc = IntArray(2).also { root.getLocationOnScreen(it) }
            canvas.save()
            canvas.translate(loc[0].toFloat(), loc[1].toFloat())
            root.draw(canvas)
            canvas.restore()
        }
    }

    /** Saves the screen as a PNG. */
    private fun shot(file: File) {
        val metrics = app.resources.displayMetrics
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        drawScreen(Canvas(bitmap))
        file.absoluteFile.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        show("[shot] ${file.absolutePath} ${bitmap.width}x${bitmap.height}")
    }
}

/** The log: every line goes to standard error, except the SMS the server sends, which the user reads. */
private class SmsLog(private val screen: PrintStream) : PrintStream(System.err, true) {
    override fun println(x: String?) {
        if (x != null && x.startsWith("[sms]")) screen.println(x) else super.println(x)
    }

    override fun println(x: Any?) = println(x?.toString())
}
