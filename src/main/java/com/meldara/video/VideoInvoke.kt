/*
 * Runs one video compression job and records each step. runCommand logs a start entry and calls
 * run, which uses transitionRunEnum to leave PREPARE for either the FFmpeg command (AUTO or
 * FFMPEG) or the VideoCompress engine (CONVERT). Both engines report back through onProgress,
 * onSuccess and run(error), and any failure after an engine has started ends in ERROR without
 * trying the other engine. runStatus, progress and logMap are shared by every path, and logMap's
 * timestamps feed getConsumeTime and getLogString. Callers poll getProgress, which also runs the
 * stall check, and after success call getSuitablePath to keep the smaller file and fill videoBean.
 */
package com.meldara.video

import android.media.MediaPlayer
import android.text.TextUtils
import android.util.Log
import com.meldara.video.videocompression.VideoCompress
import com.google.gson.Gson
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import java.lang.ref.WeakReference
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 对RxFFmpegInvoke类的二次封装
 */
class VideoInvoke(
    private val mRoomId: String,
    val inputPath: String,//初始路径
    val outputPath: String,
    private val compressTypeEnum: CompressTypeEnum = CompressTypeEnum.AUTO,
    private val listener: OnVideoTrimListener?
) {

    companion object {
        /**
         * Chooses the engine: transitionRunEnum maps AUTO and FFMPEG to the FFmpeg run and CONVERT
         * to VideoCompress.
         */
        enum class CompressTypeEnum(val title: String) {
            AUTO("自动"),
            FFMPEG("ffmpeg"),
            CONVERT("系统自带")
        }

        /**
         * SUCCESS and ERROR are terminal: transitionRunEnum and checkProgress return early on
         * them, and onSuccess ignores a finish once ERROR is set.
         */
        enum class RunStatusEnum(val title: String) {
            PREPARE("准备"),
            FFMPEG("ffmpeg"),
            CONVERT("系统自带"),
            SUCCESS("成功"),
            ERROR("失败")
        }

        /**
         * Each title becomes a logMap key; SUCCESS, START and END get no suffix, so each keeps
         * only its latest entry, while the others get the map size appended.
         */
        enum class LogEnum(val title: String) {
            NORMAL("普通的"),
            INIT("初始化"),
            ERROR("异常"),
            SUCCESS("成功"),
            START("开始"),
            END("结束")
        }

    }

    /**
     * Set by runForFFmpeg and disposed by destroy; stays null when the CONVERT engine is used.
     */
    private var myRxFFmpegSubscriber: MyRxFFmpegSubscriber? = null

    // Strong reference to the ffmpeg callback, since the subscriber only holds it weakly.
    private var mOnVideoListener: OnVideoListener? = null

    /**
     * Latest progress from either engine, clamped to at least 0 by onProgress.
     */
    private var progress = 0

    /**
     * 0 means no stall timer is running; checkProgress starts and clears it.
     */
    private var repetitionTimes: Long = 0//相同进度开始的时间戳 毫秒
    private var lastProgress = 0//上一个进度
    var runStatus = RunStatusEnum.PREPARE
        private set
    /**
     * Last non-empty message passed to run.
     */
    var errorMsg = ""
        private set

    /**
     * This must stay declared before the init block, because Kotlin runs initializers in textual
     * order and pushLog writes into this map.
     */
    private val logMap = hashMapOf<String, Pair<Long, String>>() //<String,Pair<时间戳,消息>>

    init {
        pushLog(LogEnum.INIT, "初始化")
    }

    /**
     * Built once at construction; startTime, msg, endTime, sizes and outputPath are filled in
     * later by runCommand, run, onSuccess and getSuitablePath.
     */
    val videoBean = VideoBean(this.mRoomId, this.inputPath, this.outputPath, this.compressTypeEnum.title,logMap=this.logMap)

    //压缩操作监听回调类
    class MyRxFFmpegSubscriber(listener: OnVideoListener) : RxFFmpegSubscriber() {
        // If the listener has been collected, every callback below is silently dropped.
        private val mWeakReference = WeakReference(listener)

        override fun onFinish() {
            mWeakReference.get()?.onFinish()
        }

        override fun onProgress(progress: Int, progressTime: Long) {
            mWeakReference.get()?.onProgress(progress, progressTime)
        }

        // A cancel is routed as an error, so run treats it like any FFmpeg failure.
        override fun onCancel() {
            mWeakReference.get()?.onError("取消压缩")
        }

        override fun onError(message: String) {
            mWeakReference.get()?.onError(message)
        }
    }


    /**
     * 执行压缩命令
     */
    fun runCommand() {
        // START has no key suffix, so calling runCommand again overwrites the start time used by
        // getConsumeTime.
        pushLog(LogEnum.START, "开始执行压缩工作")

        pushLog(LogEnum.NORMAL, "原视频大小：${FileSizeUtil.formatFileSize(getFileSize(inputPath).toLong())}")
        videoBean.startTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())
        listener?.onStart()
        // An empty message means run logs no error and only performs the PREPARE-to-engine
        // transition.
        run()
    }

    /**
     * 返回当前进度进度
     * @return Int
     */
    fun getProgress(): Int {
        // The stall timeout is only checked here, so a job whose caller never polls can hang
        // without being failed.
        checkProgress(this.progress)
        return this.progress
    }

    data class LogBean(
        val type: String,
        val time: Long,
        val msg: String
    )

    /**
     * 获取日志信息
     * @return String
     */
    fun getLogString(): String {

        /**
         * Entries come out in HashMap iteration order, not in insertion order; sort by the time
         * field if order matters.
         */
        val list = arrayListOf<LogBean>()
        logMap.entries.forEach {
            list.add(LogBean(it.key, it.value.first, it.value.second))
        }

        return Gson().toJson(list)
    }

    /**
     * 获取输出合适的路径
     * @return Pair<String, String> 路径，原因
     */
    fun getSuitablePath(): Pair<String, String> {
        val input = getFileSize(inputPath)
        val output = getFileSize(outputPath)


        videoBean.inputFileSize = FileSizeUtil.formatFileSize(input.toLong())
        videoBean.outputFileSize = FileSizeUtil.formatFileSize(output.toLong())
        // This SUCCESS entry is the end mark for getConsumeTime, so the consumed time runs until
        // this call, not until the engine finished; it must come before the next line.
        pushLog(LogEnum.SUCCESS, "完成压缩工作")
        videoBean.consumeTime = "${getConsumeTime()}ms"
        videoBean.reduceNum = getReduceNum()
        videoBean.reduceRatio = getReduceRatio()
        videoBean.duration = "${getDuration(inputPath)}s"

        val str = "共消耗时间：${getConsumeTime()}ms，压缩率：${getReduceRatio()}，压缩了：${getReduceNum()}"
        Log.d("Dragon", str)
        val inputStr = "原视频大小：${FileSizeUtil.formatFileSize(input.toLong())}"
        val outputStr = "压缩视频大小：${FileSizeUtil.formatFileSize(output.toLong())}"
        pushLog(LogEnum.NORMAL, inputStr)
        pushLog(LogEnum.NORMAL, outputStr)
        pushLog(LogEnum.NORMAL, str)
        // Keeps the smaller file and deletes the other; equal sizes keep the original. Example:
        // input 10 MB and output 4 MB returns outputPath and deletes the input.
        if (input > output) {
            videoBean.outputPath = this.outputPath
            pushLog(LogEnum.NORMAL, "选择输出压缩文件：${this.outputPath}")
            FileUtils.deleteFile(this.inputPath)

            // The second value is a readable reason joining the choice, both sizes and the summary
            // string.
            return Pair(this.outputPath, StringBuffer().let {
                it.append("选择输出压缩文件：${this.outputPath}").append(" ，")
                it.append(inputStr).append(" ，")
                it.append(outputStr).append(" ，")
                it.append(str)
            }.toString())
        } else {
            videoBean.outputPath = this.inputPath
            pushLog(LogEnum.NORMAL, "选择输出原文件：${this.inputPath}")
            FileUtils.deleteFile(this.outputPath)

            return Pair(this.inputPath, StringBuffer().let {
                it.append("选择输出原文件：${this.inputPath}").append(" ，")
                it.append(inputStr).append(" ，")
                it.append(outputStr).append(" ，")
                it.append(str)
            }.toString())
        }
    }

    /**
     * 获取压缩耗时 毫秒
     * @return Long
     */
    fun getConsumeTime(): Long {
        // Both keys are unsuffixed single entries. Returns -1 until getSuitablePath has logged
        // SUCCESS; for example START at 1000 and SUCCESS at 6500 gives 5500.
        val start = logMap[LogEnum.START.title]
        val end = logMap[LogEnum.SUCCESS.title]
        if (start == null) {
            return -1
        }
        if (end == null) {
            return -1
        }

        return end.first - start.first
    }

    /**
     * 获取压缩数量
     * @return String
     */
    fun getReduceNum(): String {
        // The difference is negative when the output is larger than the input, and it is passed to
        // formatFileSize as is.
        val num = (getFileSize(inputPath) - getFileSize(outputPath)).toLong()
        return FileSizeUtil.formatFileSize(num)
    }

    /**
     * 获取压缩率
     * @return String
     */
    fun getReduceRatio(): String {
        val input = getFileSize(inputPath)
        val output = getFileSize(outputPath)
        // Example: input 1000 bytes and output 250 bytes gives (1000-250)/1000*100 = 75.00%.
        val ratio = (input.toFloat() - output.toFloat()) / input.toFloat() * 100
        return DecimalFormat("0.00").format(ratio) + "%"
    }

    /**
     * 获取文件大小
     * @param filePath String
     * @return Double
     */
    fun getFileSize(filePath: String): Double {
        // Size in bytes, as selected by SIZETYPE_B.
        return FileSizeUtil.getFileOrFilesSize(filePath, FileSizeUtil.SIZETYPE_B)
    }

    /**
     * 获取文件时长
     * @param filePath String
     * @return String
     */
    fun getDuration(filePath: String): String {
        val mediaPlayer = MediaPlayer()
        try {
            mediaPlayer.setDataSource(filePath)
            mediaPlayer.prepare()
        } catch (e: Exception) {
            // The exception is only logged, so the duration is still read and release always runs.
            Log.d("Dragon", "getDuration: $e")
        }

        val duration = mediaPlayer.duration.toDouble()
        mediaPlayer.release()
        // MediaPlayer reports milliseconds, so 12500 becomes "12.5".
        return (duration / 1000).toString()
    }

    /**
     * 终止任务执行
     */
    fun exit() {
        // Only the FFmpeg run can be stopped here; a CONVERT run is not affected.
        if (runStatus == RunStatusEnum.FFMPEG) {
            RxFFmpegInvoke.getInstance().exit()
        }
    }

    /**
     * 销毁stop，解除回调监听
     */
    fun destroy() {
        // Does nothing when FFmpeg never ran, because the subscriber is still null.
        myRxFFmpegSubscriber?.dispose()
    }


    /**
     * Compared against milliseconds in checkProgress, hence the later multiplication by 1000.
     */
    private val MAX_ERROR_TIME = 15//相同进度超过 15 秒就报错


    /**
     * 检测程序是否没有跑起来
     * @param progress Int
     */
    private fun checkProgress(progress: Int) {

        if (runStatus == RunStatusEnum.SUCCESS || runStatus == RunStatusEnum.ERROR) return
        // The timer starts on a poll; if progress changed since the last poll it is cleared again,
        // so timing only runs while progress stays the same.
        if (repetitionTimes == 0L) repetitionTimes = Date().time
        if (lastProgress != progress) {
            lastProgress = progress
            this.repetitionTimes = 0
        }
        // Example: progress stays at 40, the timer starts at t=0, and a poll at t=16 s finds 16000
        // > 15000 and fails the job. Because lastProgress and progress both start at 0, a job
        // stuck at 0 also times out.
        if (repetitionTimes != 0L && Date().time - repetitionTimes > MAX_ERROR_TIME * 1000) {

            exit()
            // Setting ERROR first makes transitionRunEnum return early, so run takes its ERROR
            // branch.
            runStatus = RunStatusEnum.ERROR
            run("长时间无响应，生成视频失败")
        }
    }

    /**
     * 开始
     */
    private fun run(errorMsg: String = "") {

        if (!TextUtils.isEmpty(errorMsg)) {
            this.errorMsg = errorMsg
            pushLog(LogEnum.ERROR, "执行异常$errorMsg")
        }
        transitionRunEnum()
        when (runStatus) {
            RunStatusEnum.ERROR -> {
                pushLog(LogEnum.END, "执行结束，压缩失败")
                listener?.onError("执行结束，压缩失败：$errorMsg")
                videoBean.msg = "压缩失败：$errorMsg"
                videoBean.endTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())

            }
            RunStatusEnum.FFMPEG -> runForFFmpeg()
            RunStatusEnum.CONVERT -> runCompress()
            else -> {
                runStatus = RunStatusEnum.ERROR
                run("执行状态转化后失败")
            }
        }
    }

    /**
     * 压缩成功
     */
    private fun onSuccess() {

        // A late success after a timeout or error is ignored, so the job stays failed.
        if (runStatus == RunStatusEnum.ERROR) return
        runStatus = RunStatusEnum.SUCCESS
        videoBean.success = true
        videoBean.msg = "压缩成功"
        videoBean.endTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())
        listener?.onFinish()
    }

    /**
     * 压缩进度
     * @param progress Int
     * @param progressTime Long
     */
    private fun onProgress(progress: Int, progressTime: Long) {

        //进度 0 - 100
        this.progress = progress
        // Negative values clamp to 0, so -1 becomes 0.
        this.progress = if (progress <= 0) 0 else progress
        // Each update adds a new suffixed NORMAL key, so logMap grows by one entry per progress
        // callback.
        pushLog(LogEnum.NORMAL, "压缩进度：${this.progress}")
        listener?.onProgress(this.progress, progressTime)
    }

    /**
     * 使用ffmpeg压缩
     */
    private fun runForFFmpeg() {
        val commands = getCompressCmd(inputPath, outputPath)
        val onVideoListener = object : OnVideoListener {
            override fun onStart() {
                pushLog(LogEnum.NORMAL, "开始 FFMPEG 压缩")
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                this@VideoInvoke.onProgress(progress, progressTime)
            }

            override fun onFinish() {
                this@VideoInvoke.onSuccess()
            }

            override fun onError(message: String) {
                this@VideoInvoke.run("ffmpeg失败：$message")
            }
        }

        // Keeps the listener strongly reachable for as long as this object lives.
        mOnVideoListener = onVideoListener
        myRxFFmpegSubscriber = MyRxFFmpegSubscriber(onVideoListener)
        RxFFmpegInvoke.getInstance().runCommandRxJava(commands).subscribe(myRxFFmpegSubscriber!!)
    }

    /**
     * 使用系统自带压缩
     */
    private fun runCompress() {
        VideoCompress.compressVideoHigh(
            inputPath,
            outputPath,
            object : VideoCompress.CompressListener {
                override fun onStart() {
                    pushLog(LogEnum.NORMAL, "开始 CONVERT 压缩")
                }

                override fun onSuccess() {
                    this@VideoInvoke.onSuccess()
                }

                override fun onFail() {
                    this@VideoInvoke.run("Compress压缩失败")
                }

                override fun onProgress(percent: Float) {
                    // The float percent is truncated, so 55.9 becomes 55; this engine gives no
                    // progress time, so -1 is passed.
                    this@VideoInvoke.onProgress(percent.toInt(), -1L)
                }
            })
    }

    /**
     * 转化状态
     */
    private fun transitionRunEnum() {

        if (runStatus == RunStatusEnum.SUCCESS || runStatus == RunStatusEnum.ERROR) {
            return
        }

        // The first call only picks the engine.
        if (runStatus == RunStatusEnum.PREPARE) {
            this.runStatus = when (compressTypeEnum) {
                CompressTypeEnum.AUTO -> RunStatusEnum.FFMPEG
                CompressTypeEnum.FFMPEG -> RunStatusEnum.FFMPEG
                CompressTypeEnum.CONVERT -> RunStatusEnum.CONVERT
            }
        } else {
            // Any later call comes from an engine failure, so every type ends in ERROR.
            this.runStatus = when (compressTypeEnum) {
                CompressTypeEnum.AUTO -> RunStatusEnum.ERROR
                CompressTypeEnum.FFMPEG -> RunStatusEnum.ERROR
                CompressTypeEnum.CONVERT -> RunStatusEnum.ERROR
            }
        }
    }

    /**
     * 获取ffmpeg需要的命令 根据业务进行配置
     * @param inputPath String
     * @param outputPath String
     * @return Array<String>
     */
    private fun getCompressCmd(inputPath: String, outputPath: String): Array<String> {
        val cmdlist = RxFFmpegCommandList()
        cmdlist.append("-i")
        cmdlist.append(inputPath) //添加原始文件地址
        // -y overwrites an existing output, -r sets the output frame rate to 20, and -b:v sets the
        // video bitrate to 1382400 bits per second.
        cmdlist.append("-y")

        cmdlist.append("-r")
        cmdlist.append("20")

        cmdlist.append("-b:v")
        cmdlist.append("1382400")

        // -crf 28 and the superfast preset favour speed and a smaller file over quality.
        cmdlist.append("-crf")
        cmdlist.append("28")

        cmdlist.append("-preset")
        cmdlist.append("superfast")
        cmdlist.append(outputPath)//添加输出文件存储地址

        return cmdlist.build()
    }

    /**
     * 添加信息
     * @param type LogEnum
     * @param msg String
     */
    private fun pushLog(type: LogEnum, msg: String) {
        // Example: with 3 entries in logMap, a NORMAL push is stored under its title followed by
        // 3. Because the map never shrinks, suffixed keys never collide.
        val num = when (type) {
            LogEnum.SUCCESS -> ""
            LogEnum.START -> ""
            LogEnum.END -> ""
            else -> logMap.size
        }
        logMap["${type.title}$num"] = Pair(Date().time, msg)
    }
}
