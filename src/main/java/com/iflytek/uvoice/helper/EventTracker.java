/*
 * Sends analytics events through FlowerCollector.onEvent, stamping each one with the user's phone,
 * user id, device imei and a millisecond timestamp. A begin method reports an event and records
 * its start time in a static map keyed by event id. The matching end method must pass that same id
 * as key; it then adds the elapsed seconds as "dur" and removes the entry. The error helpers add
 * err_c, err_t and err_des before reporting.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.domain.config.DeviceInfo;
import com.iflytek.domain.config.UserManager;
import com.iflytek.sunflower.FlowerCollector;

import java.util.HashMap;

public class EventTracker {

    /**
     * Shared by every caller in the process. A second begin with the same id overwrites the
     * earlier start time, and an entry stays until an end call removes it.
     */
    private static HashMap<String, Long> startTimes = new HashMap<String, Long>();

    public static void beginEvent(Context context, String eventId){
        reportEvent(context, eventId);
        startTimes.put(eventId, System.currentTimeMillis());
    }

    public static void beginEventWithParams(Context context, String eventId, HashMap<String, String> params){
        reportEventWithParams(context, eventId, params);
        startTimes.put(eventId, System.currentTimeMillis());
    }

    /**
     * key, not eventId, looks up the start, so a begin under one id can be closed by reporting a
     * different end event. With no recorded start, the end event is sent without "dur".
     */
    public static void endEvent(Context context, String eventId, String key) {
        Long startTime = startTimes.get(key);
        if (startTime == null) {
            reportEvent(context, eventId);
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            if (startTime > 0) {
                // Integer division truncates to whole seconds, so 2999 ms gives "2".
                long duration = (System.currentTimeMillis() - startTime) / 1000;  // s
                params.put("dur", String.valueOf(duration));
            }
            reportEventWithParams(context, eventId, params);
        }
        startTimes.remove(key);
    }

    public static void endEventWithParams(Context context, String eventId, String key, HashMap<String, String> params) {
        Long startTime = startTimes.get(key);
        // When no start was recorded, the caller's params are not sent; only the common fields go
        // out.
        if (startTime == null) {
            reportEvent(context, eventId);
        } else {
            if (startTime > 0 && params != null) {
                long duration = (System.currentTimeMillis() - startTime) / 1000;  // s
                params.put("dur", String.valueOf(duration));
            }
            reportEventWithParams(context, eventId, params);
        }
        startTimes.remove(key);
    }

    public static void reportError(Context context, String eventId, String errorCode, String errType, String errDes) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("err_c", errorCode);
        params.put("err_t", errType);
        params.put("err_des", errDes);
        reportEventWithParams(context, eventId, params);
    }

    public static void reportErrorWithExtras(Context context, String eventId, String errorCode, String errType, String errDes, HashMap<String, String> params) {
        if (params != null) {
            params.put("err_c", errorCode);
            params.put("err_t", errType);
            params.put("err_des", errDes);
        }
        reportEventWithParams(context, eventId, params);
    }

    public static void reportEvent(Context context, String eventId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", UserManager.getInstance().getValidPhone());
        params.put("userid", UserManager.getInstance().getUserId());
        params.put("imei", DeviceInfo.getInstance().imei);
        params.put("ti", String.valueOf(System.currentTimeMillis()));
        FlowerCollector.onEvent(context, eventId, params);
    }

    /**
     * Writes into the caller's map, so the keys phone, userid, imei and ti overwrite any values of
     * the same name. A null map is passed on with none of them.
     */
    public static void reportEventWithParams(Context context, String eventId, HashMap<String, String> params) {
        if (params != null) {
            params.put("phone", UserManager.getInstance().getValidPhone());
            params.put("userid", UserManager.getInstance().getUserId());
            params.put("imei", DeviceInfo.getInstance().imei);
            params.put("ti", String.valueOf(System.currentTimeMillis()));
        }
        FlowerCollector.onEvent(context, eventId, params);
    }
}
