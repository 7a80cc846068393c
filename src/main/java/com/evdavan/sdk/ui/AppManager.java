/*
 * Singleton registry of the SDK's live activities, in the order they registered. BaseActivity adds
 * itself in onCreate and removes itself in onDestroy. closeAll and onAccountChanged finish the
 * registered activities. Every method synchronizes on the one instance, so registering and closing
 * from different threads do not interleave.
 */
package com.evdavan.sdk.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the SDK's open host activities (each BaseActivity registers itself) so that they can be
 * closed together.
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();

    private final List<Activity> mActivities = new ArrayList<Activity>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        // Registering the same activity twice keeps a single entry.
        if (!mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * Finishes every open SDK activity.
     */
    public synchronized void closeAll() {
        // The loop walks a copy, so it does not depend on the live list while activities finish.
        // Activities already finishing are skipped.
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared at once rather than waiting for each onDestroy, so the list is empty as soon as
        // closeAll returns. The later removeActivity calls then find nothing.
        mActivities.clear();
    }

    /**
     * After an account switch the pages below the top one show the old account: they are closed,
     * the top page finishes its own flow.
     */
    public synchronized void onAccountChanged() {
        // Walks down from the second-to-last entry, so removing by index never shifts an index
        // still to come and only the newest activity survives. With [A, B, C], i runs 1 then 0,
        // finishing B then A and leaving [C]. With one activity or none, the loop never runs.
        for (int i = mActivities.size() - 2; i >= 0; i--) {
            mActivities.remove(i).finish();
        }
    }
}
