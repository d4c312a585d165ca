/*
 * Keeps one lazily created, process-wide stack of activities that callers push onto and remove
 * from; nothing here reads or pops it.
 */
package com.iflytek.commonactivity;

import android.app.Activity;

import java.util.Stack;

public class ActivityStackManager {
    private static ActivityStackManager instance;
    private Stack<Activity> activityStack = new Stack<Activity>();

    private ActivityStackManager() {
    }

    public static ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

    public void pushActivity(Activity lifeCycleImpl) {
        activityStack.push(lifeCycleImpl);
    }

    public void removeActivity(Activity lifeCycleImpl) {
        // Removes the first entry equal to the argument; an activity not on the stack leaves it
        // unchanged.
        activityStack.remove(lifeCycleImpl);
    }
}
