/*
 * Keeps a static list of activities, which BaseActivity fills and empties through its lifecycle,
 * so finishAll can close them all at once.
 */
package com.solmelix.yipark.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动管理器：记录打开的活动，以便一次全部关闭
 */
public class ActivityCollector {

    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        // Removes one matching entry; an activity added twice needs two removals.
        activities.remove(activity);
    }

    /**
     * 关闭所有记录的活动
     */
    public static void finishAll() {
        // Loops over a copy, so changes to the list during the loop cannot disturb the iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
