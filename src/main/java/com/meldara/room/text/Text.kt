/*
 * Sends a handwriting sample to the room service for recognition on an IO thread and reports the
 * outcome to a TextListener on the main thread.
 */
package com.meldara.room.text

import com.meldara.common.AppConfig
import com.meldara.network.core.HttpHelper
import com.meldara.network.core.RxSubscriber
import com.meldara.room.api.RoomService
import com.meldara.room.entity.CheckIdentity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class Text {
    companion object {

        /**
         * handleWriteWord 手写文字识别
         *
         */
        fun recognize(option: TextOption, listener: TextListener) {
            val map: HashMap<String, Any> = HashMap()
            map["stepId"] = option.id
            map["wordToMatch"] = option.word
            map["handWriteTrack"] = option.trackStr
            map["handWriteImgBase64"] = option.base64
            HttpHelper.create(RoomService::class.java, AppConfig.BASEURL)
                    .recHandWriteWord(map)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(object : RxSubscriber<CheckIdentity>(HttpHelper.getContext()) {
                        public override fun onSuccess(t: CheckIdentity) {
                            // When ret is 0, the listener gets code 0, an empty message and the
                            // data; otherwise it gets the server's ret and errmsg with null data.
                            if (t.ret ==0 ) {
                                listener.callback(0,"",t.data)
                            } else {
                                listener.callback(t.ret, t.errmsg,null)
                            }
                        }

                        public override fun onFailure(msg: String?, code: Int) {
                            // A failed request is reported as code 99999, using a fallback message
                            // when none is given.
                            listener.callback(99999, msg ?: "服务器异常，请稍后再试",null)
                        }
                    })
        }
    }

}
