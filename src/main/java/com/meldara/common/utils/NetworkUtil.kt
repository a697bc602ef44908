/*
 * Reports whether the device has an active network over Wi-Fi or cellular, or, on API 23 and up,
 * ethernet.
 */
package com.meldara.common.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

/**
 * @ClassName：com.meldara.common.utils.NetworkUtil.kt
 */
class NetworkUtil {
    companion object {
        fun isAvailable(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A missing ConnectivityManager counts as no network.
                connectivityManager?:return false
                val network = connectivityManager.activeNetwork
                val capabilities = connectivityManager.getNetworkCapabilities(network)
                if (null != capabilities && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                    return true
                }
            } else {
                // Older versions fall back to the NetworkInfo type, which recognises only Wi-Fi
                // and mobile.
                connectivityManager?:return false
                val activityNetwork = connectivityManager.activeNetworkInfo
                if (null != activityNetwork
                    && (activityNetwork.type == ConnectivityManager.TYPE_WIFI
                            || activityNetwork.type == ConnectivityManager.TYPE_MOBILE)) {
                    return true
                }
            }
            return false
        }
    }
}
