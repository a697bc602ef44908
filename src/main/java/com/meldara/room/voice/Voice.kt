/*
 * Wraps Tencent speech recognition (AAIClient) and long-text speech synthesis
 * (LongTextTtsController) for one Activity. The constructor builds the recognition request, its
 * configuration and the TTS controller once, and every recognize and play call reuses them.
 * recognize stops the previous request, bumps a session counter that guards an optional countdown,
 * and starts recognition with listeners that pass text to a RecognizeListener through
 * ThreadUtil.switchMainThread. stopRecognize and cancelRecognize target mCurrentRequestId, which
 * only onStartRecord sets. play drives the controller, while isPlaying follows the player
 * callbacks and destroy turns off later playback.
 */
package com.meldara.room.voice

import android.app.Activity
import com.meldara.common.AppConfig
import com.meldara.common.otherwise
import com.meldara.common.utils.StringUtil
import com.meldara.common.utils.ThreadUtil
import com.meldara.common.utils.TimerUtil
import com.meldara.common.utils.log.LogUtil
import com.meldara.common.yes
import com.meldara.room.log.Logger
import com.tencent.aai.AAIClient
import com.tencent.aai.audio.data.AudioRecordDataSource
import com.tencent.aai.auth.AbsCredentialProvider
import com.tencent.aai.auth.LocalCredentialProvider
import com.tencent.aai.exception.ClientException
import com.tencent.aai.exception.ServerException
import com.tencent.aai.listener.AudioRecognizeResultListener
import com.tencent.aai.listener.AudioRecognizeStateListener
import com.tencent.aai.listener.AudioRecognizeTimeoutListener
import com.tencent.aai.model.AudioRecognizeRequest
import com.tencent.aai.model.AudioRecognizeResult
import com.tencent.aai.model.type.AudioRecognizeConfiguration
import com.tencent.aai.model.type.AudioRecognizeTemplate
import com.tencent.qcloudtts.LongTextTTS.LongTextTtsController
import com.tencent.qcloudtts.VoiceLanguage
import com.tencent.qcloudtts.VoiceType
import com.tencent.qcloudtts.VoiceVolume
import com.tencent.qcloudtts.callback.QCloudPlayerCallback
import com.tencent.qcloudtts.callback.TtsExceptionHandler

/**
 * 语音功能
 *      语音识别
 *      语音播报
 */
class Voice(
    private val context: Activity,
    private val speed: Int,
    private val tmpSecretId:String,
    private val tmpSecretKey:String,
    private val token:String) {

    // 创建语音合成控制类
    private val mTtsController: LongTextTtsController = LongTextTtsController()

    private val mAAIClient: AAIClient

    /**
     * 初始化识别请求
     */
    private val mAudioRecognizeRequest: AudioRecognizeRequest

    /**
     * 识别配置
     */
    private val mAudioRecognizeConfiguration: AudioRecognizeConfiguration

    private val mAudioRecognizeTimeoutListener: AudioRecognizeTimeoutListener

    /**
     * 标识播放器是否准备就绪
     */
    private var isPlayerReady = true

    /**
     * One handler shared by every play call, so a TTS exception notifies whichever PlayListener
     * play stored last.
     */
    private val mTtsExceptionHandler: TtsExceptionHandler

    private var isPlaying: Boolean = false

    private var isRecognizing: Boolean = false

    /**
     * Replaced on each play call and read only by mTtsExceptionHandler.
     */
    private var mPlayListener: PlayListener? = null

    /**
     * Incremented by each recognize call so a countdown can tell whether a newer call has started
     * since. Volatile so the countdown callback reads the latest value if it runs on another
     * thread.
     */
    @Volatile
    private var mRecognizeSession: Int = 0

    /**
     * Holds 0 until the first onStartRecord, then the id of the most recently started request.
     */
    private var mCurrentRequestId: Int = 0

    /**
     * The VOICE_CODE values are the first argument of RecognizeListener.onResult.
     */
    companion object {
        // 识别热词 ID
        const val AUDIO_RECOGNIZE_HOT_WORD_ID = "5767e9feefd011edbf5a525400aec391"

        // 识别结果成功
        const val VOICE_CODE_SUCCESS = 0

        // 识别结果失败：语音不清楚
        const val VOICE_CODE_ERROR = 101

        // 识别结果失败：无法识别语音
        const val VOICE_CODE_ERROR_CANT = 102

        // 不限长度
        const val VOICE_LENGTH_MAX = -1L

        // 1秒
        const val VOICE_LENGTH_1000 = 1000L

        // 5秒
        const val VOICE_LENGTH_5000 = 5000L

        // 60秒
        const val VOICE_LENGTH_60000 = 60000L

        const val VOICE_LENGTH_ANSWER = 300L

        /**
         * Every call in this file passes wipeNick = false, so the text comes back unchanged. Only
         * the default path runs StringUtil.wipeAllSpecialSymbol.
         */
        private fun disposeResult(result: String, wipeNick: Boolean = true) : String {
            return wipeNick.yes {
                StringUtil.wipeAllSpecialSymbol(result)
            }.otherwise {
                result
            }
        }
    }

    init {
        // toInt throws NumberFormatException if the configured value is not numeric, which makes
        // construction fail.
        val appId = AppConfig.SDK_APP_ID.toInt()    // 您申请的Appid，为数字格式
        val credentialProvider: AbsCredentialProvider = LocalCredentialProvider(tmpSecretKey)
        val region = 0
        /**
         * 实例化AAIClient,调用API相关识别功能
         */
        mAAIClient = AAIClient(context, appId, region, tmpSecretId, credentialProvider)

        // Built once and passed to every startAudioRecognize call, so all sessions share the same
        // filters and hot-word id.
        mAudioRecognizeRequest = AudioRecognizeRequest.Builder()
            .pcmAudioDataSource(AudioRecordDataSource(1))
            .template(AudioRecognizeTemplate("16k_zh", 1))
            .setFilterDirty(1)	// 0 ：默认状态 不过滤脏话 1：过滤脏话
            .setFilterModal(2)	// 0 ：默认状态 不过滤语气词  1：部分过滤 2：严格过滤
            .setFilterPunc(1)    // 0 ：默认状态 不过滤标点符号 1：过滤句末的句号   2：过滤所有标点符号
            .setConvert_num_mode(1)	//1：默认状态 根据场景智能转换为阿拉伯数字；0：全部转为中文数字。
            .setNeedvad(1)	  // 0：关闭 vad; 1：开启 vad
            .setHotWordId(AUDIO_RECOGNIZE_HOT_WORD_ID)
            .build()

        mAudioRecognizeConfiguration = AudioRecognizeConfiguration.Builder()
            .setSilentDetectTimeOut(false)  // 是否开启 静默检测
            .audioFlowSilenceTimeOut(2000)   // 静音检测超时时长，单位 ms
            .minAudioFlowSilenceTime(2000)
            .minVolumeCallbackTime(80)  // 回调音量大小的时间间隔(毫秒)
            .build()

        // Both callbacks are empty, so first-voice and next-voice timeouts cause no action here.
        mAudioRecognizeTimeoutListener = object : AudioRecognizeTimeoutListener {
            override fun onFirstVoiceFlowTimeout(request: AudioRecognizeRequest?) {
            }

            override fun onNextVoiceFlowTimeout(request: AudioRecognizeRequest?) {
            }
        }

        mTtsExceptionHandler = TtsExceptionHandler {
            // 发生tts异常时，此处会回调TtsException对象
            mPlayListener?.callback()
        }

        // Recognition gets the secret key through the credential provider, while TTS receives both
        // id and key directly.
        mTtsController.init(context, AppConfig.SOCKET_IM_APP_ID.toLong(), tmpSecretId, tmpSecretKey)
        mTtsController.voiceSpeed = speed
        mTtsController.voiceType = VoiceType.VOICE_TYPE_Zhi_Yu.num
        mTtsController.voiceVolume = VoiceVolume.VOICE_VOLUME_TEN.num
        mTtsController.voiceLanguage = VoiceLanguage.VOICE_LANGUAGE_CHINESE.num
        mTtsController.setProjectId(0L)
    }

    /**
     * Changes the shared controller's speed, overriding the constructor value.
     */
    fun setVoiceSpeed(speed: Int) {
        mTtsController.voiceSpeed = speed
    }

    /**
     * 语音识别
     *
     * @param listener 语音识别回调
     */
    fun recognize(time: Long, listener: RecognizeListener) {
        // Only ClientException is caught. It is printed and reported to the listener as a failure.
        try {

            // Latest cumulative text: finished segments plus the current slice. onSuccess falls
            // back to it.
            var segmentResult: String = ""
            /**
             * 识别结果回调
             */
            val resultListener = object : AudioRecognizeResultListener {
                // Collects only completed segments. onSliceSuccess builds on it and
                // onSegmentSuccess appends to it.
                val resultString = StringBuffer()
                override fun onSliceSuccess(aaiClient: AudioRecognizeRequest, aaiResult: AudioRecognizeResult, i: Int) {
                    val resultStr = disposeResult(aaiResult.text, false)
                    // Example: finished segments "你好" and slice "今天" give "你好今天". A repeat of that
                    // same slice is not sent again, and an empty slice is skipped.
                    if (segmentResult != resultString.toString() + resultStr && resultStr != "") {
                        segmentResult = resultString.toString() + resultStr

                        ThreadUtil.switchMainThread {
                            listener.onSliceSuccess(segmentResult)
                        }
                    }
                }

                override fun onSegmentSuccess(aaiClient: AudioRecognizeRequest, aaiResult: AudioRecognizeResult, i: Int) {
                    val resultStr = disposeResult(aaiResult.text, false)
                    if (resultStr == "") {
                        return
                    }
                    // The buffer grows by one finished segment at a time, but the listener gets
                    // only that segment, not the running total.
                    resultString.append(resultStr)

                    ThreadUtil.switchMainThread {
                        listener.onSegmentSuccess(resultStr)
                    }
                }

                override fun onSuccess(aaiClient: AudioRecognizeRequest, strResultJson: String) {
                    val resultStr = disposeResult(strResultJson, false)
                    // An empty final text falls back to the last cumulative slice text rather than
                    // reporting nothing.
                    val result = if (resultStr.isEmpty()) {
                        segmentResult
                    } else {
                        resultStr
                    }

                    ThreadUtil.switchMainThread {
                        listener.onResult(VOICE_CODE_SUCCESS, "resultStr", result)
                    }
                }

                override fun onFailure(aaiClient: AudioRecognizeRequest?, clientError: ClientException?, serverError: ServerException?, strResultJson: String?) {
                    // The code comes only from clientError. A null clientError gives "null" as
                    // text and so code -1.
                    val code = getClientCode(clientError)
                    val msg = clientError.toString()
                    when(code) {
                        -200 -> {
                            ThreadUtil.switchMainThread {
                                listener.onResult(VOICE_CODE_ERROR_CANT, "识别失败："+msg, "")
                            }
                            stopRecognize()
                            cancelRecognize()
                        }
                        else -> {
                            ThreadUtil.switchMainThread {
                                listener.onResult(VOICE_CODE_ERROR, "识别失败", "")
                            }
                        }
                    }

                    Logger.singleInstance().e("【语音识别】接口识别异常 code:$code msg:$msg")
                }

                // 从异常描述中解析错误码，解析失败时返回 -1
                private fun getClientCode(cError: ClientException?): Int {
                    // Example: text containing "code=-200, message=..." yields -200. Missing
                    // markers give "", and toInt throws, so the result is -1. If the suffix comes
                    // before the prefix, substring throws, which also yields -1.
                    return try {
                        (cError?.toString() ?: "").betweenString("code=", ", message=").toInt()
                    } catch (e: Exception) {
                        -1
                    }
                }

                // Uses the first occurrence of each marker and returns "" unless both are present.
                fun String.betweenString(prefix: String, suffix: String): String {
                    return if (contains(prefix) && contains(suffix)) {
                        substring(indexOf(prefix) + prefix.length, indexOf(suffix))
                    } else {
                        ""
                    }
                }
            }

            /**
             * 录音状态回调
             */
            val stateListener = object : AudioRecognizeStateListener {
                override fun onStartRecord(audioRecognizeRequest: AudioRecognizeRequest) {
                    ThreadUtil.switchMainThread {
                        listener.onStartRecord()
                    }

                    // stopRecognize and cancelRecognize act on this id, so until this callback
                    // runs they still target the previous request.
                    mCurrentRequestId = audioRecognizeRequest.requestId
                    LogUtil.d("mCurrentRequestId: $mCurrentRequestId")
                    isRecognizing = true
                }

                override fun onStopRecord(audioRecognizeRequest: AudioRecognizeRequest) {
                    isRecognizing = false
                }

                override fun onVoiceVolume(audioRecognizeRequest: AudioRecognizeRequest, i: Int) {
                }

                override fun onVoiceFlowStart(aaiClient: AudioRecognizeRequest?, i: Int) {
                }

                override fun onVoiceFlowStartRecognize(aaiClient: AudioRecognizeRequest?, i: Int) {
                }

                override fun onVoiceFlowFinishRecognize(aaiClient: AudioRecognizeRequest?, i: Int) {
                }

                override fun onVoiceFlowFinish(aaiClient: AudioRecognizeRequest?, i: Int) {
                }

                override fun onNextAudioData(audioDatas: ShortArray?, readBufferLength: Int) {}
            }

            // Ends any earlier request before a new one starts, using the id recorded by the last
            // onStartRecord.
            stopRecognize()

            // Example: call A gets session 1 with 5000 ms and call B starts at 3 s as session 2.
            // A's countdown fires at 5 s, sees 2 ≠ 1 and does nothing.
            val session = ++mRecognizeSession
            // 超时时间大于0才会生效倒计时
            if (time > 0) {
                Logger.singleInstance().i("【语音识别】启动结束倒计时：$time")
                // The countdown starts before startAudioRecognize. When it fires, it calls
                // stopRecognize only if no later recognize call has started since.
                TimerUtil.sleep(time) {
                    Logger.singleInstance().i("【语音识别】倒计时结束：$time")
                    if (session == mRecognizeSession) {
                        stopRecognize()
                    }
                }
            }

            // Any ClientException thrown here is caught below and reported as VOICE_CODE_ERROR.
            mAAIClient.startAudioRecognize(
                mAudioRecognizeRequest,
                resultListener,
                stateListener,
                mAudioRecognizeTimeoutListener,
                mAudioRecognizeConfiguration
            )
        } catch (clientException: ClientException) {
            clientException.printStackTrace()
            ThreadUtil.switchMainThread {
                listener.onResult(VOICE_CODE_ERROR, "识别失败", "")
            }
        }
    }

    fun stopRecognize() {
        LogUtil.d("stopRecognize mCurrentRequestId: $mCurrentRequestId")
        mAAIClient.stopAudioRecognize(mCurrentRequestId)
    }

    fun cancelRecognize() {
        LogUtil.d("stopRecognize mCurrentRequestId: $mCurrentRequestId")
        mAAIClient.cancelAudioRecognize(mCurrentRequestId)
    }

    fun play(text: String, listener: PlayListener) {
        // Stays false once destroy has run, so every later play call returns without speaking or
        // calling the listener.
        if (!isPlayerReady) {
            return
        }

        // Halts current playback before starting new text.
        if (isPlaying) {
            mTtsController.stop()
        }

        // Stored before startTts so an exception raised during this call reaches this listener.
        mPlayListener = listener
        mTtsController.startTts(
            text,
            mTtsExceptionHandler,
            object : QCloudPlayerCallback {
                override fun onTTSPlayStart() {
                    // isPlaying becomes false only in onTTSPlayStop.
                    isPlaying = true
                }

                override fun onTTSPlayWait() {
                    Logger.singleInstance().i("【语音播报】音频缓冲中")
                }

                override fun onTTSPlayResume() {
                    Logger.singleInstance().i("【语音播报】缓冲完成，继续播放")
                }

                override fun onTTSPlayNext() {
                    Logger.singleInstance().i("【语音播报】连续播放下一句")
                }

                override fun onTTSPlayStop() {
                    Logger.singleInstance().i("【语音播报】播放中止")
                    isPlaying = false
                }

                override fun onTTSPlayEnd() {
                    Logger.singleInstance().i("【语音播报】播放结束")
                    // Uses the listener captured by this call, not mPlayListener.
                    listener.callback()
                }

                override fun onTTSPlayAudioCachePath(cachePath: String) {
                }

                override fun onTTSPlayText(text: String, callbackid: Int) {
                }

                override fun onTTSPlayProgress(currentWord: String?, currentIndex: Int) {
                    listener.onTTSPlayProgress(currentWord, currentIndex)
                }
            })
    }

    fun pause() {
        mTtsController.pause()
    }

    fun resume() {
        mTtsController.resume()
    }

    /**
     * Called only from destroy, and stops only while isPlaying is true.
     */
    private fun stop() {
        if (isPlaying) {
            mTtsController.stop()
        }
    }

    /**
     * The flag is cleared first so that no later play call can restart playback. Recognition is
     * cancelled here as well.
     */
    fun destroy() {
        isPlayerReady = false
        stop()
        // Cancels whatever request id onStartRecord recorded last, even if that recognition has
        // already finished.
        cancelRecognize()
    }
}
