package com.meldara.common.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The screen stack: the activities attached as they were created, the newest on top.
 */
public class ActivityManager {
    private static final ActivityManager INSTANCE = new ActivityManager();
    private final List<WeakReference<Activity>> stack = new ArrayList<>();

    public static ActivityManager getScreenManager() {
        return INSTANCE;
    }

    public void attachActivity(Activity activity) {
        stack.add(new WeakReference<>(activity));
    }

    /**
     * The newest activity that is not finishing, or null.
     */
    public Activity currentActivity() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity == null || activity.isFinishing()) {
                stack.remove(i);
            } else {
                return activity;
            }
        }
        return null;
    }

    /**
     * Finishes the current activity.
     */
    public void finishActivity() {
        Activity activity = currentActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
