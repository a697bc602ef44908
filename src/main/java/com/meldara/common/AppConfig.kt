/*
 * Holds server and service settings in static fields that initEnvironmentConfig fills from the
 * bundled properties file. For each setting it takes the beta key over the plain one when the
 * stored environment flag says so. Callers read the fields directly, so the fields keep their
 * initial values until that method has run. restartApp reloads them before relaunching, so a
 * switched environment takes effect across the whole app.
 */
package com.meldara.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.meldara.common.utils.SharePreferencesHelper
import java.util.Properties

/**
 * Server address and keys, read from the settings file assets/config.properties.
 * With "ENVIRONMENT_FLAG" set to 2 (the BETA switch on the mine page) a key "beta.X" wins over "X".
 */
object AppConfig {
    @JvmField var BASEURL = ""
    @JvmField var UPDATE_APP_URL = ""
    @JvmField var OSS_AK = ""
    @JvmField var OSS_SK = ""
    @JvmField var OSS_ENDPOINT = ""
    @JvmField var OSS_BUCKET = ""
    @JvmField var OSS_HOST = ""
    @JvmField var OSS_PREFIX = ""
    @JvmField var FACE_VERIFY_APP_ID = ""
    @JvmField var FACE_VERIFY_KEY_LICENCE = ""
    @JvmField var VOICE_SECRET_ID = ""
    @JvmField var VOICE_SECRET_KEY = ""
    @JvmField var SOCKET_IM_APP_ID = 0
    @JvmField var SDK_APP_ID = ""
    @JvmField var WEI_XIN_APP_ID = ""
    @JvmField var MINIPTOGRAM_TYPE = 0

    @JvmStatic
    fun initEnvironmentConfig(context: Context) {
        val props = Properties()
        // use closes the asset stream even when load throws, and a missing file makes open throw
        // IOException to the caller. The UTF-8 reader matters because Properties.load on a raw
        // stream decodes ISO-8859-1.
        context.assets.open("config.properties").use { props.load(it.reader(Charsets.UTF_8)) }
        val beta = SharePreferencesHelper.getInstance(context).getInt("ENVIRONMENT_FLAG") == 2
        // A present beta key wins even when its value is empty. With beta on and beta.BASEURL
        // absent, BASEURL is read; with both absent, the default is returned.
        fun read(key: String) = (if (beta) props.getProperty("beta.$key") else null) ?: props.getProperty(key, "")
        BASEURL = read("BASEURL")
        UPDATE_APP_URL = read("UPDATE_APP_URL")
        OSS_AK = read("OSS_AK")
        OSS_SK = read("OSS_SK")
        OSS_ENDPOINT = read("OSS_ENDPOINT")
        OSS_BUCKET = read("OSS_BUCKET")
        OSS_HOST = read("OSS_HOST")
        OSS_PREFIX = read("OSS_PREFIX")
        FACE_VERIFY_APP_ID = read("FACE_VERIFY_APP_ID")
        FACE_VERIFY_KEY_LICENCE = read("FACE_VERIFY_KEY_LICENCE")
        VOICE_SECRET_ID = read("VOICE_SECRET_ID")
        VOICE_SECRET_KEY = read("VOICE_SECRET_KEY")
        // Missing or non-numeric text such as 12a yields 0.
        SOCKET_IM_APP_ID = read("SOCKET_IM_APP_ID").toIntOrNull() ?: 0
        SDK_APP_ID = read("SDK_APP_ID")
        WEI_XIN_APP_ID = read("WEI_XIN_APP_ID")
        MINIPTOGRAM_TYPE = read("MINIPTOGRAM_TYPE").toIntOrNull() ?: 0
    }

    /**
     * Reads the settings again (the environment may have been switched) and starts the app anew
     * from its launcher screen.
     */
    @JvmStatic
    fun restartApp(activity: Activity?) {
        activity ?: return
        initEnvironmentConfig(activity)
        // With no launch intent the method returns before finishing, so the current screen stays
        // open.
        val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
        activity.finish()
    }
}
