/*
 * On every broadcast it receives, registers the app with the WeChat SDK. The IWXAPI and app id are
 * read from the Ref holders at that moment, so values assigned after construction are used.
 */
package com.meldara.record.room.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.tencent.mm.opensdk.openapi.IWXAPI
import kotlin.jvm.internal.Ref

class WeixinRegisterReceiver(
    private val api: Ref.ObjectRef<IWXAPI>,
    private val appId: Ref.ObjectRef<String>
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // 将该app注册到微信
        api.element.registerApp(appId.element)
    }
}
