/*
 * Wraps one-sentence speech recognition and long-text speech synthesis behind one object bound to
 * an Activity. The constructor configures the synthesizer and registers this instance as the
 * recognizer's callback, so recording start, recording stop and results arrive in the overrides at
 * the bottom. recognize starts recording and schedules its own stop, while play starts synthesis
 * and reports the end through a PlayListener. Flags set by the SDK callbacks tell recognize, play
 * and stop whether a session is still active.
 */
package com.meldara.room.voice

import android.app.Activity
import android.util.Log
import com.meldara.common.AppConfig
import com.meldara.common.utils.StringUtil
import com.meldara.common.utils.TimerUtil
import com.meldara.common.utils.log.LogUtil
import com.google.gson.Gson
import com.tencent.cloud.qcloudasrsdk.recognizer.QCloudOneSentenceRecognizer
import com.tencent.cloud.qcloudasrsdk.recognizer.QCloudOneSentenceRecognizerListener
import com.tencent.qcloudtts.LongTextTTS.LongTextTtsController
import com.tencent.qcloudtts.VoiceLanguage
import com.tencent.qcloudtts.VoiceType
import com.tencent.qcloudtts.VoiceVolume
import com.tencent.qcloudtts.callback.QCloudPlayerCallback
import com.tencent.qcloudtts.callback.TtsExceptionHandler

class VoiceBak(private val context: Activity, private val speed: Int, private val tmpSecretId: String,
               private val tmpSecretKey: String,private val token: String) : QCloudOneSentenceRecognizerListener {

    /**
     * Replaced on every recognize call, so a result is always delivered to the listener of the
     * latest request.
     */
    private var mRecognizerListener: RecognizeListener? = null

    private val mTtsController = LongTextTtsController()

    /**
     * Set true in onTTSPlayStart and false in onTTSPlayStop; play and stop read it to decide
     * whether to stop the synthesizer first.
     */
    private var isPlaying = false
    /**
     * Set only by didStartRecord and didStopRecord, so it follows the recorder's real state rather
     * than the calls made here.
     */
    private var isRecognizing = false

    /**
     * Sequence number of the latest recognize call, compared by each delayed stop so that only the
     * newest timer ends recording.
     */
    @Volatile
    private var mRecognizeSeq = 0

    /**
     * The recognizer receives the token as well as the secret id and key, while the synthesizer
     * below is initialised without it.
     */
    private val mRecognizer = QCloudOneSentenceRecognizer(context, AppConfig.SOCKET_IM_APP_ID.toString(), tmpSecretId, tmpSecretKey, token)

    private val mTtsExceptionHandler = TtsExceptionHandler { exception -> Log.e("tts", "tts onRequestException:" + exception.errMsg)}

    /**
     * Sets speed, voice type, volume and Chinese language before any play call, and makes this
     * object the recognizer's listener.
     */
    init {
        mTtsController.init(context, AppConfig.SOCKET_IM_APP_ID, tmpSecretId, tmpSecretKey)
        mTtsController.voiceSpeed = speed
        mTtsController.voiceType = VoiceType.VOICE_TYPE_Zhi_Yu.num
        mTtsController.voiceVolume = VoiceVolume.VOICE_VOLUME_TEN.num
        mTtsController.voiceLanguage = VoiceLanguage.VOICE_LANGUAGE_CHINESE.num
        mTtsController.setProjectId(0)
        mRecognizer.setCallback(this)
    }


    /**
     * Changes the speed used by later synthesis; the constructor's speed is only the starting
     * value.
     */
    fun setVoiceSpeed(speed: Int) {
        this.mTtsController.voiceSpeed = speed
    }

    /**
     * @param time 录音多长时间后停止录音并识别
     */
    fun recognize(time: Long, listener: RecognizeListener) {
        // A recording still in progress is stopped before a new one starts.
        if (isRecognizing) {
            mRecognizer.stopRecognizeWithRecorder()
        }
        this@VoiceBak.mRecognizerListener = listener
        mRecognizer.recognizeWithRecorder()
        // Example: two calls give seq 1 and then 2; when the first timer fires, mRecognizeSeq is
        // 2, so it does not stop the second recording early.
        val seq = ++mRecognizeSeq
        TimerUtil.sleep(time) {
            if (seq == mRecognizeSeq) {
                mRecognizer.stopRecognizeWithRecorder()
            }
        }
    }

    fun play(text: String, listener: PlayListener) {
        if (isPlaying) {
            mTtsController.stop()
        }
        // Any playback already running was stopped just above, so only one text is spoken at a
        // time.
        mTtsController.startTts(text, mTtsExceptionHandler, object : QCloudPlayerCallback {
            override fun onTTSPlayStart() {
                Log.d("tts", "onPlayStart")
                isPlaying = true
            }

            override fun onTTSPlayWait() {
                Log.d("tts", "onPlayWait")
            }

            override fun onTTSPlayResume() {
                Log.d("tts", "onPlayResume")
            }

            override fun onTTSPlayNext() {
                Log.d("tts", "onPlayNext")
            }

            override fun onTTSPlayStop() {
                Log.d("tts", "onPlayStop")
                isPlaying = false
            }

            override fun onTTSPlayEnd() {
                Log.d("tts", "onPlayEnd")
                // The caller is notified only on normal completion, not when playback is stopped.
                listener.callback()
            }

            override fun onTTSPlayText(text: String, lineSeq: Int) {
                Log.d("tts", "onTTSPlayText:$text:$lineSeq")
            }

            override fun onTTSPlayProgress(currentWord: String?, currentIndex: Int) {

            }

            override fun onTTSPlayAudioCachePath(path: String) {
                Log.d("tts", "onTTSPlayAudioCachePath: $path")
            }
        })
    }

    fun pause() {
        mTtsController.pause()
    }

    fun resume() {
        mTtsController.resume()
    }

    fun stop() {
        // Unlike pause and resume, stop does nothing unless a start callback has been seen.
        if (isPlaying) {
            mTtsController.stop()
        }
    }

    override fun didStartRecord() {
        isRecognizing = true
    }

    override fun didStopRecord() {
        isRecognizing = false
    }

    /**
     * Successful results report code 0, and failures report code 101 with an empty result; both
     * use the same msg value.
     */
    override fun recognizeResult(recognizer: QCloudOneSentenceRecognizer?, result: String?, exception: Exception?) {
        if (exception == null) {
            /**
             * result是返回的 json 字符串，以下是部分数据示例 ：
             *
             *
             * {
             * "Response": {
             * "Result": "1\r\n00:00:00,080 --> 00:00:02,590\r\n",
             * "DurationInMillisecond": 2510,
             * "RequestId": "e247ca26-2540-4fbf-8a5b-1b7a039f038b"
             * }
             * }
             */
            LogUtil.d("result= $result")
            // Parses the JSON reply into VoiceEntity, and the nested Result text is then passed
            // through StringUtil.wipeAllSpecialSymbol.
            val entity = Gson().fromJson(result, VoiceEntity::class.java)
            // Safe calls make text null, not an exception, when the parsed entity, its Response or
            // the result field is missing.
            val text = entity?.Response?.result?.let { StringUtil.wipeAllSpecialSymbol(it) }
            LogUtil.d("voiceEntity?.Response?.Result " + text)
            mRecognizerListener?.onResult(
                code = 0,
                msg = "resultStr",
                result = text
            )
        } else {
            mRecognizerListener?.onResult(
                code = 101,
                msg = "resultStr",
                result = ""
            )
            Log.e("voice", "voice recognize exception: $exception")
        }

    }


}
