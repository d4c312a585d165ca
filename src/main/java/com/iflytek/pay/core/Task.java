package com.iflytek.pay.core;

public interface Task<T extends TaskParams> {
    /**
     * Runs one request and returns its status together with the params.
     */
    TaskResult<T> execute(T request);
}
