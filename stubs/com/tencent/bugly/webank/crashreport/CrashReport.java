// Stand-in for the Bugly crash reporting service (WeBank's copy): not rebuilt; it only records that it was initialised.
package com.tencent.bugly.webank.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static volatile UserStrategy initialisedWith;

    public static class UserStrategy {
        private String deviceID;

        public UserStrategy(Context context) { }

        public String getDeviceID() {
            return deviceID;
        }

        public void setDeviceID(String deviceID) {
            this.deviceID = deviceID;
        }
    }

    public static void initCrashReport(Context context, UserStrategy strategy) {
        initialisedWith = strategy != null ? strategy : new UserStrategy(context);
        Log.i("CrashReport", "crash reporting initialised (stand-in, nothing is sent), device " + initialisedWith.getDeviceID());
    }

    /** The strategy of the last initCrashReport, or null before it. */
    public static UserStrategy getInitialisedStrategy() {
        return initialisedWith;
    }
}
