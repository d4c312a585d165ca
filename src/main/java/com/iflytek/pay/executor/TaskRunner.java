/*
 * Runs callbacks on a lazily created single-thread executor, so submitted tasks run one at a time
 * in submission order.
 */
package com.iflytek.pay.executor;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskRunner<T> {

    public interface Callback<T> {
        void call();
    }

    private ExecutorService executor;

    private Handler handler = new Handler();

    /**
     * A null callback is still submitted but does nothing; returns this so calls can be chained.
     */
    public TaskRunner<T> runTask(final Callback<T> callback){
        if (executor == null) {
            executor = Executors.newFixedThreadPool(1);
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.call();
                }
            }
        });
        return this;
    }

}
