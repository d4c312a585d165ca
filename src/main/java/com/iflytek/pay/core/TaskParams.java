package com.iflytek.pay.core;

/**
 * Marker type for the input of a Task.
 */
public interface TaskParams {
}
