/*
 * Checks that a bitmap shows an expected number of faces using a MediaPipe detector, and verifies
 * identity with the server. detect pushes each request onto mDetectChain as a node. The node runs
 * innerDetect on another thread and completes when the detector answers or a 100L timer fires,
 * whichever comes first. innerDetect reports 0 when the face count equals count, 301 when it
 * differs and 302 on a detector error. destroy closes both the queue and the detector.
 */
package com.meldara.room.face

import android.content.Context
import android.graphics.Bitmap
import com.meldara.common.AppConfig
import com.meldara.common.utils.ThreadUtil
import com.meldara.common.utils.TimerUtil
import com.meldara.common.utils.log.LogUtil
import com.meldara.network.core.HttpHelper
import com.meldara.network.core.RxSubscriber
import com.meldara.room.api.RoomService
import com.meldara.room.entity.FaceInfo
import com.meldara.room.log.Logger
import com.meldara.room.rtc.AsyncNode
import com.meldara.room.rtc.AsyncQueue
import com.google.mediapipe.solutions.facedetection.FaceDetection
import com.google.mediapipe.solutions.facedetection.FaceDetectionOptions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Emitter
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

class Face(val context: Context) {
    private val mDetectChain: AsyncQueue = AsyncQueue()

    /**
     * One detector is shared by every request. Static image mode treats each bitmap on its own,
     * and faces below 0.6 confidence don't count toward the total.
     */
    private val mFaceDetection = FaceDetection(context, FaceDetectionOptions.builder()
        .setStaticImageMode(true)
        .setModelSelection(0).setMinDetectionConfidence(0.6f)
        .build())

    fun detect(image: Bitmap, count: Int, listener: DetectListener){
        mDetectChain.push(object : AsyncNode(){
            override fun subscribe(emitter: Emitter<Int>) {
                // Makes sure only one of the timer and the detector result completes the emitter
                // and calls the listener. The other loses the compareAndSet and does nothing.
                val hasComplete = AtomicBoolean(false)
               val timer = TimerUtil.sleep(100L){
                    if(hasComplete.compareAndSet(false, true)){
                        emitter.onComplete()
                        // A timeout reports code 10001 with a face count of 0.
                        listener.callback(10001, "人脸检测", 0)
                    }
                }

                ThreadUtil.switchThread {
                    innerDetect(image, count) { code, msg, data ->
                        timer.cancel()
                        // Cancelling stops a late timeout, but the flag is still needed if the
                        // timer has already fired.
                        if(hasComplete.compareAndSet(false, true)){
                            emitter.onComplete()
                            ThreadUtil.switchMainThread {
                                listener.callback(code, msg, data)
                            }
                        }
                    }
                }
            }
        })
    }

    fun innerDetect(image: Bitmap, count: Int, listener: DetectListener){
        val date = Date()
        // Both listeners are set again on the shared detector for every call. processTime is the
        // number of milliseconds between the two Date values.
        mFaceDetection.setResultListener {it ->
            val processTime = Date().time - date.time
            val size = it.multiFaceDetections().size
            LogUtil.d("dev detect processTime: ${processTime} expect: ${count} real: ${size}")
            // Example: with count 2, finding two faces gives code 0 and data 2, while finding
            // three gives 301 and data 3.
            if(size == count){
                listener.callback(0, "人脸检测成功,人脸${size}", size)
            }else{
                listener.callback(301, "实际照片人脸${size}", size)
            }
        }
        mFaceDetection.setErrorListener { msg, e ->
            Logger.singleInstance().e("MediaPipe人脸检测失败:${msg}")
            listener.callback(302, "人脸检测失败：${msg}", 0)
        }
        mFaceDetection.send(image)
    }

    fun destroy(){
        mDetectChain.destroy()
        mFaceDetection.close()
    }

    companion object{
        fun imageVerify(params: HashMap<String, Any>, callback: (code: Int, msg: String, data: Int?) -> Unit) {
            HttpHelper.create(RoomService::class.java, AppConfig.BASEURL)
                .checkIdentityByFaceInfo(params)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : RxSubscriber<FaceInfo>(com.meldara.network.core.HttpHelper.getContext()) {
                    override fun onSuccess(faceInfo: FaceInfo) {
                        // A ret of 0 passes data?.result, which is null when data is null. Any
                        // other ret is passed on with errMsg and data 0.
                        if (0 == faceInfo.ret) {
                            callback(0, "", faceInfo.data?.result)
                        } else {
                            callback(faceInfo.ret, faceInfo.errMsg, 0)
                        }
                    }

                    // Request failures map to 99999, with an empty message when msg is null.
                    override fun onFailure(msg: String?, code: Int) {
                        callback(99999, msg ?: "", 0)
                    }
                })
        }
    }
}
