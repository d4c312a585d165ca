/*
 * Gives pay tasks an Activity stored once at construction and read through getActivity, leaving
 * execute to subclasses.
 */
package com.iflytek.pay.task;

import android.app.Activity;

import com.iflytek.pay.core.Task;
import com.iflytek.pay.core.TaskParams;

public abstract class BasePayTask<T extends TaskParams> implements Task<T> {
    private Activity activity;

    public BasePayTask(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
