package com.iflytek.pay.core;

/**
 * Pairs a status with the params the task ran with. Only the status has a getter.
 */
public class TaskResult<T extends TaskParams> {

    public enum Status {
        SUCCESS, HANDLING, CANCEl, FAILED
    }

    private Status status;
    private T params;

    public TaskResult(Status status, T params) {
        this.status = status;
        this.params = params;
    }

    public Status getStatus() {
        return status;
    }
}
