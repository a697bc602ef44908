/*
 * Checks the run log against a StubServer and against an address nothing listens on. It reads the
 * files the logger leaves under filesDir/logs and the index it keeps in shared preferences under
 * LOGGER_STORAGE_IDX_KEY. setUp points the config and HTTP layers at the stub server, and each
 * test sets AppConfig.BASEURL before starting the logger. tearDown waits for room 7's last upload
 * before stopping the server.
 */
package com.meldara.room

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.meldara.common.AppConfig
import com.meldara.common.utils.SharePreferencesHelper
import com.meldara.network.core.HttpHelper
import com.meldara.network.core.NetConfig
import com.meldara.room.log.Logger
import com.meldara.room.socket.Command
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StubServer
import java.io.File
import java.net.ServerSocket

/** The run log: buffered to files while the server can't be reached, uploaded once it can. */
@RunWith(RobolectricTestRunner::class)
class LoggerTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * One process-wide instance is shared by both tests, which is why tearDown waits for its
     * uploads to drain.
     */
    private val logger = Logger.singleInstance()
    private val logs = File(app.filesDir, "logs")
    /**
     * Port 0 lets the system choose a free port; baseUrl gives the port actually bound.
     */
    private val server = StubServer(0).start()

    @Before
    fun setUp() {
        AppConfig.initEnvironmentConfig(app)
        NetConfig.init(app)
        HttpHelper.init(app, server.baseUrl())
        HttpHelper.init()
    }

    @After
    fun tearDown() {
        logger.stop()
        idleFor(500)
        // Both tests finish with room 7 started, so its files and its "7" index key must be gone
        // before the server stops.
        idleUntil("the last upload") { files(7).isEmpty() && !index().contains("\"7\"") }
        server.stop()
    }

    @Test
    fun logsStayInFilesUntilTheServerTakesThem() {
        AppConfig.BASEURL = deadAddress()
        logger.start(app, 5, 1, "1", "T5-1", "A10001")
        logger.i("开始")
        logger.command(Logger.LOGGER_SOURCE_SEND, "A10001", Command(Command.TYPE_DISPATCH_STEP, mapOf("stepId" to 1001)))
        logger.e("失败")
        logger.stop()
        idleUntil("the log file") { files(5).isNotEmpty() }
        idleFor(300)

        val items = files(5).flatMap { JsonParser.parseString(it.readText()).asJsonArray }.map { it.asJsonObject }
            .sortedBy { it["subTransNo"].asString.substringAfterLast('_').toInt() }
        // The numbers must run from 1 to the item count with no gap or repeat across all the
        // files.
        assertEquals((1..items.size).map { "001_0_0_$it" }, items.map { it["subTransNo"].asString })
        // after the start's own line: info, command, error
        assertEquals(listOf(2, 1, 3), items.drop(1).take(3).map { it["type"].asInt })
        assertTrue(items[3]["data"].asString.contains("失败"))
        assertTrue(items.all { it["termId"].asString == "T5-1" && it["imUserId"].asString == "A10001" && it["roomId"].asInt == 5 })
        // The index keeps the room's id while its logs wait in files.
        assertTrue(index().contains("\"5\""))

        AppConfig.BASEURL = server.baseUrl()
        // Starting room 7 once the server is reachable sends room 5's buffered files, after which
        // both they and the "5" key are gone.
        logger.start(app, 7, 1, "1", "T7-1", "A10001")
        idleUntil("the upload of room 5's logs") { files(5).isEmpty() && !index().contains("\"5\"") }
    }

    @Test
    fun aCorruptIndexDoesNotStopTheUpload() {
        AppConfig.BASEURL = server.baseUrl()
        // The index holds unparseable text before start reads it.
        SharePreferencesHelper.getInstance(app).syncPutString(Logger.LOGGER_STORAGE_IDX_KEY, "{corrupt")
        logger.start(app, 7, 1, "1", "T7-1", "A10001")
        logger.i("开始")
        logger.stop()
        // After the upload the index is rewritten as an empty JSON object.
        idleUntil("the index rewritten") { index() == "{}" }
        assertTrue(files(7).isEmpty())
    }

    /**
     * listFiles gives null when the directory is missing, which counts as no files.
     */
    private fun files(roomId: Int): List<File> = logs.listFiles()?.filter { it.name.startsWith("log_${roomId}_") } ?: emptyList()

    private fun index(): String = SharePreferencesHelper.getInstance(app).getString(Logger.LOGGER_STORAGE_IDX_KEY)

    /** An address nothing listens on (its port not containing 401, which the app takes for a logout). */
    private fun deadAddress(): String {
        while (true) {
            // The socket closes at once, leaving a port with no listener; a port whose digits
            // contain 401 is dropped and another one drawn.
            val port = ServerSocket(0).use { it.localPort }
            if (!port.toString().contains("401")) return "http://127.0.0.1:$port"
        }
    }
}
