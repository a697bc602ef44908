/*
 * Buffers per-room recording logs in memory and periodically persists them to JSON files and
 * uploads them to a log-report endpoint. Every mutation of the buffer and the transaction counters
 * runs on one single-thread executor, so buffering, saving, reading and post-upload cleanup are
 * serialized. Each saved batch gets a random key; a SharedPreferences entry maps room ids to their
 * unsent keys, and a key is removed, together with its file, only after the server answers with
 * ret 0. start must run first to supply the context and identity fields, and stop ends capture and
 * flushes once more.
 */
package com.meldara.room.log

import android.content.Context
import android.util.Log
import com.meldara.common.AppConfig
import com.meldara.common.utils.FileUtils
import com.meldara.common.utils.RxTimer
import com.meldara.common.utils.SharePreferencesHelper
import com.meldara.common.utils.StringUtils
import com.meldara.common.utils.TimerUtil
import com.meldara.common.utils.gson.MapTypeAdapter
import com.meldara.network.core.GlobalConst
import com.meldara.network.core.HttpHelper
import com.meldara.network.core.RxSubscriber
import com.meldara.room.entity.CommonEntity
import com.meldara.room.socket.Command
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.File
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class Logger {

    companion object {
        const val TAG = "RecordRoom"
        @JvmStatic
        fun singleInstance(): Logger = InstanceHelper.sSingle

        /**
         * Source values go into the "source" entry of command logs; type values select the LogItem
         * type and how debug printing formats an entry.
         */
        const val LOGGER_SOURCE_RECEIVE = 0
        const val LOGGER_SOURCE_SEND = 1
        const val LOGGER_TYPE_COMMAND = 1
        const val LOGGER_TYPE_DEBUG = 2
        const val LOGGER_TYPE_ERROR = 3

        /**
         * Batch files are named LOGGER_STORAGE_KEY_PREFIX plus "roomId_key" inside
         * LOGGER_STORAGE_FOLDER.
         */
        const val LOGGER_STORAGE_IDX_KEY = "record_room_log_storage_idx"
        const val LOGGER_STORAGE_FOLDER = "/logs"
        const val LOGGER_STORAGE_KEY_PREFIX = "log_"
    }

    object InstanceHelper {
        val sSingle: Logger = Logger()
    }

    private var mContext: Context? = null
    internal var mRoomId: Int = 0
    /**
     * In-memory buffer filled by catch and drained by save; a failed save puts its items back at
     * the front.
     */
    internal var mLogList = Collections.synchronizedList(mutableListOf<LogItem>())
    /**
     * One worker thread gives all queued logger work a fixed FIFO order.
     */
    private val mLoggerPools: ExecutorService = Executors.newFixedThreadPool(1)
    /**
     * Only true between start and stop; catch drops entries while it is false.
     */
    private var isCatching = false

    private var isDebug = false

    private var loggerTimer: RxTimer? = null
    /**
     * transNo is prefix_loop_step, and each entry's subTransNo appends mTransNoSeq, e.g.
     * "345_2_5_3" for the third entry after preset(2, 5).
     */
    private var mTransNo = ""
    private var mTransNoPrefix = ""
    private var mTransNoSeq = 0
    private var mImUserId = ""
    private var mStreamId = ""
    private var mRole = ""
    /**
     * Count and summed duration from tick, averaged in stop.
     */
    private var mMsgCount = 0
    private var mMsgTimeCount: Long = 0
    private var dateFormat = SimpleDateFormat("yyyy年-MM月dd日-HH时mm分ss秒 E")

    /**
     * Resets the identity and transaction counters, queues upload of leftover batches, and
     * restarts the 10-second flush timer.
     */
    fun start(context: Context, roomId: Int, remoteType: Int, role: String, streamId: String, imUserId: String) {
        mContext = context
        mRoomId = roomId
        mRole = role
        mStreamId = streamId
        mImUserId = imUserId
        // The prefix is the last three characters of imUserId, e.g. "user12345" gives "345".
        mTransNoPrefix = mImUserId.substring(imUserId.length - 3)
        mTransNo = "${mTransNoPrefix}_0_0"
        mTransNoSeq = 0
        isCatching = true
        // 上报本地缓存
        mLoggerPools.submit {
            reportHistory()
        }
        // A timer left over from an earlier start is cleared first, so only one periodic flush is
        // active.
        loggerTimer?.let {
            TimerUtil.clearTimer(it)
        }
        loggerTimer = TimerUtil.interval(10 * 1000) {
            print("loggerTimer TimerUtil.interval(${10 * 1000}) invoke")
            mLoggerPools.submit {
                reportAll()
            }
        }
        i("开始录制 房间号：【$mRoomId】 录制类型：【${if(remoteType == 2) "远程双录" else "现场双录"}】 UA: ${GlobalConst.getUserAgent(context)}")
    }

    fun stop() {
        if (mMsgCount > 0) {
            // FLOOR with one decimal: 1000 ms over 3 messages gives 333.33, printed as "333.3".
            val avg = mMsgTimeCount / mMsgCount.toDouble()
            val df = DecimalFormat("0.#")
            df.roundingMode = RoundingMode.FLOOR
            i("发送消息总数：${mMsgCount}， 平均耗时：${df.format(avg)}ms")
        }
        isCatching = false
        loggerTimer?.let {
            print("loggerTimer TimerUtil.interval clear")
            TimerUtil.clearTimer(it)
        }
        mLoggerPools.submit {
            reportAll()
        }
    }

    /**
     * Flushes the current step's entries under the old transNo before switching to the new
     * loop/step, because both run in order on the logger thread.
     */
    fun preset(loopIdx: Int, stepId: Int) {
        mLoggerPools.submit {
            save { success, key: String ->
                if (success) {
                    reportRoom(mRoomId, mutableListOf(key))
                }
            }
            mTransNo = "${mTransNoPrefix}_${loopIdx}_${stepId}"
            mTransNoSeq = 0
        }
    }

    /**
     * Runs on the caller's thread; it only accumulates stats for stop.
     */
    fun tick(time: Long) {
        mMsgTimeCount+=time;
        mMsgCount++
    }

    fun command(source: Int, sender: String, command: Command) {
        if (command.ignore) return
        catch(LOGGER_TYPE_COMMAND, mutableMapOf<String, Any>().also {
            it["sender"] = sender
            it["body"] = command
            it["source"] = source
        })
    }

    fun i(msg: String) {
        catch(LOGGER_TYPE_DEBUG, mutableMapOf<String, Any>().also {
            it["level"] = "info"
            it["msg"] = msg
        })
    }

    fun d(msg: String) {
        catch(LOGGER_TYPE_DEBUG, mutableMapOf<String, Any>().also {
            it["level"] = "debug"
            it["msg"] = msg
        })
    }

    fun w(msg: String) {
        catch(LOGGER_TYPE_DEBUG, mutableMapOf<String, Any>().also {
            it["level"] = "warn"
            it["msg"] = msg
        })
    }

    fun e(msg: String) {
        catch(LOGGER_TYPE_ERROR, mutableMapOf<String, Any>().also {
            it["level"] = "error"
            it["msg"] = msg
        })
    }

    /**
     * The timestamp is read on the caller's thread, so it records when the event happened rather
     * than when the executor ran.
     */
    private fun catch(type: Int, data: MutableMap<String, Any>) {
        if (isCatching == false) {
            return
        }
        val timestamp = System.currentTimeMillis()
        mLoggerPools.submit {
            // Incrementing on the executor makes subTransNo sequence numbers follow the order in
            // which entries are appended.
            mTransNoSeq++
            print(type, data)
            mLogList.add(LogItem(
                roomId = mRoomId,
                role = mRole,
                termId = mStreamId,
                imUserId = mImUserId,
                transNo = mTransNo,
                subTransNo = "${mTransNo}_${mTransNoSeq}",
                type = type,
                data = Gson().toJson(data), // MapTypeAdapter only reads
                timestamp = timestamp))
        }
    }

    /**
     * Moves the whole buffer into one new file and registers its key for mRoomId; the callback
     * gets the key on success, or false and "" on failure.
     */
    private fun save(callback: ((Boolean, String) -> Unit)) {
        val context = mContext ?: return
        val logList = Collections.synchronizedList(mutableListOf<LogItem>())
        // 保存下
        logList.addAll(mLogList)
        mLogList.clear()
        val idxMap = getIdxMap(context)
        if (idxMap[mRoomId] == null) {
            idxMap[mRoomId] = ArrayList()
        }
        val key = StringUtils.randomString()
        val storageKey = "${mRoomId}_${key}"
        // 放入文件缓存
        storage(storageKey, logList) {
            if (it) {
                // The key is recorded only after the file write succeeds, so the index never
                // points at a batch that was not written.
                idxMap[mRoomId]!!.add(key)
                setIdxMap(context, idxMap)
                callback(true, key)
            } else {
                mLogList.addAll(0, logList)
                callback(false, "")
            }
        }
    }

    /**
     * A missing, empty or unreadable preference yields an empty map.
     */
    private fun getIdxMap(context: Context): HashMap<Int, ArrayList<String>> {
        val json = SharePreferencesHelper.getInstance(context)
            .getString(LOGGER_STORAGE_IDX_KEY)
        return if (json == null || json.isEmpty()) {
            hashMapOf()
        } else {
            try {
                // Gson stores the map keys as JSON strings and parses them back to Int through the
                // type token.
                buildGson().fromJson(json, object: TypeToken<Map<Int, ArrayList<String>>>() {}.type)
            } catch (e: Exception) {
                hashMapOf<Int, ArrayList<String>>()
            }
        }
    }

    /**
     * Written with syncPutString, so the updated index is in place before the next step on the
     * logger thread reads it.
     */
    internal fun setIdxMap(context: Context, idxMap: HashMap<Int, ArrayList<String>>) {
        SharePreferencesHelper.getInstance(context)
            .syncPutString(LOGGER_STORAGE_IDX_KEY, buildGson().toJson(idxMap))
        print("save idxMap ${buildGson().toJson(idxMap)}")
    }

    /**
     * Uploads at most three rooms' pending batches, taken in HashMap iteration order; the rest
     * wait for a later start.
     */
    private fun reportHistory() {
        val context = mContext ?: return
        var count = 3
        getIdxMap(context).forEach {
            if (count > 0) {
                reportRoom(it.key, it.value)
                count--
            } else {
                // Non-local return from the inline forEach ends reportHistory entirely.
                return
            }
        }
    }

    /**
     * The save callback ignores its result, so keys stored earlier are still retried even when the
     * buffer was empty and nothing new was written.
     */
    private fun reportAll() {
        val context = mContext ?: return
        save { _, _ ->
            val idxMap = getIdxMap(context)
            if (idxMap[mRoomId] != null) {
                reportRoom(mRoomId, idxMap[mRoomId]!!)
            }
        }
    }

    /**
     * Merges every listed batch into one request; batches that cannot be read add nothing.
     */
    internal fun reportRoom(roomId: Int, keyList: List<String>) {
        val context = mContext ?: return
        val logList = mutableListOf<LogItem>()
        keyList.map {
            read("${roomId}_${it}")
                ?.let { items ->
                    logList.addAll(items)
                }
        }
        if (logList.isNotEmpty()) {
            report(roomId, logList) {
                // The index is read again because other saves may have changed it while the
                // request was in flight; only the sent keys are removed and their files deleted.
                val idxMap = getIdxMap(context)
                idxMap[roomId]?.let {
                    it.removeAll(keyList)
                    // A room with no keys left is dropped from the index.
                    if (it.size == 0) {
                        idxMap.remove(roomId)
                    }
                    keyList.map { key -> deleteFile("${roomId}_${key}") }
                    setIdxMap(context, idxMap)
                }
            }
        }
    }

    /**
     * An empty list reports failure, so save writes no empty files and registers no keys for them.
     */
    private fun storage(key: String, logList: MutableList<LogItem>, callback: ((Boolean) -> Unit)) {
        if (mContext == null || logList.isEmpty()) {
            callback(false)
            return
        }
        mContext?.let {
            val json = buildGson().toJson(logList)
            print("save file ${LOGGER_STORAGE_KEY_PREFIX}${key} logs[${logList.size}]")
            callback(FileUtils.save(it, LOGGER_STORAGE_FOLDER, "${LOGGER_STORAGE_KEY_PREFIX}${key}", json))
        }
    }

    /**
     * Returns null when there is no context or FileUtils.read returns null for the path.
     */
    private fun read(key: String): List<LogItem>? {
        val context = mContext ?: return null
        val json = FileUtils.read(context, "${LOGGER_STORAGE_FOLDER}${File.separator}${LOGGER_STORAGE_KEY_PREFIX}${key}")
        return json?.let { buildGson().fromJson(it, object: TypeToken<List<LogItem>>() {}.type) }
    }

    private fun deleteFile(key: String) {
        mContext?.let { FileUtils.del(it, "${LOGGER_STORAGE_FOLDER}${File.separator}${LOGGER_STORAGE_KEY_PREFIX}${key}")}
    }

    /**
     * On ret 0 the success callback is queued on the logger thread; any other ret or a transport
     * failure is only printed, leaving the batches indexed for a later upload.
     */
    private fun report(roomId: Int, logList: MutableList<LogItem>, success: () -> Unit) {
        val body: HashMap<String, Any?> = HashMap()
        body["body"] = logList
        HttpHelper.create(LoggerService::class.java, AppConfig.BASEURL)
            .logReport(body)
            ?.subscribe(object : RxSubscriber<CommonEntity>(HttpHelper.context) {
                override fun onSuccess(t: CommonEntity) {
                    if (t.ret == 0) {
                        print("report logs[${logList.size}] ${roomId} success ")
                        mLoggerPools.submit { success() }
                    } else {
                        print("report logs[${logList.size}] ${roomId} error:${t.ret} ${t.errMsg}")
                    }
                }

                override fun onFailure(msg: String?, code: Int) {
                    print("report logs[${logList.size}] ${roomId} onFailure:${code} ${msg}")
                }
            })
    }

    private fun print(type: Int, data: MutableMap<String, Any>) {
        if (isDebug) {
            val msg = if (type == LOGGER_TYPE_COMMAND) {
                val sender = data["sender"].toString()
                // Received commands show the last three characters of the sender; sent commands
                // show no sender.
                val sourceMsg = if (data["source"] == LOGGER_SOURCE_SEND) "发送消息" else "接收消息(${sender.substring(sender.length - 3)})"
                "${sourceMsg}:${buildGson().toJson(data["body"])}"
            } else {
                "运行日志${data["level"]}:${data["msg"]}"
            }
            print(getMsgFormat("【${mRoomId}:${mTransNo}_${mTransNoSeq}】${msg}"))
        }
    }

    private fun print(msg: String) {
        if (isDebug) {
            Log.d(TAG, msg)
        }
    }

    private fun getMsgFormat(msg: String): String {
        return "$msg; ${getFunctionName()}"
    }

    /**
     * Walks the current stack and describes the first frame that is not native and whose class
     * name is not exactly Thread or Logger, prefixed with the formatted date and thread name.
     */
    private fun getFunctionName(): String? {
        val sts = Thread.currentThread().stackTrace

        if (sts == null) {
            return null
        }

        for (st in sts) {
            if (st.isNativeMethod) {
                continue
            }

            if (st.className == Thread::class.java.name) {
                continue
            }

            if (st.className == Logger::class.java.name) {
                continue
            }

            val date = Date()
            Log.i("md", "时间time为： " + date.toLocaleString())

            return dateFormat.format(date) + "[ Thread:" + Thread.currentThread()
                .name + ", at " + st.className + "." + st.methodName + "(" + st.fileName + ":" + st.lineNumber + ")" + " ]"
        }

        return null
    }

    /**
     * A new Gson is built on each call, with MapTypeAdapter registered for Map<String, Any>.
     */
    private fun buildGson(): Gson {
        return GsonBuilder()
            .registerTypeAdapter(object : TypeToken<Map<String, Any>>() {}.type, MapTypeAdapter())
            .create()
    }
}
