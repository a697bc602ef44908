/*
 * Receives WeChat OpenSDK callbacks: onCreate builds and registers an IWXAPI, then both onCreate
 * and onNewIntent pass the incoming intent through handleIntent, which hands it to the SDK with
 * this activity as the event handler. The SDK then calls onReq or onResp, and onResp logs the
 * outcome and closes the activity.
 */
package com.meldara.record.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.meldara.common.utils.log.LogUtil
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.e("WXEntryActivity", "onCreate")


        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false)
        api?.registerApp("WX_APP_ID_PLACEHOLDER")
        val intent = getIntent()
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LogUtil.e("WXEntryActivity", "onNewIntent")
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        // Storing the intent first keeps getIntent in step with the latest delivery when the
        // activity is reused through onNewIntent.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        // 微信发送请求到第三方应用时，会回调到该方法
        LogUtil.e("onReq")
    }

    override fun onResp(resp: BaseResp?) {
        LogUtil.e("onResp ${Gson().toJson(resp)}")
        // A null resp or any other error code matches no branch and is only logged by the line
        // above.
        when(resp?.errCode){
            BaseResp.ErrCode.ERR_OK -> {
                LogUtil.d("分享成功")
                LogUtil.e("onResp" + resp?.errCode)
                LogUtil.e("onResp" + resp?.errStr)
                LogUtil.e("onResp" + resp?.openId)
            }
            BaseResp.ErrCode.ERR_USER_CANCEL  -> LogUtil.d("分享取消")
            BaseResp.ErrCode.ERR_AUTH_DENIED  -> {
                LogUtil.d("分享拒绝")
            }
        }
        // Runs after every response, whatever its code, so the activity closes once the SDK
        // reports back.
        finish()

    }



}
