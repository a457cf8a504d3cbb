/*
 * Keeps one process-wide list of open activities behind a singleton that is created on first use.
 */
package com.elrovan.livepusher.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open activities (BaseActivity adds and removes itself).
 */
public class ActivityUtil {
    private static ActivityUtil sInstance;
    private final List<Activity> mActivities = new ArrayList<>();

    private ActivityUtil() {
    }

    /**
     * synchronized so that two threads cannot each create an instance.
     */
    public static synchronized ActivityUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityUtil();
        }
        return sInstance;
    }

    public void addActivity(Activity activity) {
        // The contains check keeps an activity from being listed twice if it adds itself again.
        if (!mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }
}
