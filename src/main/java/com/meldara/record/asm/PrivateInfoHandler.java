/*
 * Wraps platform calls that return device identifiers, location, network, Wi-Fi, process and
 * package data. Each call goes through only after the privacy agreement is accepted, and most of
 * them also only while the app is in the foreground. Identifier and location results are kept in a
 * shared concurrent cache, and most getters log a stack trace of their caller. When a call is
 * refused, the wrappers return a cached value, null, an empty list or a default WifiInfo, throw
 * SocketException, or, for location requests, register nothing.
 */
package com.meldara.record.asm;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.meldara.common.utils.log.LogUtil;
import com.meldara.record.AppApplication;
import com.meldara.record.launch.SplashActivity;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class PrivateInfoHandler {

    private static final String TAG = "PrivateInfoHandler";
    /**
     * Always true, so printCaller logs a full stack trace on each call that reaches it.
     */
    private static final boolean IS_PRINT_CALLER = true;
    /**
     * One hour, 3,600,000 ms, between refreshes of the last known location.
     */
    private static final long GET_LAST_KNOWN_LOCATION_INTERVAL = TimeUnit.HOURS.toMillis(1);
    /**
     * Time of the last location refresh for any provider; because it starts at 0, the first call
     * always refreshes.
     */
    private static long sLastKnownLocationTime = 0;

    /**
     * Holds identifiers by name and locations per provider; ConcurrentHashMap rejects null keys
     * and values, and saveCache guards against both.
     */
    private static final Map<String, Object> cacheMap = new ConcurrentHashMap<>();

    public static String getDeviceId(TelephonyManager telephonyManager) {
        printCaller("deviceId");
        String deviceId = null;
        boolean fromCache = true;
        deviceId = (String) cacheMap.get("deviceId");
        // A non-empty cached id is returned with no check at all; only an empty or absent one goes
        // to the foreground and privacy check, and a refused query returns that empty cached value
        // or null.
        if (canRequestPrivateInfo(deviceId)) {
            deviceId = telephonyManager.getDeviceId();
            saveCache("deviceId", deviceId);
            fromCache = false;
        }
        Log.d(TAG, "deviceId=" + deviceId + ", fromCache=" + fromCache);
        return deviceId;
    }

    public static String getDeviceId(TelephonyManager telephonyManager, int slotIndex) {
        printCaller("deviceId_slot");
        String deviceId = null;
        boolean fromCache = true;
        // Each SIM slot has its own cache entry, for example key deviceId_1 for slot 1.
        String key = "deviceId_" + slotIndex;
        deviceId = (String) cacheMap.get(key);
        if (canRequestPrivateInfo(deviceId)) {
            deviceId = telephonyManager.getDeviceId(slotIndex);
            saveCache(key, deviceId);
            fromCache = false;
        }
        Log.d(TAG, key + "=" + deviceId + ", fromCache=" + fromCache);
        return deviceId;
    }

    public static String getSubscriberId(TelephonyManager telephonyManager) {
        printCaller("subscriber_id");
        String subscriberId = null;
        boolean fromCache = true;
        subscriberId = (String) cacheMap.get("subscriber_id");
        if (canRequestPrivateInfo(subscriberId)) {
            subscriberId = telephonyManager.getSubscriberId();
            saveCache("subscriber_id", subscriberId);
            fromCache = false;
        }
        Log.d(TAG, "subscriber_id=" + subscriberId + ", fromCache=" + fromCache);
        return subscriberId;
    }

    public static String getString(ContentResolver contentResolver, String key) {
        // Only ANDROID_ID is cached and gated, and it needs the privacy agreement but not the
        // foreground; every other key goes straight to Settings.Secure.
        if (Settings.Secure.ANDROID_ID.equals(key)) {
            printCaller("android_id");
            String androidId = null;
            boolean fromCache = true;
            androidId = (String) cacheMap.get("android_id");
            if (canRequestGeneralPrivateInfo(androidId)) {
                androidId = Settings.Secure.getString(contentResolver, key);
                saveCache("android_id", androidId);
                fromCache = false;
            }
            Log.d(TAG, "android_id=" + androidId + ", fromCache=" + fromCache);
            return androidId;
        }
        return Settings.Secure.getString(contentResolver, key);
    }

    public static Location getLastKnownLocation(LocationManager locationManager, String provider) {
        printCaller("last_known_location");
        String key = "last_known_location_" + provider;
        Location location = null;
        boolean fromCache = true;
        // Unlike the identifier getters, the cache is read only inside the check, so a refused
        // call returns null even when a location is cached.
        if (canRequestPrivateInfo()) {
            location = (Location) cacheMap.get(key);
            boolean intervalCheck = System.currentTimeMillis() - sLastKnownLocationTime > GET_LAST_KNOWN_LOCATION_INTERVAL;
            // The timestamp is shared, so a refresh for one provider restarts the hour for every
            // provider: after a gps refresh at t=0, a cached network location is returned
            // unchanged until t exceeds 3,600,000 ms.
            if (location == null || intervalCheck) {
                sLastKnownLocationTime = System.currentTimeMillis();
                location = locationManager.getLastKnownLocation(provider);
                saveCache(key, location);
                fromCache = false;
            }
        }

        Log.d(TAG, key + "=" + location + ", fromCache=" + fromCache);
        return location;
    }

    public static Enumeration<NetworkInterface> getNetworkInterfaces() throws SocketException {
        printCaller("get_network_interfaces");
        if (canRequestPrivateInfo()) {
            return NetworkInterface.getNetworkInterfaces();
        } else {
            Log.d(TAG, "getNetworkInterfaces, disallow getNetworkInterfaces when app in background or don't even agree privacy");
            // A refusal comes out as the SocketException this method already declares, so callers
            // must treat it like any other SocketException.
            throw new SocketException("disallow getNetworkInterfaces when app in background or don't even agree privacy");
        }
    }

    public static WifiInfo getConnectionInfo(WifiManager wifiManager) {
        printCaller("get_connection_info");
        if (canRequestPrivateInfo()) {
            return wifiManager.getConnectionInfo();
        } else {
            // 不允许获取时返回一个空的 WifiInfo 而非 null，创建失败则返回 null
            try {
                // The new instance holds only what the platform's no-argument constructor sets,
                // not the device's current connection.
                WifiInfo emptyWifiInfo = (WifiInfo) Class.forName("android.net.wifi.WifiInfo").newInstance();
                Log.d(TAG, "getConnectionInfo, mock empty wifiInfo");
                return emptyWifiInfo;
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                Log.e(TAG, "getConnectionInfo, mock empty wifiInfo failed", e);
                return null;
            }
        }
    }

    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(ActivityManager activityManager) {
        printCaller("running_app_processes");
        // Only the privacy agreement is needed here, not the foreground; a refusal returns an
        // immutable empty list, so callers can iterate it but not add to it.
        if (canRequestGeneralPrivateInfo()) {
            return activityManager.getRunningAppProcesses();
        } else {
            Log.d(TAG, "getRunningAppProcesses, mock null runningAppProcesses");
            return Collections.emptyList();
        }
    }

    public static List<PackageInfo> getInstalledPackages(PackageManager packageManager, int flags) {
        printCaller("installed_packages");
        // Same rule as getRunningAppProcesses: the privacy agreement alone, with an immutable
        // empty list on refusal.
        if (canRequestGeneralPrivateInfo()) {
            return packageManager.getInstalledPackages(flags);
        } else {
            Log.d(TAG, "getInstalledPackages, mock empty installedPackages");
            return Collections.emptyList();
        }
    }

    public static List<ActivityManager.RunningTaskInfo> getRunningTasks(ActivityManager activityManager, int maxNum) {
        LogUtil.d("get_running_tasks");
        printCaller("get_running_tasks");
        if (canRequestGeneralPrivateInfo()) {
            return activityManager.getRunningTasks(maxNum);
        } else {
            Log.d(TAG, "getRunningTasks, mock empty get_running_tasks");
            return Collections.emptyList();
        }
    }

    /**
     * Logs the stack trace of a Throwable labelled with the type, which shows which code made the
     * call; nothing is thrown.
     */
    private static void printCaller(String type) {
        if (IS_PRINT_CALLER)
            Log.d(TAG, Log.getStackTraceString(new Throwable(type)));
    }

    private static void saveCache(String key, Object value) {
        // Null values are skipped, so a null platform result stays uncached and is queried again
        // on the next call.
        if (key != null && value != null) {
            cacheMap.put(key, value);
        }
    }

    /**
     * When refused, this and the following request overloads register nothing, so the listener or
     * PendingIntent never fires; the only trace is the warning log.
     */
    public static void requestSingleUpdate(LocationManager locationManager, String provider, PendingIntent callbackIntent) {
        if (canRequestPrivateInfo()) {
            locationManager.requestSingleUpdate(provider, callbackIntent);
        } else {
            Log.w(TAG, "requestSingleUpdate disallow due to app is in background");
        }
    }

    public static void requestSingleUpdate(LocationManager locationManager, Criteria criteria, PendingIntent callbackIntent) {
        if (canRequestPrivateInfo()) {
            locationManager.requestSingleUpdate(criteria, callbackIntent);
        } else {
            Log.w(TAG, "requestSingleUpdate disallow due to app is in background");
        }
    }

    public static void requestSingleUpdate(LocationManager locationManager, Criteria criteria, LocationListener listener, Looper looper) {
        if (canRequestPrivateInfo()) {
            locationManager.requestSingleUpdate(criteria, listener, looper);
        } else {
            Log.w(TAG, "requestSingleUpdate disallow due to app is in background");
        }
    }

    public static void requestSingleUpdate(LocationManager locationManager, String provider, LocationListener listener, Looper looper) {
        if (canRequestPrivateInfo()) {
            locationManager.requestSingleUpdate(provider, listener, looper);
        } else {
            Log.w(TAG, "requestSingleUpdate disallow due to app is in background");
        }
    }

    public static void requestLocationUpdates(LocationManager locationManager, String provider, long minTime,
                                              float minDistance, LocationListener listener) {
        if (canRequestPrivateInfo()) {
            locationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
        } else {
            Log.w(TAG, "requestLocationUpdates disallow due to app is in background");
        }
    }

    public static void requestLocationUpdates(LocationManager locationManager, String provider, long minTime,
                                              float minDistance, LocationListener listener, Looper looper) {
        if (canRequestPrivateInfo()) {
            locationManager.requestLocationUpdates(provider, minTime, minDistance, listener, looper);
        } else {
            Log.w(TAG, "requestLocationUpdates disallow due to app is in background");
        }
    }

    public static void requestLocationUpdates(LocationManager locationManager, long minTime, float minDistance,
                                              Criteria criteria, LocationListener listener, Looper looper) {
        if (canRequestPrivateInfo()) {
            locationManager.requestLocationUpdates(minTime, minDistance, criteria, listener, looper);
        } else {
            Log.w(TAG, "requestLocationUpdates disallow due to app is in background");
        }
    }

    public static void requestLocationUpdates(LocationManager locationManager, long minTime, float minDistance,
                                              Criteria criteria, PendingIntent callbackIntent) {
        if (canRequestPrivateInfo()) {
            locationManager.requestLocationUpdates(minTime, minDistance, criteria, callbackIntent);
        } else {
            Log.w(TAG, "requestLocationUpdates disallow due to app is in background");
        }
    }

    // 只要求已同意隐私协议，不判断前后台
    private static boolean canRequestGeneralPrivateInfo() {
        return SplashActivity.Companion.isAgreePrivacy();
    }

    // 缓存为空且已同意隐私协议时才重新获取
    private static boolean canRequestGeneralPrivateInfo(String key) {
        return TextUtils.isEmpty(key) && SplashActivity.Companion.isAgreePrivacy();
    }

    /**
     * Requires both that the app is not in the background and that the privacy agreement is
     * accepted, with AppApplication and SplashActivity supplying these two states.
     */
    private static boolean canRequestPrivateInfo() {
        return !(AppApplication.Companion.getInstance().isBackground()) && SplashActivity.Companion.isAgreePrivacy();
    }

    /**
     * The emptiness test comes first, so a cache hit skips the foreground and privacy checks
     * entirely.
     */
    private static boolean canRequestPrivateInfo(String key) {
        return TextUtils.isEmpty(key) && !(AppApplication.Companion.getInstance().isBackground()) && SplashActivity.Companion.isAgreePrivacy();
    }
}
