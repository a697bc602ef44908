// Stand-in for the phone's WeChat app (package com.tencent.mm), as the WeChat open SDK finds and
// talks to it: installed and signed with WeChat's certificate (the SDK checks it when an app made
// its IWXAPI with checkSignature), its entry activity takes the message an app sends
// (SendMessageToWX), and WeChat answers the app as it does: the user sends the message to a chat
// and goes back, and the answer reaches the app's <package>.wxapi.WXEntryActivity over the SDK's
// message channel, from WeChat's package with its token.
package device

import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import org.robolectric.Shadows.shadowOf

object PhoneWeChat {
    /** WeChat's entry activity, where the SDK sends an app's messages. */
    private val entry = ComponentName(MMessageActV2.MM_ENTRY_PACKAGE_NAME, MMessageActV2.MM_MSG_ENTRY_CLASS_NAME)

    /** Installs WeChat with the certificate it is signed with (the SDK holds it to check WeChat by). */
    fun install(context: Context) {
        val certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            .apply { isAccessible = true }.get(null) as String
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = entry.packageName
            signatures = arrayOf(Signature(certificate))
        })
        shadowOf(context.packageManager).addActivityIfNotPresent(entry)
    }

    /** WeChat opened by [intent]: what it shows, after answering the app; null for an intent not to WeChat. */
    fun open(context: Context, intent: Intent): String? {
        if (intent.component != entry) return null
        val extras = intent.extras ?: return "WeChat"
        if (extras.getInt("_wxapi_command_type") != ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) return "WeChat"
        val req = SendMessageToWX.Req(extras)
        val shared = req.message.mediaObject
        val resp = SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; transaction = req.transaction }
        val wechat = object : ContextWrapper(context) { override fun getPackageName() = entry.packageName }
        MMessageActV2.send(wechat, MMessageActV2.Args().apply {
            targetPkgName = extras.getString(ConstantsAPI.APP_PACKAGE)
            bundle = Bundle().also { resp.toBundle(it); it.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG) }
        })
        val what = if (shared is WXMiniProgramObject) "mini program ${shared.userName} ${shared.path}" else shared?.javaClass?.simpleName ?: "text"
        return "WeChat: sends $what \"${req.message.title}\" to a chat"
    }
}
