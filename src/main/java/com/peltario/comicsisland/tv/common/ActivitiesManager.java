/*
 * Process-wide registry of open activities, so that all of them can be finished at once on exit.
 * Activities are added with addActivity and removed with moveActivity. The list has no locking.
 */
package com.peltario.comicsisland.tv.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的 activity，退出时统一关闭
 */
public class ActivitiesManager {

    private static final ActivitiesManager INSTANCE = new ActivitiesManager();
    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivitiesManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void moveActivity(Activity activity) {
        activities.remove(activity);
    }

    /** 关闭所有 activity */
    public void moveAllActivities() {
        // Loops over a copy so that removals made while activities finish cannot disturb the
        // iteration; the list is cleared afterwards regardless.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
